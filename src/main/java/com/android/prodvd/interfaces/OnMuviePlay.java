package com.android.prodvd.interfaces;

public interface OnMuviePlay {
	void MediaPlay(int width, int height);
}
