package com.android.prodvd.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes the UI log only when the debug marker file exists. Otherwise the writer stays null and
 * appendToFile does nothing.
 */
public final class FS {
	private File debug_on = null;
	 private File destination = null;
	private OutputStreamWriter streamWriter = null;
	private FileOutputStream outStream = null;
	

	public FS (boolean recreate) {
		debug_on = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/prodvd/prodvddebug.txt");
        destination = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/prodvd/prodvd_ui.log");
        if(debug_on.exists()){          
            if(recreate) {
                try {
                    destination.delete();
                    destination.createNewFile();
                    // These file permission setters exist from API level 9 on.
                    if(Build.VERSION.SDK_INT>=9) {
                        destination.setExecutable(true);
                        destination.setReadable(true);
                        destination.setWritable(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            init();
        }
	}
	public void init(){
		try {
            // Closes the previous writer first so that reinitialising does not leave the old
            // stream open.
            if(streamWriter!=null) {
                streamWriter.flush();
                streamWriter.close();
            }
            if(!destination.exists()) {
                destination.createNewFile();
            }
			// Without append mode this truncates the file, so each init starts an empty log.
			outStream = new FileOutputStream(destination);
			// Made only once the file is open, so a file that cannot be opened builds no writer on
			// a null stream and nothing is written.
			streamWriter = new OutputStreamWriter(outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Append to file.
	 * 
	 * @param text
	 *            the text
	 */

	public void appendToFile(String text) {
		if (streamWriter!=null&&text!=null&&!text.equalsIgnoreCase("")){
			try {
				streamWriter.append(text);				
				// Flushed after every entry so that written lines are already in the file if the
				// process dies.
				streamWriter.flush();
			} catch (IOException e) {
				// Not through LogManager, which would write it to this same failing file again.
				e.printStackTrace();
			}
		}
	}

	public void closeFile(){
		if (streamWriter!=null){
			try {
				streamWriter.flush();
				streamWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
