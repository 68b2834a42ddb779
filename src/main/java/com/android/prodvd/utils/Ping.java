/*
 * Checks whether the DHCP server of the current Wi-Fi network answers. getHumanReadableServerIP
 * reads the server address from the DHCP info, but only when Wi-Fi is enabled and connected, and
 * turns the packed int into dotted form. isReachable probes that address once with
 * InetAddress.isReachable. doPing instead runs the system ping binary as a child process kept in
 * the static process field and reports the address to a Handler. A later doPing(false) destroys
 * that process. doPing starts no new process while the stored one is still running.
 */
package com.android.prodvd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Ping {
    /**
     * Ten seconds, used only by the fallback probe in startPing.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Shared by all calls; null before any ping has started and after doPing(false) has destroyed
     * it.
     */
    private static Process process = null;

    
    /**
     * Returns false when no address is available or when the lookup or probe throws. A
     * non-positive timeout throws IllegalArgumentException, but only after an address was found.
     * Toasts are shown only when showMessage is true.
     */
    public static boolean isReachable(Context context,int timeOutInMilisec,boolean showMessage) {
        String humanReadableIP = getHumanReadableServerIP(context,showMessage);
        if(humanReadableIP!=null) {
            LogManager.writeDebug("Start ping "+humanReadableIP);
            if(timeOutInMilisec>0) {
                try {
                    LogManager.writeDebug("ping "+humanReadableIP+" with "+timeOutInMilisec +" timeout");
                    // The string is a numeric address, so getByName parses it without a name
                    // lookup.
                    InetAddress i = InetAddress.getByName(humanReadableIP);
                    boolean reachable = i.isReachable(timeOutInMilisec);
                    if(!reachable&&showMessage)
                        Toast.makeText(context, "AP not reachable", Toast.LENGTH_LONG).show();
                    return reachable;
                } catch (UnknownHostException e) {
                   e.printStackTrace();
                  } catch (IOException e) {
                   e.printStackTrace();
                  }
            } else {
                throw new IllegalArgumentException("isReachable illegal TIMEOUT: "+timeOutInMilisec);
            }
        } else {
            LogManager.writeDebug("Human readable IP string is NULL");
        }        
        return false;
    }

    /**
     * <p/>
     * If ping = False and process != NULL - destroying process,
     * Else if process has terminated start ping process and post the server IP to the handler (what = 666)
     *
     * @param ping
     * @param context
     * @param h
     */
    public static void doPing(boolean ping, Context context, Handler h) {
        // Locks the process object itself, the same one isProcessTerminated locks. Clearing the
        // field lets the next doPing(true) see no process and start a new one.
        if (!ping) {
            if (process != null) {
                synchronized (process) {
                    process.destroy();
                    LogManager.writeDebug("ping process terminated successful.");
                    process = null;
                }
            }
        } else {
            // A null process counts as terminated, so the first doPing(true) goes on to start a
            // ping.
            if (!isProcessTerminated(process)) {
                LogManager.writeDebug("ping alredy working now.");
            } else {
                String humanReadableIP = getHumanReadableServerIP(context, false);
                if (humanReadableIP != null) {
                    final Message msg = h.obtainMessage();
                    // The Handler gets what 666 with the address string as obj before the process
                    // is started, even if starting it then fails.
                    msg.what = 666;
                    msg.obj = humanReadableIP;
                    h.sendMessage(msg);
                    startPing(humanReadableIP);
                } else {
                    LogManager.writeDebug("Human readable IP string is NULL");
                }
            }
        }
    }


    /**
     * Synchronized on the Ping class. ping runs with -q and no count, so it keeps running until it
     * is destroyed. On IOException the process field keeps its previous value. The one-off
     * isReachable probe with TIMEOUT then only logs a success, and its result is not passed back.
     */
    private synchronized static void startPing(String humanReadableIP) {
        try {
            String[] commands = {"/system/bin/ping", "-q", humanReadableIP};
            ProcessBuilder cmd = new ProcessBuilder(commands);
            process = cmd.start();
            LogManager.writeDebug("PING process started ...");
        } catch (IOException ex) {
            ex.printStackTrace();
            LogManager.writeDebug("Can't use native ping: " + ex.getMessage());
            try {
                if (InetAddress.getByName(humanReadableIP).isReachable(TIMEOUT)) {
                    LogManager.writeDebug("Using Java ICMP request instead ...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so a normal
     * return means it has exited.
     */
    private static boolean isProcessTerminated(Process process) {
        boolean isTerminated = true;
        if (process != null) {
            synchronized (process) {
                try {
                    process.exitValue();
                } catch (java.lang.IllegalThreadStateException e) {
                    isTerminated = false;
                }
            }
        }
        return isTerminated;
    }

    /**
     * Returns null when Wi-Fi is off, not connected, the server address is 0, or the conversion
     * fails. A null context throws IllegalArgumentException instead.
     */
    private static String getHumanReadableServerIP(Context context,boolean showMessage) {
        String humanReadableIP = null;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                LogManager.writeDebug("Wi-Fi is DISABLE.");
                if(showMessage) {
                    Toast.makeText(context, "Wi-Fi is disabled.", Toast.LENGTH_LONG).show();
                }
            } else {
                ConnectivityManager conn_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNI = conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (!wifiNI.isConnected()) {
                    LogManager.writeDebug("Wi-Fi is not connected.");
                    if(showMessage) {
                        Toast.makeText(context, "Wi-Fi is not connected.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    int ipInt = wifiManager.getDhcpInfo().serverAddress;
                    // the address is packed little-endian, so a high last octet makes the int negative
                    if (ipInt != 0) {
                        InetAddress inetAddress = intToInetAddress(ipInt);
                        if (inetAddress == null) {
                            LogManager.writeDebug("Unknown host " + ipInt);
                            if(showMessage) {
                                Toast.makeText(context, "Unknown host " + ipInt, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            humanReadableIP = inetAddress.getHostAddress();
                        }
                    } else {
                        LogManager.writeDebug("Wrong IP Adress " + ipInt);
                        if(showMessage) {
                            Toast.makeText(context, "Wrong IP Adress " + ipInt, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Can't get Wi-Fi Manager bacause context is NULL");
        }
        return humanReadableIP;
    }


    /**
     * Takes the low byte first as the first octet, so 0x0101A8C0 gives bytes 0xC0, 0xA8, 0x01,
     * 0x01, which is 192.168.1.1.
     */
    private static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};

        InetAddress address = null;
        try {
            // getByAddress throws only for an array of illegal length, and this array always has
            // four bytes.
            address = InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
        }

        return address;
    }
}
