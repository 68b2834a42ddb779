package com.android.prodvd.interfaces;

public interface SearchFileManagerLitsener {
	void updateFileManager(int type);

	void SearchFileManagerFinish(int type);
}
