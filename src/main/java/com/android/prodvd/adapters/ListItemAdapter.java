/*
 * Shows an array of names as folder or file rows. The array is wrapped as a list. For each row,
 * the static m_srt listener is given the row index and name and decides whether the row is a
 * folder.
 */
package com.android.prodvd.adapters;

import java.util.Arrays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.utils.res;

/**
 * Folder/file rows (layout prodvd_row). With hasFiles the icon of each row comes from m_srt
 * (folder when m_srt says so, file otherwise); without it every row is a folder.
 */
public class ListItemAdapter extends ListRowsAdapter<String> {
	/** Filter and folder test of the subtitle browser; may be null. */
	public static CompareFormatsListener m_srt = null;
	/** Only ever cleared by the music explorer; no row reads it. */
	public static Object media = null;

	private boolean hasFiles;
	private int selectedPosition = -1;

	public ListItemAdapter(Context ctx, String[] names, boolean hasFiles) {
		// A null array becomes a null list, which getCount reports as 0 rows.
		super(ctx, names == null ? null : Arrays.asList(names));
		this.hasFiles = hasFiles;
	}

	public void setPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, "prodvd_row");
		String name = items.get(position);
		((TextView) row.findViewById(res.GetId(context, "ProDVD_treeitem_text"))).setText(name);
		// For example, with hasFiles true and m_srt null every row gets the file icon; with
		// hasFiles false the listener is never asked.
		boolean isFolder = !hasFiles || (m_srt != null && m_srt.getCompareIsFolder(position, name));
		((ImageView) row.findViewById(res.GetId(context, "ProDVD_id_Image")))
				.setImageResource(res.GetDrawable(context, isFolder ? "fileicon_folder" : "prodvd_file"));
		// Rows that are not selected are reset to transparent because row views are reused.
		row.setBackgroundColor(position == selectedPosition ? TextAdapter.SELECTED_COLOR : 0);
		return row;
	}
}
