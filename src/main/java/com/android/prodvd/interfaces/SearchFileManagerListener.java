/*
 * Progress and finish callbacks of a file search, each carrying a type code.
 */
package com.android.prodvd.interfaces;

public interface SearchFileManagerListener {
	void updateFileManager(int type);

	void SearchFileManagerFinish(int type);
}
