/*
 * Callbacks for list item gestures: an animated dismiss with positions and item, a swipe bounce, a
 * swipe classify, and a swipe dismiss with its direction.
 */
package com.obvolia.androscreen.echo.echolistview.itemmanipulation;

import android.widget.AbsListView;

public interface OnDismissCallback {

    public void onAnimateDismiss(AbsListView listView, int [] positions, Object item);

    public void onSwipeBounce(int position);

    public void onSwipeClassify(int position);

    public void onSwipeDismiss(AbsListView listView, int [] positions, boolean left);

}
