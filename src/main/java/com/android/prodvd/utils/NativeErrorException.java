package com.android.prodvd.utils;

/**
 * An engine call returned an error code.
 */
public class NativeErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public NativeErrorException(String function, int code) {
		super(function + " failed with error " + code);
	}
}
