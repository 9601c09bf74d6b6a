/*
 * Shows a multi-choice list of Wi-Fi networks for either the home set or the work set, built
 * entirely from the fragment's arguments bundle, where display name i labels SSID i. Rows start
 * checked when their SSID is already saved in the app Config, and the user's toggles are tracked
 * as row indices. OK maps those indices back to SSIDs, stores them as the whole home or work set,
 * and tells the host activity which tag changed; Cancel only notifies the host. The hosting
 * activity must implement WifiDialogListener, and the application context must be App.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiDialogFragment extends DialogFragment {

    public static String HOME_TAG = "home_wifi_list";
    public static String WORK_TAG = "work_wifi_list";

    public static String ARG_TITLE = "title";
    public static String ARG_TYPE_HOME = "type";
    public static String ARG_SSIDS = "wifi_ssids";
    public static String ARG_NAMES = "wifi_display_names";
    public static String ARG_CHECKED = "wifi_checked";

    WifiDialogListener mListener;


    private String[] getNames() {
        return this.getArguments().getStringArray(ARG_NAMES);
    }

    private String[] getSSIDs() {
        return this.getArguments().getStringArray(ARG_SSIDS);
    }

    private String getTitle() {
        return this.getArguments().getString(ARG_TITLE);
    }

    /**
     * getBoolean returns false when the flag is absent, so a missing type argument means the work
     * list.
     */
    private Boolean getTypeIsHome() {
        return this.getArguments().getBoolean(ARG_TYPE_HOME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Throws ClassCastException if the hosting activity does not implement WifiDialogListener.
        mListener = (WifiDialogListener) getActivity();

        // Holds row indices, not SSIDs; pre-checked rows are seeded below so they survive an OK
        // press even if never touched.
        final List<Integer> selectedItems = new ArrayList<>();  // Where we track the selected items

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getTitle());

        final String[] wifiSSIDs = getSSIDs();
        final String[] wifiDisplayNames = getNames();
        // Sized from the SSID array, so the names array must be at least as long for the rows to
        // line up.
        boolean[] wifiChecked = new boolean[wifiSSIDs.length];

        Config config = ((App) getActivity().getApplicationContext()).getConfig();

        Set<String> savedNetworks;

        if (getTypeIsHome()) {
            savedNetworks = config.getHomeWifi();
        } else {
            savedNetworks = config.getWorkWifi();
        }

        for (int i = 0; i < wifiSSIDs.length; i++) {
            String wifiSSID = wifiSSIDs[i];
            // A null saved set leaves every row unchecked.
            wifiChecked[i] = (savedNetworks != null && savedNetworks.contains(wifiSSID));

            if (wifiChecked[i])
                selectedItems.add(i);
        }

        builder.setMultiChoiceItems(wifiDisplayNames, wifiChecked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // `which` is the row index; boxing it with Integer.valueOf makes remove()
                        // drop that value rather than the element at that position.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedItems.add(which);
                        } else if (selectedItems.contains(which)) {
                            // Else, if the item is already in the array, remove it
                            selectedItems.remove(Integer.valueOf(which));
                        }
                    }
                });

        // Set the action buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK, so save the selected SSIDs and notify the listener
                Set<String> checked = new HashSet<>();

                // Converts indices to SSIDs, e.g. selected [0, 2] gives {wifiSSIDs[0],
                // wifiSSIDs[2]}; the set also collapses any repeated index.
                for (int i : selectedItems)
                    checked.add(wifiSSIDs[i]);


                // The chosen set replaces the stored one outright, so confirming with nothing
                // checked saves an empty set.
                if (getTypeIsHome()) {
                    config.setHomeWifi(checked);
                    mListener.onListItemsSelected(HOME_TAG);
                } else {
                    config.setWorkWifi(checked);
                    mListener.onListItemsSelected(WORK_TAG);
                }

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Nothing is written to Config on cancel.
                mListener.onDialogCancelled();
            }
        });

        return builder.create();
    }

}
