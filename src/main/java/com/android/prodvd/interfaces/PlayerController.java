/*
 * Play, pause and stop commands, plus the screen orientation.
 */
package com.android.prodvd.interfaces;

public interface PlayerController {
	void play();

	void pause();

	void stop();

	int getScreenOrientation();
}
