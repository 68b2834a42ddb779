/*
 * A callback that is given the width and height of a movie.
 */
package com.android.prodvd.interfaces;

public interface OnMoviePlay {
	void MediaPlay(int width, int height);
}
