/*
 * Chooses a DLNA server from the list the native wrapper reports and selects it through the
 * wrapper. If its manufacturer passes isSmartHub, the class then polls that server's indexing
 * status over TCP. getServerNames is the entry point. It picks an index by manufacturer on the
 * first load and by the remembered name afterwards, records the manufacturer and IP, sends message
 * 303 to the handler and calls StartIndexingTimer. The timer runs IndexingStatusTask, which reads
 * a status byte through checkDLNAIndexing and sends 301, 302 or 303 to the handler. The static
 * connection type and buffering flag are also read by the server list activity, and stopTimer or
 * destroy cancels the timer.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.android.prodvd.utils.LogManager;
import com.android.prodvd.utils.TCPConnect;

import java.util.Timer;
import java.util.TimerTask;

class DlnaServer {

	private boolean isServerLoaded;
	private Handler handler;
	private WifiManager wifi = null;
	private Timer indexingTimer;
	private boolean isConnected;

	private TCPConnect tcpConnect;
	private String hddIndexStatus;

	/**
	 * Updated with each selected server's name. getServerNames matches against it only after
	 * isFirstLoaded is true.
	 */
	static String selectedServerName = "SmartHub";
	
	private static int dlnaConnectionType;
	
	private String serverIP;

	/**
	 * Per-instance flag. The first call that reaches the selection step uses the manufacturer
	 * tests, and every later call matches by name.
	 */
	private boolean isFirstLoaded ;
	
	private String selectedManufacturerName;
	private static boolean isBackgroundBufferingEnable = false;
	
	public DlnaServer( Activity activity,Handler handler) {
		super();
		this.handler = handler;
		this.isServerLoaded = false;
		this.isFirstLoaded=false;
		this.indexingTimer = null;
		// Called for its side effect of setting isConnected from the Wi-Fi state and the DHCP
		// address. StartIndexingTimer and the timer task read that flag; the returned string is
		// not kept.
		getServerIPAddress(activity.getBaseContext());
	}
	/**
	 * Any value other than 1 is stored as 0, so 2 or -1 both become 0, and getDlnaConnectionType
	 * returns only 0 or 1.
	 */
	static void setConnectionType(int i){
		dlnaConnectionType=i;
		if(dlnaConnectionType!=1)
			dlnaConnectionType=0;
	}
	static void setEnableBackgroundBuffering(boolean enable){
		isBackgroundBufferingEnable = enable;
		
	}
	
	static boolean getEnableBackgroundBuffering(){
		return isBackgroundBufferingEnable;
	}
	
	/**
	 * Checks the Wi-Fi state; returns the server IP, null if not connected
	 */
	@SuppressWarnings("deprecation")
	private String getServerIPAddress(Context context) {
		String keyServerIP = null;

		// Test if wifi is on
		isConnected = getWiFimanager(context).isWifiEnabled();

		if (!isConnected) {
			LogManager.writeDebug("###########isConnection =wifii.isWifiEnabled(); "
					+ isConnected);

		} else {
			// get IP
			DhcpInfo dhcpInfo = getWiFimanager(context).getDhcpInfo();
			// Only a zero DHCP address counts as not connected; a last octet of 128+ packs negative.
			if (dhcpInfo.ipAddress == 0) {
				LogManager.writeWarning("IP adress incorrect => not connected.");
				isConnected = false;
			} else {
				// Returns the serverIP field, which getServerNames sets, rather than an address
				// taken from dhcpInfo.
				keyServerIP = serverIP;
			}
		}
		return keyServerIP;
	}// getServerIPAddress

	/**
	 * Returns true only when Wi-Fi is enabled and the wrapper reports at least one server; a
	 * negative count is treated like zero. It is static and uses only the Context passed in.
	 */
	public static boolean checkWiFiNetworkAndDlnaServersCount(Context context) {

		LogManager.writeDebug("checkWiFiNetwork() called...");
		int nDlna_ServersCount = 0;
		boolean result = false;

		WifiManager wifimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (!wifimanager.isWifiEnabled()) {
			LogManager.writeDebug("Wi-Fi is DISABLE.");
		} else {
			nDlna_ServersCount = pfplayer.getWrapperObj()
					.WrapperDLNAGetServersCount();

			if (nDlna_ServersCount <= 0) {
				LogManager.writeDebug("DLNA Servers count = "
						+ nDlna_ServersCount);
			} else {
				LogManager.writeDebug("Wi-Fi is ENABLE & DLNA Servers count "
						+ nDlna_ServersCount);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs on the Timer's thread. It cancels the timer when isSmartHub fails, when isConnected is
	 * false or when any exception is thrown.
	 */
	class IndexingStatusTask extends TimerTask {
		@Override
		public void run() {
			try {
				if(isSmartHub() == false)
					stopTimer();
				if (isConnected) {
					hddIndexStatus = checkDLNAIndexing();
					LogManager.writeDebug("Status is ==" + hddIndexStatus);
					if (hddIndexStatus != null) {
						// Mapping of the status string: "0" or a suffix "0000" sends 303; "11" or
						// a suffix "0011", "1100" or "1111" sends 302; anything else sends 301. A
						// null status, meaning a TCP error, sends nothing.
						if (hddIndexStatus.equals("0")
								|| hddIndexStatus.endsWith("0000")) {
							handler.sendEmptyMessage(303);
						} else if (hddIndexStatus.equals("11")
								|| hddIndexStatus.endsWith("0011")
								|| hddIndexStatus.endsWith("1100")
								|| hddIndexStatus.endsWith("1111")) {
							handler.sendEmptyMessage(302);
						}
						else{
							handler.sendEmptyMessage(301);
						}
					}
				} else {
					stopTimer();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				stopTimer();
			}
		}
	}

	/**
	 * Starts the timer that polls the SmartHub indexing status
	 */
	public void StartIndexingTimer() {
		LogManager.writeDebug("StartIndexingTimer()...");
		// Does nothing unless isConnected is true and the selected manufacturer passes isSmartHub.
		// A second call while the timer exists is ignored.
		if(!isConnected)
			LogManager.writeDebug("Dlna Server isConnection false.");	
		else if (isSmartHub() == false){
			LogManager.writeDebug("is not SmartHub...");
			stopTimer();
		}else if (indexingTimer == null) {
			tcpConnect = new TCPConnect();
			tcpConnect.serverIP = serverIP;
			// Clears the status so that no reading from an earlier timer remains.
			hddIndexStatus = null;
			// create timer
			indexingTimer = new Timer();
			IndexingStatusTask task = new IndexingStatusTask();
			// The first scheduled run comes after 3 seconds and then every 6 seconds. task.run()
			// also checks once right away on the calling thread, so the first status reaches the
			// handler without waiting.
			indexingTimer.schedule(task, 3000, 6000);
			task.run();
		}
	}// start

	/**
	 * tcpConnect is released together with the timer because StartIndexingTimer creates both
	 * together.
	 */
	public void stopTimer() {
		// Further calls do nothing once indexingTimer is null.
		if (indexingTimer != null) {
			indexingTimer.cancel();
			indexingTimer = null;
			tcpConnect.destroy();
			tcpConnect = null;
		}
	}// stop
 

	public static int getDlnaConnectionType() {
		return dlnaConnectionType;
	}

	/**
	 * Stops polling first, then drops the handler, server IP and manufacturer, so isSmartHub
	 * returns false afterwards.
	 */
	public void destroy(){
		stopTimer();
		handler = null;
		serverIP = null;
		selectedManufacturerName = null;
	}
	
	public boolean isServerLoaded() {
		return isServerLoaded;
	}

	public void setServerLoaded(boolean isServerLoaded) {
		this.isServerLoaded = isServerLoaded;
	}
	
	/**
	 * Returns the first index whose lowercased manufacturer contains either marker string, or -1
	 * if none does. The same test is used by isSmartHub.
	 */
	private int indexOfSmartHub(String[] aManufacturersNames){
		int nIndex = -1;
		
		for(int i =0; i< aManufacturersNames.length ;i++){
			if((aManufacturersNames[i].toLowerCase().indexOf("tsst") >= 0 ) || (aManufacturersNames[i].toLowerCase().indexOf("toshiba samsung")>=0)){
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	/**
	 * Unlike the substring test above, this needs a case-insensitive match of the whole
	 * manufacturer name against one of two full names. It returns -1 when none match.
	 */
	private int indexOfAllShare(String[] aManufacturersNames){
		int nIndex = -1;
		for(int i =0; i< aManufacturersNames.length ;i++){
			if(aManufacturersNames[i].equalsIgnoreCase("SAMSUNG Electronics")||aManufacturersNames[i].equalsIgnoreCase("Samsung Electronics Co., Ltd")){
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	/**
	 * False before any server has been selected and after destroy, since the manufacturer is null
	 * then.
	 */
	public boolean isSmartHub(){
		return 	selectedManufacturerName != null ? ((selectedManufacturerName.toLowerCase().indexOf("tsst") >= 0 ) || (selectedManufacturerName.toLowerCase().indexOf("toshiba samsung")>=0)) : false;
	}
	
	private String checkDLNAIndexing() {
		String status = null;
        tcpConnect.run();
			
        if(tcpConnect != null && tcpConnect.result == 0){
            // Keeps the high nibble of the second reply byte as a binary string. 0x00 gives "0"
            // (303), 0x30 gives "11" (302) and 0x10 gives "1" (301). A byte of 0x80 or above is
            // negative: 0xC0 shifts to -4, whose 32-digit string ends in "1100" and maps to 302.
            status = Integer.toBinaryString(tcpConnect.bReadBuffer[1]>>4);
        }else{
            LogManager.writeDebug("DlnaServer: TCP connection error.");
        }
		return status;
	}// checkDLNAIndexing
	
	/**
	 * A server is selected only once; after that, calls return true at once. With triesLeft 0 the
	 * other manufacturer test is tried when the preferred one finds nothing; with any other value
	 * that case returns false.
	 */
	boolean getServerNames(int triesLeft) {
		LogManager.writeDebug("getServerNames()....");
		if (isServerLoaded()) {
			return true;
		} else {

			LogManager.writeDebug("before GetServerCounts..... ");

			int nServerCount = pfplayer.getWrapperObj().WrapperDLNAGetServersCount();
			
			LogManager.writeDebug("GetServer Count value is " + nServerCount);

			// A count of zero or a negative error code ends the attempt with false before any
			// arrays are allocated.
			if (nServerCount < 0) {
				LogManager.writeDebug("Error  GetServer Count ! value is " + nServerCount);
				return false;
			} else if (nServerCount == 0) {
				LogManager.writeDebug(" Server Count is null");
				return false;
			} else {

				// Four parallel arrays filled by the wrapper, so index i describes the same server
				// in each one.
				String[] aServerNames = new String[nServerCount];
				String[] m_aManufacturersNames = new String[nServerCount];
				String[] aIPAddress = new String[nServerCount];
				String[] aUUID = new String[nServerCount];
				int m_selectedIndex = -1;
				LogManager.writeDebug("DLNAFillServerNames BEFORE...");
				if(pfplayer.getWrapperObj().WrapperDLNAFillServerNames(aServerNames,m_aManufacturersNames,aIPAddress,aUUID,nServerCount) < 0 ){
					LogManager.writeDebug("Error WrapperDLNAFillServerNames ");
					return false;
				}else{
					LogManager.writeDebug("DLNAFillServerNames end");
				}

				if(isFirstLoaded==false){
					
					// Type 0 tries indexOfSmartHub first and falls back to indexOfAllShare; type 1
					// does the reverse. Example: type 0, no marker match and triesLeft 2 returns
					// false with isFirstLoaded still false, so the next call tries the same order
					// again.
					if(dlnaConnectionType==0){
						LogManager.writeDebug("dlnaConnectionType  " +dlnaConnectionType+"==="+"indexOfSmartHub ");
						m_selectedIndex = indexOfSmartHub(m_aManufacturersNames);
						if((m_selectedIndex == -1)&&(triesLeft!=0))
							return false;
						else if(m_selectedIndex == -1){
							m_selectedIndex = indexOfAllShare(m_aManufacturersNames);
						}
					}
					else{
						m_selectedIndex = indexOfAllShare(m_aManufacturersNames);
						
						
						LogManager.writeDebug("m_selectedIndex  " +m_selectedIndex+"==="+"indexOfAllShare ");
						
						if((m_selectedIndex == -1)&&(triesLeft!=0))
							return false;
						else if(m_selectedIndex == -1){
							m_selectedIndex = indexOfSmartHub(m_aManufacturersNames);
						}
					}	
					// Once the first load has run, a missing match picks server 0, so the index is
					// never -1 after this block. The name loop below therefore runs only on later
					// calls.
					isFirstLoaded=true;
					if(m_selectedIndex==-1)m_selectedIndex=0;
				}
				if(m_selectedIndex==-1){
					// On later calls the server whose name matches the last selected name,
					// ignoring case, is chosen. No match returns false.
					for (int i = 0; i < nServerCount; i++) {
						// Select Server
						if (aServerNames[i].equalsIgnoreCase(selectedServerName)) {
							m_selectedIndex = i;
							break;
						}
					}
				}

				if (m_selectedIndex < 0) {
					LogManager.writeDebug("Selected Server not");
					return false;
				}

				else {

					String m_selectedUUID = aUUID[m_selectedIndex];
						
					if(m_selectedUUID == null){
						LogManager.writeDebug("UUID is NULL!");
						return false;
					}
					// The manufacturer, IP and name are recorded and the loaded flag set only when
					// the wrapper accepts the uuid. A failed select therefore leaves the next call
					// free to try again.
					if (pfplayer.getWrapperObj().WrapperDLNASelectServer(
							m_selectedUUID) < 0) {
						LogManager
								.writeDebug("can't selection DLNA Server");
						return false;
					} else {
						selectedManufacturerName = m_aManufacturersNames[m_selectedIndex];
						serverIP = aIPAddress[m_selectedIndex];
						LogManager.writeDebug("ServerIP ========" + serverIP);

						LogManager.writeDebug("Selected Server Name  "+aServerNames[m_selectedIndex]);
						selectedServerName = aServerNames[m_selectedIndex];
						setServerLoaded(true);
						
						if (handler != null){
							handler.sendEmptyMessage(303);
						}else{
							LogManager.writeWarning("DlnaServer handler is null");
						}
						
						// Polling starts only here, because it needs the serverIP and manufacturer
						// recorded just above.
						StartIndexingTimer();
						LogManager.writeDebug("getServerNames()end...");
						return true;
					}
				}
			}
		}
	}// getServerNames()

	/**
	 * Caches the WifiManager from the first context it is given; later contexts are ignored.
	 */
	private WifiManager getWiFimanager(Context context) {
		if (wifi == null)
			wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi;
	}
}
