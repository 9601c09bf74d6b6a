/*
 * Callbacks for the host of the Wi-Fi dialog: cancellation, or which list saved.
 */
package com.obvolia.androscreen.echo;

public interface WifiDialogListener {
    void onDialogCancelled();

    void onListItemsSelected(String tag);
}
