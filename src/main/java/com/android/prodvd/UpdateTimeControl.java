/*
 * Calls a listener about once a second from a background timer thread. startTimeTimer creates at
 * most one daemon Timer, and each tick reads the listener that is set at that moment.
 * stopTimeTimer cancels the timer, and Destroy stops it and drops the listener.
 */
package com.android.prodvd;

import java.util.Timer;
import java.util.TimerTask;

import com.android.prodvd.interfaces.UpdateTimeListener;

/**
 * Calls the listener's updateTime() once a second on a timer thread while started.
 */
public class UpdateTimeControl {
	private UpdateTimeListener listener = null;
	private Timer timer = null;

	public void setUpdateTimeListener(UpdateTimeListener l) {
		listener = l;
	}

	public synchronized void startTimeTimer() {
		if (timer != null) {
			return;
		}
		timer = new Timer("UpdateTimeControl", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The listener is read once into a local, so a Destroy between the null check and
				// the call cannot make the call hit null.
				UpdateTimeListener l = listener;
				if (l != null) {
					l.updateTime();
				}
			}
		}, 1000, 1000);
	}

	/** Safe from inside updateTime(): the running tick ends and no other follows. */
	public synchronized void stopTimeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void Destroy() {
		stopTimeTimer();
		listener = null;
	}
}
