/*
 * Base of the list adapters. It holds the context and the item list, and answers count, item and
 * id for BaseAdapter. Its row() method means subclasses only have to fill the views in getView.
 */
package com.android.prodvd.adapters;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.prodvd.utils.res;

/**
 * What the adapters over a list of items share: the count, the items, and inflating a row layout.
 */
abstract class ListRowsAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> items;

	ListRowsAdapter(Context ctx, List<T> items) {
		this.context = ctx;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getItem for a row of it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when it moves in the list.
		return position;
	}

	/** The recycled row, or a new one of the named layout. */
	protected View row(View convertView, ViewGroup parent, String layout) {
		if (convertView != null)
			return convertView;
		return LayoutInflater.from(context).inflate(res.GetLayoutId(context, layout), parent, false);
	}
}
