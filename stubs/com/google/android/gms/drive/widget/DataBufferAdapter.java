// Stand-in for the Google Drive API of Google Play services: a list adapter over the items of query results.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Like an ArrayAdapter, but the subclass's getView inflates the rows (resource) itself. */
public abstract class DataBufferAdapter<T> extends BaseAdapter {

	private final Context context;
	private final List<T> items = new ArrayList<T>();

	public DataBufferAdapter(Context context, int resource) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void append(Iterable<T> buffer) {
		for (T item : buffer) {
			items.add(item);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
