/*
 * A BaseAdapter over a plain string array, with the row state kept in fields. These are a selected
 * position, an optional array of heading positions drawn bold, an optional array of enabled
 * positions, and the fill colors. Each setter stores its value and calls notifyDataSetChanged, and
 * getView reads all of them for every row. isEnabled and areAllItemsEnabled give the same enabled
 * array to the ListView, so disabled rows take no clicks.
 */
package com.android.prodvd.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.prodvd.utils.res;

/**
 * Text rows (layout prodvd_listview_item). The selected row shows the check image and the
 * selected fill; uuid, when given, runs parallel to items.
 */
public class TextAdapter extends BaseAdapter {
	/**
	 * The fill of the selected row, also used by the other row adapters of this package.
	 */
	static final int SELECTED_COLOR = Color.rgb(9, 131, 245);

	public String[] items;
	public String[] uuid;
	protected Context context;
	protected int selectedPosition = -1;
	protected int normalColor = Color.TRANSPARENT;
	protected int selectedColor = SELECTED_COLOR;
	/**
	 * 0 keeps the text size of the layout; TextItemsAdapter sets it.
	 */
	protected int fontSize = 0;
	private int[] headerRows = null;
	private int[] enabledRows = null;

	public TextAdapter(Context ctx, String[] items, String[] uuid) {
		this.context = ctx;
		this.items = items;
		this.uuid = uuid;
	}

	/** Rows get a black fill with this alpha (0..255). */
	public void SetAlpha(int alpha) {
		normalColor = Color.argb(alpha, 0, 0, 0);
		notifyDataSetChanged();
	}

	/** The rows at these positions (-1 = none) are headings, drawn bold. */
	public void setUpdateFonts(int[] headerRows) {
		this.headerRows = headerRows;
		notifyDataSetChanged();
	}

	public void setSelectedChanged(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/** Marks the row of the current decode mode, -1 for none. */
	public void setLowResPos(int position) {
		setSelectedChanged(position);
	}

	/**
	 * Only the rows at the positions listed stay enabled (-1 entries name none); the others are
	 * greyed and take no clicks.
	 */
	public void setDisablePosition(int[] dis) {
		enabledRows = dis;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Null means no restriction. Any array, even one of only -1 entries, makes each row be
		// checked through isEnabled.
		return enabledRows == null;
	}

	@Override
	public boolean isEnabled(int position) {
		// For example, with enabledRows {0, 2, -1}, rows 0 and 2 are enabled and row 1 is not.
		return enabledRows == null || contains(enabledRows, position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(res.GetLayoutId(context, "prodvd_listview_item"), parent, false);
		}
		boolean enabled = isEnabled(position);
		TextView text = (TextView) row.findViewById(res.GetId(context, "ProDVD_view_item"));
		text.setText(items[position]);
		text.setTypeface(contains(headerRows, position) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		if (fontSize > 0) {
			// The single-argument setTextSize takes the value in sp.
			text.setTextSize(fontSize);
		}
		text.setEnabled(enabled);
		// Disabled rows are dimmed to 40% opacity as well as being marked disabled.
		text.setAlpha(enabled ? 1f : 0.4f);
		ImageView img = (ImageView) row.findViewById(res.GetId(context, "ProDVD_selectedImage"));
		if (position == selectedPosition) {
			img.setImageResource(res.GetDrawable(context, "prodvd_selected_png"));
		} else {
			// Clears the check image that a reused row may still show.
			img.setImageBitmap(null);
		}
		row.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
		return row;
	}

	/**
	 * A linear scan; a null array matches no position.
	 */
	private static boolean contains(int[] positions, int position) {
		if (positions != null) {
			for (int p : positions) {
				if (p == position) {
					return true;
				}
			}
		}
		return false;
	}
}
