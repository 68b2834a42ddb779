package com.android.prodvd;

/**
 * Playback time shared by the player, its timer and the subtitle renderer; also used as a lock.
 */
public class ChangeTime {
	/** [0] duration, [1] position, in units of elapsed per second. */
	public long[] currentPositionInfo = new long[2];
	/** The user is dragging the seek bar. */
	public boolean isClickTouch = false;
	/** Units per second: 1000000 for the engine, 1000 for MediaPlayer. */
	public long elapsed = 1000000;
}
