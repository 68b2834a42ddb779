/*
 * Tracks current and previous touch points, a drag flag, a volume gesture start and a movie index
 * for the player screens, and detects double taps from the stored time of the previous tap.
 */
package com.android.prodvd;

import android.view.ViewConfiguration;

/**
 * Touch tracking of the player screens; also used as a lock.
 */
public class CursorProperty {
	public float currentTouchX = 0;
	public float currentTouchY = 0;
	public float lastTouchX = 0;
	public float lastTouchY = 0;
	public float audioVolumeY = 0;
	public int currentMovieIndex = 0;
	public boolean isMove = false;
	private long lastClickTime = 0;

	/** A tap at nowMillis is a double tap when the previous tap was close enough before it. */
	public boolean isDblClick(long nowMillis) {
		// For a stored tap at 1000 and a 300 ms timeout, a tap at 1250 counts and one at 1400 does
		// not.
		return lastClickTime != 0 && nowMillis - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
	}

	/** 0 means no previous tap. */
	public void setLastClickTime(long millis) {
		lastClickTime = millis;
	}
}
