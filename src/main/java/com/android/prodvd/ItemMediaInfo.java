/*
 * Holds one media item's path, display name, album, artist, genre, bitmap and duration in public
 * fields. setDuration marks the item as filled, and isFull reports that flag. finalize recycles
 * the bitmap if it has not already been recycled and clears the strings.
 */
package com.android.prodvd;

import android.graphics.Bitmap;

public class ItemMediaInfo {
	public String albumName = "";
	public String artist = "";
	public String genre = "";
	public Bitmap bmp = null;
	public String fullPath = "";
	public String imagePath = "";
	public String displayName = "";
	public long duration;
	public boolean isCreated = false;
	public boolean isLooping = false;
	public boolean isChecked =  false;
	
	public ItemMediaInfo(){
		super();
		init();
	}
	
	@Override
	protected void finalize() throws Throwable {
		albumName = null;
		artist = null;
		genre = null;
		if(bmp != null && bmp.isRecycled() == false){
			bmp.recycle();
			bmp = null;
		}
		fullPath = null;
		imagePath = null;
		displayName = null;
		super.finalize();
	}
	
	private void init(){
		isCreated = false;
		bmp = null;
	}
	
	public void setImage(Bitmap bmp){
		this.bmp = bmp;
	}
	
	public void setFullPath(String FullPath){
		this.fullPath = FullPath;
	}
	
	public void setDisplayName(String DisplayName){
		this.displayName = DisplayName;
	}
	
	/**
	 * isCreated becomes true only here, and init() resets it in the constructor, so an item reads
	 * as full only after its duration has been set.
	 */
	public void setDuration(long Duration){
		this.duration = Duration;
		isCreated = true;
	}

	public long getDuration(){
		return duration;
	}
	
	public boolean isFull(){
		return this.isCreated;
	}
}
