package com.obvolia.androscreen.echo.echolistview.itemmanipulation;

import android.widget.AbsListView;

/**
 * Callbacks from swipe handling; positions are passed as arrays so one call can cover several
 * items.
 */
public interface OnDismissCallback {

    public void onAnimateDismiss(AbsListView listView, int [] pos, Object item);

    public void onSwipeBounce(int i);

    public void onSwipeClassify(int i);

    public void onSwipeDismiss(AbsListView listView, int [] pos, boolean left);

}
