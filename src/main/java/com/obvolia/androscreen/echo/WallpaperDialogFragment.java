/*
 * Shows a single-choice dialog of wallpaper options, preselects the one that matches the current
 * Config, and on OK reports the choice to the host Activity through WallpaperDialogListener.
 * Option labels are compared with string resources both to preselect and to dispatch, so the
 * ARG_ITEMS array must hold those exact strings, and the title comes from ARG_TITLE.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

public class WallpaperDialogFragment extends DialogFragment {
    public static String TAG = "wallpaper";
    /**
     * Argument keys read by getTitle and getWallpaperOptions; the title and the option array must
     * be put under them before the dialog is created.
     */
    public static String ARG_TITLE = "title";
    public static String ARG_ITEMS = "wallpaper_options";

    WallpaperDialogListener mListener;

    private String getTitle () {

        return getArguments().getString(ARG_TITLE);

    }

    private String[] getWallpaperOptions () {

        return getArguments().getStringArray(ARG_ITEMS);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Config config = ((App)getActivity().getApplicationContext()).getConfig();
        // The host Activity must implement WallpaperDialogListener, or this cast throws
        // ClassCastException when the dialog is created.
        mListener = (WallpaperDialogListener)getActivity();
        final String[] wallpaper_options = getWallpaperOptions();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int selectedValue = 0;

        // Stops at the first option whose condition holds: custom when a wallpaper URI is stored,
        // background when the system wallpaper is in use, default when neither applies. If no
        // label matches, option 0 stays selected.
        for (int i=0; i < wallpaper_options.length; i++) {

            if (wallpaper_options[i].equals(getResources().getString(R.string.wallpaper_use_custom)) && config.getWallpaperURI() != null) {
                selectedValue = i;
                break;
            } else if (wallpaper_options[i].equals(getResources().getString(R.string.wallpaper_use_background)) && config.getUseSystemWallpaper()) {
                selectedValue = i;
                break;
            } else if (wallpaper_options[i].equals(getResources().getString(R.string.wallpaper_use_default)) && config.getWallpaperURI() == null && !config.getUseSystemWallpaper()) {
                selectedValue = i;
                break;
            }
        }

        builder.setTitle(getTitle())
            .setSingleChoiceItems(wallpaper_options, selectedValue, new DialogInterface.OnClickListener() {
                // A tap only moves the radio check; the choice is read from the list when OK is
                // pressed.
                public void onClick(DialogInterface dialog, int which) {
                }
            })

            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Notify the listener of the chosen option
                    ListView listView = ((AlertDialog) dialog).getListView();
                    // The checked row starts at selectedValue and follows the user's taps.
                    int selected_position = listView.getCheckedItemPosition();
                    String selected_value = wallpaper_options[selected_position];

                    if (selected_value.equals(getResources().getString(R.string.wallpaper_use_custom))) {
                        SimpleLogger.log("custom wallpaper");
                        mListener.onCustomWallpaperSelected();
                    } else if (selected_value.equals(getResources().getString(R.string.wallpaper_use_background))) {
                        SimpleLogger.log("launcher wallpaper");
                        mListener.onLauncherWallpaperSelected();
                    } else {
                        SimpleLogger.log("echo wallpaper");
                        mListener.onEchoWallpaperSelected(0);
                    }
                }
            })

            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

        return builder.create();
    }
}
