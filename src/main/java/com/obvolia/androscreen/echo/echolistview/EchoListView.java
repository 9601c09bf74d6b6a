package com.obvolia.androscreen.echo.echolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The lock screen's notification list. Row swipes reach the SwipeOnTouchListener that
 * SwipeDismissAdapter sets as the list's touch listener.
 */
public class EchoListView extends ListView {

	public EchoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the alpha of the rows on screen; header views keep theirs. Rows bound later get their
	 * alpha from the adapter, which is told the same dim state (setShouldDimRows).
	 */
	public void setRowsAlpha(float alpha) {
		int first = getFirstVisiblePosition();
		int headers = getHeaderViewsCount();
		for (int i = 0; i < getChildCount(); i++) {
			if (first + i >= headers) {
				getChildAt(i).setAlpha(alpha);
			}
		}
	}

	/**
	 * A touch that starts below the last row is left to the parent, so the lock screen's
	 * swipe-to-unlock also works over the empty part of the list.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
