/*
 * Writes tagged log lines both to the Android log and, through one shared FS instance, to a file
 * on external storage. It does so only when a debug marker file existed at class load. Each write
 * method prefixes a level letter and an HH:MM:SS.mmm timestamp. It holds the TAG string as a lock,
 * so lines from different threads do not interleave in the file. Two helpers format play times and
 * shorten long paths for display.
 */
package com.android.prodvd.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class LogManager {
    private final static String TAG = "SmartMobilePlayer ";
    private static File debug_on = new File(Environment.getExternalStorageDirectory().getPath() + "/prodvd/prodvddebug.txt");
    /**
     * Created at class load with recreate true, so while the marker exists the log file is emptied
     * each time the process starts.
     */
    private static final FS file = new FS(true);
    /**
     * Fixed once at class initialisation, so creating or deleting the marker file later has no
     * effect until the process restarts.
     */
    public final static boolean IsEnableLog=  debug_on.exists();
    
    private static final String getCurrentTimeString() {
        Calendar c = Calendar.getInstance();
        if (c!= null) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            int seconds = c.get(Calendar.SECOND);
            int mili = c.get(Calendar.MILLISECOND);
            String hh = Integer.toString(hour);
            String mm = Integer.toString(minutes);
            String ss = Integer.toString(seconds);
            String ms = Integer.toString(mili);
            if(hh.length()<2) hh = "0"+hh;
            if(mm.length()<2) mm = "0"+mm;
            if(ss.length()<2) ss = "0"+ss;
            while(ms.length()<3) ms = "0"+ms;
            return hh+":"+mm+":"+ss+"."+ms;
        } else {
            return "";
        }
    }

    public static void writeDebug(String messText) {
        if (IsEnableLog) {
            // One constant string shared by all five write methods, so it acts as a single lock
            // around both the system log call and the file append.
            synchronized (TAG) {
                Log.d(TAG, messText);
                file.appendToFile("D/SmartMobilePlayer: "+"("+getCurrentTimeString()+"): " + messText + "\n");
            }
        }
    }

    public static void writeError(String messText) {
        if (IsEnableLog) {
            synchronized (TAG) {
                Log.e(TAG, messText);
                file.appendToFile("E/SmartMobilePlayer: "+"("+getCurrentTimeString()+"): " + messText + "\n");
            }
        }
    }

    public static void writeInfo(String messText) {
        if (IsEnableLog) {
            synchronized (TAG) {
                Log.i(TAG, messText);
                file.appendToFile("I/SmartMobilePlayer: "+"("+getCurrentTimeString()+"): " + messText + "\n");
            }
        }
    }

    public static void writeWarning(String messText) {
        if (IsEnableLog) {
            synchronized (TAG) {
                Log.w(TAG, messText);
                file.appendToFile("W/SmartMobilePlayer: "+"("+getCurrentTimeString()+"): " + messText + "\n");
            }
        }
    }

    public static void writeVerbose(String messText) {
        if (IsEnableLog) {
            synchronized (TAG) {
                Log.v(TAG, messText);
                file.appendToFile("V/SmartMobilePlayer: "+"("+getCurrentTimeString()+"): " + messText + "\n");
            }
        }
    }


    /**
     * Returns an empty string for negative input or for 16 hours or more, i.e. 57600 seconds and
     * above. For example, 3725 gives 1 hour and 125 seconds left, then 2 minutes and 5 seconds
     * left, so the result is "01:02:05".
     */
    public static String getTimeString(int seconds) {
        String s = "";
        if(seconds<0) {
            LogManager.writeDebug("getTime WRONG input: " + Integer.toString(seconds)+" seconds");
        } else {
            double dhours = (double)seconds/3600;
            int hours = (int)dhours;
            if(hours>15) {
                LogManager.writeDebug("getTime hours > 15");
            } else {
                if(hours>0) {
                    // When hours is 0 the value is already below 3600, so skipping the modulo
                    // gives the same result.
                    seconds = seconds%3600;
                }
                dhours = (double)seconds/60;
                int minutes = (int)dhours;
                if(minutes>0) {
                    seconds = seconds%60;
                }
                String hh = null;
                String mm = null;
                String ss = null;
                try {
                    hh = Integer.toString(hours);
                    mm = Integer.toString(minutes);
                    ss = Integer.toString(seconds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(hh!=null&&mm!=null&&ss!=null){
                    if(hh.length()<2) hh = "0"+hh;
                    if(mm.length()<2) mm = "0"+mm;
                    if(ss.length()<2) ss = "0"+ss;
                    s = hh+":"+mm+":"+ss;
                }
            }
        }
        return s;
    }

    /**
     * Shortens only paths longer than 50 characters and only when the last part is shorter than
     * 50. It keeps 50 minus the last part's length minus 4 leading characters, then adds ".../"
     * and the last part. With a 20-character last part this keeps 26 characters, giving 50 in all.
     * If the last part is 47 to 49 characters, the prefix is clamped to 0 and the result exceeds
     * 50.
     */
    public static String KeepingPath(String FullPath,String strLastPath) {
        String str = FullPath;
        final int maxLengthPath = 50;
        if (FullPath.length() > maxLengthPath) {
            final int lengthLastPath = strLastPath.length();

            if (lengthLastPath < maxLengthPath ) {
                int lengthFirstPath = maxLengthPath - lengthLastPath - 4;
                if (lengthFirstPath < 0)
                    lengthFirstPath = 0;
                str = FullPath.substring(0, lengthFirstPath);
                str += ".../" +strLastPath;
            }                     
        }

        return str;
    }

}
