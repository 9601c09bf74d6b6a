/*
 * Receives an item's list position when it expands or collapses.
 */
package com.obvolia.androscreen.echo.echolistview.itemmanipulation;

public interface ExpandCollapseListener {

    public void onItemExpanded(int pos);

    public void onItemCollapsed(int pos);
}
