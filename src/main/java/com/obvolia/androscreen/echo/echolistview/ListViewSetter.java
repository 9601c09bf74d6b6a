/*
 * Contract for handing an AbsListView to an implementing object.
 */
package com.obvolia.androscreen.echo.echolistview;

import android.widget.AbsListView;

public interface ListViewSetter {
    public void setAbsListView(AbsListView absListView);
}
