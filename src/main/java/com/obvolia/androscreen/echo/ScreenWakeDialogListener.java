package com.obvolia.androscreen.echo;

/**
 * Receives the result of the screen-wake dialog: a chosen preference or a cancel.
 */
public interface ScreenWakeDialogListener {
    public void onListItemsSelected(String preference);

    public void onDialogCancelled();
}
