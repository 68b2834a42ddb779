/*
 * A callback that is given a text and a type string.
 */
package com.android.prodvd.interfaces;

public interface UpdateDataListener {
	void OnUpdateDataListener(String txt, String type);
}
