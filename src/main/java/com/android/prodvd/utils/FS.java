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
	 private File destanation = null;
	private OutputStreamWriter streamWriter = null;
	private FileOutputStream outStream = null;
	

	public FS (boolean recreate) {
		debug_on = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/prodvd/prodvddebug.txt");
        destanation = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/prodvd/prodvd_ui.log");
        if(debug_on.exists()){          
            if(recreate) {
                try {
                    destanation.delete();
                    destanation.createNewFile();
                    // These file permission setters exist from API level 9 on.
                    if(Build.VERSION.SDK_INT>=9) {
                        destanation.setExecutable(true);
                        destanation.setReadable(true);
                        destanation.setWritable(true);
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
            if(!destanation.exists()) {
                destanation.createNewFile();
            }
			// Without append mode this truncates the file, so each init starts an empty log.
			outStream = new FileOutputStream(destanation);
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
