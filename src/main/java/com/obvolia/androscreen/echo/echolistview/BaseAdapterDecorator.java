/*
 * Forms a chain of adapters. Each decorator holds the next adapter and forwards counts, items,
 * ids, views, view types, enabled state and change notifications to it unchanged, so a subclass
 * overrides only the calls it alters. setAbsListView stores the list view and hands it on whenever
 * the wrapped adapter is also a ListViewSetter.
 */
package com.obvolia.androscreen.echo.echolistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps another adapter and hands every call on to it, observers included, so the list view
 * observes the innermost adapter. The list view given to setAbsListView is passed down the chain.
 */
public abstract class BaseAdapterDecorator extends BaseAdapter implements ListViewSetter {

	/**
	 * Fixed for the decorator's life; subclasses may call it directly.
	 */
	protected final BaseAdapter mDecoratedBaseAdapter;

	/**
	 * Null until setAbsListView runs, so anything reading getAbsListView needs that call first.
	 */
	private AbsListView mListView;

	public BaseAdapterDecorator(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
	}

	@Override
	public void setAbsListView(AbsListView listView) {
		mListView = listView;

		// The hand-down stops at the first wrapped adapter that is not a ListViewSetter.
		if (mDecoratedBaseAdapter instanceof ListViewSetter) {
			((ListViewSetter) mDecoratedBaseAdapter).setAbsListView(listView);
		}
	}

	public AbsListView getAbsListView() {
		return mListView;
	}

	public BaseAdapter getDecoratedBaseAdapter() {
		return mDecoratedBaseAdapter;
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Forwarded so ids read through the outer adapter, as isDismissable receives them, match
		// the wrapped adapter's.
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mDecoratedBaseAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedBaseAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return mDecoratedBaseAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	/**
	 * Must go inward: observers are registered on the wrapped adapter, so notifying this object's
	 * own observer list would reach nobody.
	 */
	@Override
	public void notifyDataSetChanged() {
		mDecoratedBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mDecoratedBaseAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list's observer ends up on the innermost adapter, so changes made through any link
		// refresh the list.
		mDecoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
	}
}
