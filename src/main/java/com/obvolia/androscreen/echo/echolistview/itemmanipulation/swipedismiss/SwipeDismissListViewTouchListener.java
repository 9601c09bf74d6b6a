package com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obvolia.androscreen.echo.NotificationListViewCustomAdapter;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.AnimateDismissAdapter;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.OnDismissCallback;

/**
 * Horizontal row swipes on the list. A drag right past SWIPE_THRESHOLD of the width, or a fast
 * fling right, dismisses the row (onSwipeDismiss, left false). A drag left past SWIPE_THRESHOLD
 * asks for a reminder (onSwipeBounce); past LONG_SWIPE_THRESHOLD it asks for a label
 * (onSwipeClassify); both let the row spring back. Positions given to the callback are adapter
 * positions, headers not counted.
 */
public class SwipeDismissListViewTouchListener implements SwipeOnTouchListener {

	/** Share of the row width a drag must pass to count. */
	private static final float SWIPE_THRESHOLD = 1f / 3f;

	/** Share of the row width a left drag must pass to count as long. */
	private static final float LONG_SWIPE_THRESHOLD = 2f / 3f;

	/** A fling must be this many times the system's minimum fling velocity. */
	private static final int FLING_VELOCITY_FACTOR = 16;

	private final AbsListView mListView;
	private final OnDismissCallback mCallback;
	private DismissableManager mDismissableManager;

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private int mViewWidth = 1;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private boolean mDismissing;
	private VelocityTracker mVelocityTracker;
	private View mDownView;
	private int mDownPosition;
	private float mDownAlpha;
	private Drawable mDownBackground;
	private int mDownCategory;

	public SwipeDismissListViewTouchListener(AbsListView listView, OnDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * FLING_VELOCITY_FACTOR;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallback = callback;
	}

	public void setDismissableManager(DismissableManager dismissableManager) {
		mDismissableManager = dismissableManager;
	}

	@Override
	public boolean isSwiping() {
		return mSwiping;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(event);
			// The list still gets the down, for taps, long presses and scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			return onMove(event);
		case MotionEvent.ACTION_UP:
			return onUp(event);
		case MotionEvent.ACTION_CANCEL:
			if (mDownView != null && mSwiping) {
				springBack(mDownView);
			}
			resetState();
			return false;
		default:
			return false;
		}
	}

	private void onDown(MotionEvent event) {
		if (mDismissing) {
			return;
		}
		mViewWidth = mListView.getWidth();

		View row = null;
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains((int) event.getX(), (int) event.getY())) {
				row = child;
				break;
			}
		}
		if (row == null) {
			return;
		}

		int listPosition = mListView.getPositionForView(row);
		int position = listPosition - getHeaderCount();
		if (listPosition == AbsListView.INVALID_POSITION || position < 0) {
			return;
		}
		long itemId = mListView.getAdapter().getItemId(listPosition);
		if (mDismissableManager != null && !mDismissableManager.isDismissable(itemId, position)) {
			return;
		}

		mDownView = row;
		mDownPosition = position;
		mDownAlpha = row.getAlpha();
		mDownBackground = row.getBackground();
		mDownCategory = row.getTag() instanceof NotificationListViewCustomAdapter.ItemViewHolder
				? ((NotificationListViewCustomAdapter.ItemViewHolder) row.getTag()).category : -1;
		mDownX = event.getRawX();
		mDownY = event.getRawY();
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
	}

	private boolean onMove(MotionEvent event) {
		if (mVelocityTracker == null || mDownView == null) {
			return false;
		}
		mVelocityTracker.addMovement(event);
		float deltaX = event.getRawX() - mDownX;
		float deltaY = event.getRawY() - mDownY;

		if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
			mSwiping = true;
			mListView.requestDisallowInterceptTouchEvent(true);

			// Stops the list's own tap, long press and scroll handling for this gesture.
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			mListView.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}

		if (!mSwiping) {
			return false;
		}

		mDownView.setTranslationX(deltaX);
		if (deltaX > 0) {
			// Dismiss side: the row fades as it goes.
			mDownView.setAlpha(mDownAlpha * Math.max(0f, 1f - deltaX / mViewWidth));
			mDownView.setBackground(mDownBackground);
		} else if (-deltaX > mViewWidth * LONG_SWIPE_THRESHOLD) {
			mDownView.setBackground(new ColorDrawable(NotificationEntryGroup.getLongSwipeColor(mDownCategory)));
		} else if (-deltaX > mViewWidth * SWIPE_THRESHOLD) {
			mDownView.setBackground(new ColorDrawable(NotificationEntryGroup.getSwipeColorForGroup(mDownCategory)));
		} else {
			mDownView.setBackground(mDownBackground);
		}
		return true;
	}

	private boolean onUp(MotionEvent event) {
		if (mVelocityTracker == null || mDownView == null) {
			resetState();
			return false;
		}
		boolean swiped = mSwiping;

		if (mSwiping) {
			float deltaX = event.getRawX() - mDownX;
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float velocityY = Math.abs(mVelocityTracker.getYVelocity());
			boolean fling = deltaX > 0 && velocityX >= mMinFlingVelocity && velocityX <= mMaxFlingVelocity && velocityY < velocityX;

			if (deltaX > mViewWidth * SWIPE_THRESHOLD || fling) {
				dismiss(mDownView, mDownPosition, mDownAlpha, mDownBackground);
			} else {
				springBack(mDownView);
				if (-deltaX > mViewWidth * LONG_SWIPE_THRESHOLD) {
					mCallback.onSwipeClassify(mDownPosition);
				} else if (-deltaX > mViewWidth * SWIPE_THRESHOLD) {
					mCallback.onSwipeBounce(mDownPosition);
				}
			}
		}
		resetState();
		return swiped;
	}

	private void springBack(View row) {
		row.setBackground(mDownBackground);
		row.animate().translationX(0).alpha(mDownAlpha).setDuration(mAnimationTime).setListener(null);
	}

	/** Slides the row out to the right, collapses it, then reports it and restores the view. */
	private void dismiss(final View row, final int position, final float alpha, final Drawable background) {
		mDismissing = true;
		row.setBackground(background);
		row.animate().translationX(mViewWidth).alpha(0f).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				row.animate().setListener(null);
				collapse(row, position, alpha);
			}
		});
	}

	private void collapse(final View row, final int position, final float alpha) {
		AnimateDismissAdapter.collapseRow(row, mAnimationTime, new Runnable() {
			@Override
			public void run() {
				mCallback.onSwipeDismiss(mListView, new int[] { position }, false);
				// The row view is recycled, so it gets back its place and looks.
				row.setTranslationX(0);
				row.setAlpha(alpha);
				mDismissing = false;
			}
		});
	}

	private void resetState() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownView = null;
		mDownBackground = null;
		mSwiping = false;
	}

	private int getHeaderCount() {
		return mListView instanceof ListView ? ((ListView) mListView).getHeaderViewsCount() : 0;
	}
}
