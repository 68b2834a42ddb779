package com.android.prodvd;

/**
 * Control-panel state of the players; also used as a lock.
 */
public class syncclass {
	/** Seconds the controls stay visible without a touch. */
	public int maxSecond = 5;
	/** Auto-hide countdown, one step per timer tick. */
	public int secondsLeft = 0;
	public boolean isTouch = false;
	public boolean tapHidesControls = false;
	/** -1 engine active, 1 stop requested, 4 switching item, -5 switch acknowledged. */
	public int checkState = -1;
}
