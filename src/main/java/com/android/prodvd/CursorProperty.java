package com.android.prodvd;

import android.view.ViewConfiguration;

/**
 * Touch tracking of the player screens; also used as a lock.
 */
public class CursorProperty {
	public float currentToachX = 0;
	public float currentToachY = 0;
	public float lastToachX = 0;
	public float lastToachY = 0;
	public float audioValumeY = 0;
	public int currentMovieIndex = 0;
	public boolean isMove = false;
	private long lastClickTime = 0;

	/** A tap at nowMillis is a double tap when the previous tap was close enough before it. */
	public boolean isDblClick(long nowMillis) {
		return lastClickTime != 0 && nowMillis - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
	}

	/** 0 means no previous tap. */
	public void setLastClickTime(long millis) {
		lastClickTime = millis;
	}
}
