package com.obvolia.androscreen.echo.echolistview.itemmanipulation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvolia.androscreen.echo.echolistview.BaseAdapterDecorator;

/**
 * Removes rows from code: the row's height is collapsed and then the callback is told, through
 * onAnimateDismiss, to drop the item.
 */
public class AnimateDismissAdapter extends BaseAdapterDecorator {

	private static final long COLLAPSE_DURATION_MILLIS = 250;

	private final OnDismissCallback mCallback;

	public AnimateDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
		super(baseAdapter);
		mCallback = callback;
	}

	/**
	 * Position is an adapter position (headers not counted). A row that is not on screen is
	 * reported at once.
	 */
	public void animateDismiss(final int position, final Object item) {
		final AbsListView listView = getAbsListView();
		int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
		int childIndex = position + headers - listView.getFirstVisiblePosition();
		final View row = childIndex >= 0 && childIndex < listView.getChildCount() ? listView.getChildAt(childIndex) : null;

		if (row == null) {
			mCallback.onAnimateDismiss(listView, new int[] { position }, item);
			return;
		}

		collapseRow(row, COLLAPSE_DURATION_MILLIS, new Runnable() {
			@Override
			public void run() {
				mCallback.onAnimateDismiss(listView, new int[] { position }, item);
			}
		});
	}

	/**
	 * Shrinks the row's height to nothing, runs whenCollapsed, then gives the (recycled) row its
	 * own height setting back.
	 */
	public static void collapseRow(final View row, long duration, final Runnable whenCollapsed) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int originalHeight = lp.height;

		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				whenCollapsed.run();
				lp.height = originalHeight;
				row.setLayoutParams(lp);
			}
		});
		animator.start();
	}
}
