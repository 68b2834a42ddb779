/*
 * Fills playlist rows from ItemsPlayList objects, each with a check box bound to that item's
 * checked flag. A toggle updates the item and the static nCount. It then enables the button shared
 * through ThumbnailAdapter while nCount is above 0. setSelectedChanged moves the highlight.
 */
package com.android.prodvd.adapters;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.prodvd.ItemsPlayList;
import com.android.prodvd.utils.res;

/**
 * Playlist rows (layout listview_item_1). Row 0 is the list's own "Create Playlist" entry and
 * never has a check box; the other rows have one while g_isCheck (delete mode) is set.
 */
public class PlayListItemsAdapter extends ListRowsAdapter<ItemsPlayList> {
	/** Delete mode: the rows show check boxes. */
	public static boolean g_isCheck = false;
	/** How many playlists are checked; the Delete button is enabled while it is above 0. */
	public static int nCount = 0;

	private int selectedPosition = -1;

	public PlayListItemsAdapter(Context ctx, List<ItemsPlayList> playlists) {
		super(ctx, playlists);
	}

	public void setSelectedChanged(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, "listview_item_1");
		final ItemsPlayList item = items.get(position);
		((TextView) row.findViewById(res.GetId(context, "ProDVD_ItemForText"))).setText(item.getName());
		CheckBox check = (CheckBox) row.findViewById(res.GetId(context, "PlayListCheck"));
		// The listener is removed before setChecked, so restoring the state of a reused row does
		// not fire it and change nCount.
		check.setOnCheckedChangeListener(null);
		// The check box is not focusable, so the row itself still receives list clicks.
		check.setFocusable(false);
		check.setVisibility(g_isCheck && position > 0 ? View.VISIBLE : View.GONE);
		check.setChecked(item.isChecked());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setChecked(isChecked);
				// For example, checking two rows and then unchecking one leaves nCount at 1, so
				// the button stays enabled.
				nCount += isChecked ? 1 : -1;
				if (ThumbnailAdapter.addToPlaylistButton != null) {
					ThumbnailAdapter.addToPlaylistButton.setEnabled(nCount > 0);
				}
			}
		});
		row.setBackgroundColor(position == selectedPosition ? TextAdapter.SELECTED_COLOR : 0);
		return row;
	}
}
