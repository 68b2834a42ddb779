/*
 * The running state of a renderer, which AudioRenderer sets and reads.
 */
package com.android.prodvd.enums;

public enum FilterState {
	STOP,
	RUN
}
