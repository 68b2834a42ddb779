/*
 * Adapts an Object array by turning each element into its toString text once, when the adapter is
 * built. setItems later replaces both the name and uuid arrays together, and getUUID looks up a
 * row's uuid by its index.
 */
package com.android.prodvd.adapters;

import android.content.Context;

/**
 * TextAdapter rows built from any objects (their text), with UUIDs set later through setItems.
 */
public class TextItemsAdapter extends TextAdapter {

	public TextItemsAdapter(Context ctx, Object[] items) {
		super(ctx, toStrings(items), null);
	}

	public void setSelectedChanged(int position, int fontSize) {
		this.fontSize = fontSize;
		setSelectedChanged(position);
	}

	public Object getObject(int position) {
		return getItem(position);
	}

	public String getUUID(int position) {
		// A position out of range and a missing uuid array both give null, with no exception.
		return (uuid != null && position >= 0 && position < uuid.length) ? uuid[position] : null;
	}

	/** fillColor fills the other rows, selectedFillColor the selected one. */
	public void setHighlightColors(int fillColor, int selectedFillColor) {
		normalColor = fillColor;
		selectedColor = selectedFillColor;
		notifyDataSetChanged();
	}

	public void setItems(String[] names, String[] uuids) {
		items = names;
		uuid = uuids;
		notifyDataSetChanged();
	}

	private static String[] toStrings(Object[] items) {
		String[] texts = new String[items.length];
		for (int k = 0; k < items.length; k++) {
			// Null elements stay null in the text array.
			texts[k] = items[k] == null ? null : items[k].toString();
		}
		return texts;
	}
}
