/*
 * A RelativeLayout that only adds log lines when it is attached to or detached from a window and
 * when its visibility changes. Each override then defers to the parent class, so layout and
 * drawing behave as in a plain RelativeLayout. The detach hook also reads the view's tag as a
 * NotificationListViewCustomAdapter.ItemViewHolder before logging.
 */
package com.obvolia.androscreen.echo.echolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvolia.androscreen.echo.NotificationListViewCustomAdapter;
import com.obvolia.androscreen.echo.SimpleLogger;

public class RecyclingItemLayout extends RelativeLayout {

    public RecyclingItemLayout(Context context) {
        super(context);
    }

    public RecyclingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        SimpleLogger.log("attaching");

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cast requires the tag to be null or an ItemViewHolder; any other tag type throws
        // ClassCastException here.
        NotificationListViewCustomAdapter.ItemViewHolder holder = (NotificationListViewCustomAdapter.ItemViewHolder) this.getTag();
        SimpleLogger.log("detaching");

        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        SimpleLogger.log("visibility changed");
        super.onVisibilityChanged(changedView, visibility);
    }
}
