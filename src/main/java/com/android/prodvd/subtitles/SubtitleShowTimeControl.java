package com.android.prodvd.subtitles;

/**
 * Subtitle state shared by the UI and a render thread; also used as a monitor.
 */
public class SubtitleShowTimeControl {
	private volatile boolean showing = false;
	private volatile int displayTime = 0;
	/** -1 stop, 1 run, 2 pause, 4 seek. */
	private volatile int needExit = 0;

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public int getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(int ms) {
		displayTime = ms;
	}

	public int getNeedExit() {
		return needExit;
	}

	public void setNeedExit(int code) {
		needExit = code;
	}
}
