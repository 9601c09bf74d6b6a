package com.obvolia.androscreen.echo.echolistview;

import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * List-backed adapter. Unlike android.widget.ArrayAdapter it takes only the list, which it keeps
 * (not copies); every change through it notifies the list view.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	protected List<T> mItems;

	public ArrayAdapter(List<T> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	/** The id is the position. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void add(int position, T item) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void remove(T item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}
}
