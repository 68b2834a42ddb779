/*
 * A playlist name with a checked flag used for selection in a list; checked starts false.
 */
package com.android.prodvd;

/**
 * One playlist-name row.
 */
public class ItemsPlayList {
	private String name;
	private boolean checked = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
