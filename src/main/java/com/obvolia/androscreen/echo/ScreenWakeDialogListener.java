package com.obvolia.androscreen.echo;

/**
 * Receives the result of the screen-wake dialog: a chosen preference or a cancel.
 */
public interface ScreenWakeDialogListener {
    public void onListItemsSelected(String tag);

    public void onDialogCancelled();
}
