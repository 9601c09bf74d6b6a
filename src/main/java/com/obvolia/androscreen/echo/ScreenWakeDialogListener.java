package com.obvolia.androscreen.echo;

/**
 * Receives the result of the screen-wake dialog: its tag once a choice is saved, or a cancel.
 */
public interface ScreenWakeDialogListener {
    public void onListItemsSelected(String tag);

    public void onDialogCancelled();
}
