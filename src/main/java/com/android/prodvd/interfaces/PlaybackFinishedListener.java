/*
 * A renderer reports its state and stream type through this; AudioRenderer sends STOP with 1.
 */
package com.android.prodvd.interfaces;

import com.android.prodvd.enums.FilterState;

public interface PlaybackFinishedListener {
	/** Called by a renderer at the end of its stream; streamType 1 is audio, 0 is video. */
	void setPlayingInfo(FilterState state, int streamType);
}
