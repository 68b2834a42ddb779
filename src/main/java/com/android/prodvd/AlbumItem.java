/*
 * Holds an album name and its cover bitmap. getAlbumName returns an empty string in place of a
 * null name, and finalize recycles the bitmap if it has not already been recycled.
 */
package com.android.prodvd;

import android.graphics.Bitmap;

public class AlbumItem {
	private Bitmap bmp;
	
	private String albumName;

	@Override
	protected void finalize() throws Throwable {
		
		albumName = null;
		if(bmp != null && bmp.isRecycled() == false){
			bmp.recycle();
		}
		bmp = null;
		super.finalize();
	}
	
	public void setAlbumName(String albumName){
		this.albumName = albumName;
	}
	
	public String getAlbumName(){
		return albumName == null ? "" : albumName;
	}

	public Bitmap getBitmap(){
		return bmp;
	}

	public void setBitmap(Bitmap bmp){
		this.bmp = bmp;
	}
	
}
