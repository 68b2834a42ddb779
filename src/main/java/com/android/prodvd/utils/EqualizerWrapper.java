package com.android.prodvd.utils;

import android.media.audiofx.Equalizer;

/**
 * An equalizer on the output mix (audio session 0), on while DVD audio plays.
 */
public class EqualizerWrapper {
	private Equalizer equalizer = null;

	public void enable() {
		if (equalizer == null) {
			equalizer = new Equalizer(0, 0);
		}
		equalizer.setEnabled(true);
	}

	public void disable() {
		if (equalizer != null) {
			equalizer.setEnabled(false);
			equalizer.release();
			equalizer = null;
		}
	}
}
