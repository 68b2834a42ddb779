/*
 * The tick callback that UpdateTimeControl calls about once a second.
 */
package com.android.prodvd.interfaces;

public interface UpdateTimeListener {
	void updateTime();
}
