package com.android.prodvd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The playback position bar of the players, inflated from their layouts.
 */
public class MediaSeekBar extends SeekBar {

	public MediaSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
