/*
 * Builds one row per AlbumItem, using the row recycling of ListRowsAdapter. setPosition records
 * the highlighted position and refreshes the list. getView sets the name and the picture, and
 * paints only that position with the shared selected color.
 */
package com.android.prodvd.adapters;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.AlbumItem;
import com.android.prodvd.utils.res;

/**
 * Album rows (layout album_image): the album's picture, or the default jacket, and its name.
 */
public class AlbumsAdapter extends ListRowsAdapter<AlbumItem> {
	private int selectedPosition = -1;

	public AlbumsAdapter(Context ctx, List<AlbumItem> albums) {
		super(ctx, albums);
	}

	public void setPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, "album_image");
		AlbumItem album = items.get(position);
		((TextView) row.findViewById(res.GetId(context, "ProDVD_albumName"))).setText(album.getAlbumName());
		ImageView icon = (ImageView) row.findViewById(res.GetId(context, "ProDVD_album_icon"));
		Bitmap bmp = album.getBitmap();
		// A recycled bitmap can no longer be drawn, so it gets the default jacket, the same as an
		// album with no bitmap.
		if (bmp != null && !bmp.isRecycled()) {
			icon.setImageBitmap(bmp);
		} else {
			icon.setImageResource(res.GetDrawable(context, "defult_album_jacket"));
		}
		// Reused rows must have their fill reset to transparent (0), or they would keep the
		// highlight of the row they showed before.
		row.setBackgroundColor(position == selectedPosition ? TextAdapter.SELECTED_COLOR : 0);
		return row;
	}
}
