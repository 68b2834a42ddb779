/*
 * Tests a name's format, and a row's index and name, for being a folder.
 */
package com.android.prodvd.interfaces;

public interface CompareFormatsListener {
	boolean getCompareFormats(String name);

	boolean getCompareIsFolder(int index, String name);
}
