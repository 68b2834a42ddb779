package com.android.prodvd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.interfaces.CompareFormatsListener;
import com.android.prodvd.utils.res;

/**
 * Folder/file rows (layout prodvd_row). With hasFiles the icon of each row comes from m_srt
 * (folder when m_srt says so, file otherwise); without it every row is a folder.
 */
public class ListItemAdapter extends BaseAdapter {
	/** Filter and folder test of the subtitle browser; may be null. */
	public static CompareFormatsListener m_srt = null;
	/** Only ever cleared by the music explorer; no row reads it. */
	public static Object media = null;

	private Context context;
	private String[] names;
	private boolean hasFiles;
	private int selectedPosition = -1;

	public ListItemAdapter(Context ctx, String[] names, boolean hasFiles) {
		this.context = ctx;
		this.names = names;
		this.hasFiles = hasFiles;
	}

	public void setPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(res.GetLayoutId(context, "prodvd_row"), parent, false);
		}
		((TextView) row.findViewById(res.GetId(context, "ProDVD_treeitem_text"))).setText(names[position]);
		boolean isFolder = !hasFiles || (m_srt != null && m_srt.getCompareIsFolder(position, names[position]));
		((ImageView) row.findViewById(res.GetId(context, "ProDVD_id_Image")))
				.setImageResource(res.GetDrawable(context, isFolder ? "fileicon_folder" : "prodvd_file"));
		row.setBackgroundColor(position == selectedPosition ? TextAdapter.SELECTED_COLOR : 0);
		return row;
	}
}
