/*
 * Stores the source kind code and maps it to the engine's source type; for example, server video
 * (4) gives 1 and DVD code 2 gives 3.
 */
package com.android.prodvd;

/**
 * The kind of source being played (intent extra m_isDVD): 0 local file, 3 server music,
 * 4 server video, 5 or 2 DVD.
 */
public class MediaState {
	private int stateMedia = 0;

	public void setStateMedia(int state) {
		stateMedia = state;
	}

	public int getStateMedia() {
		return stateMedia;
	}

	/**
	 * The engine's source type for WrapperSetFilePath: 0 a local file, 1 a server (DLNA) item,
	 * 3 a DVD; -1 for a state the engine cannot play.
	 */
	public int getStateForPlayerEngine() {
		switch (stateMedia) {
		case 0:
			return 0;
		case 3:
		case 4:
			return 1;
		case 2:
		case 5:
			return 3;
		default:
			// Code 1 and every unknown code end here.
			return -1;
		}
	}
}
