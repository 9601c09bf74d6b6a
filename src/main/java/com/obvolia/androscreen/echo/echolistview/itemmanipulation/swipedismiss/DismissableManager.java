/*
 * Answers whether the item with this id and position may be dismissed.
 */
package com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss;

public interface DismissableManager {
    boolean isDismissable(long itemId, int position);
}
