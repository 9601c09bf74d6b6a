/*
 * A touch listener that can also report whether a swipe is underway.
 */
package com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss;

import android.view.View;

public interface SwipeOnTouchListener extends View.OnTouchListener {
    boolean isSwiping();
}
