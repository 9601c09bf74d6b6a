/*
 * Adds swipe handling when a list view is attached. setAbsListView first passes the view down the
 * chain, then builds a fresh touch listener with the callback and current manager and installs it
 * on the view. The manager is kept in a field so it reaches the listener whichever setter runs
 * first.
 */
package com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvolia.androscreen.echo.echolistview.BaseAdapterDecorator;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.OnDismissCallback;

/**
 * Makes the rows swipeable: when the list view arrives it gets a
 * SwipeDismissListViewTouchListener that reports to the callback.
 */
public class SwipeDismissAdapter extends BaseAdapterDecorator {

	protected final OnDismissCallback mCallback;

	private SwipeDismissListViewTouchListener mListener;

	private DismissableManager mDismissableManager;

	public SwipeDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
		super(baseAdapter);
		mCallback = callback;
	}

	@Override
	public void setAbsListView(AbsListView listView) {
		super.setAbsListView(listView);
		// Each call replaces the listener, dropping any gesture state held by the previous one.
		mListener = new SwipeDismissListViewTouchListener(listView, mCallback);
		mListener.setDismissableManager(mDismissableManager);
		listView.setOnTouchListener(mListener);
	}

	/** May come before or after setAbsListView. */
	public void setDismissableManager(DismissableManager dismissableManager) {
		mDismissableManager = dismissableManager;
		if (mListener != null) {
			mListener.setDismissableManager(dismissableManager);
		}
	}
}
