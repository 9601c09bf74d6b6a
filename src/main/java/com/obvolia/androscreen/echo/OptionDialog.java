/*
 * Shows two actions for one notification entry as an overlay view inflated from the option_dialog
 * layout. The categorize button reports CLASSIFY and the reminder button reports BOUNCE, each
 * along with the entry, and a click that reaches the frame itself reports that the dialog was
 * closed. show() builds the view and adds it to the given LockScreenOverlay. The dialog never
 * removes itself.
 */
package com.obvolia.androscreen.echo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.androscreen.echo.db.NotificationEntry;

public class OptionDialog extends FrameLayout {

    /**
     * Option codes passed to onOptionDialogSelected.
     */
    public static final int BOUNCE = 0;
    public static final int CLASSIFY = 1;

    public OptionDialog(Context context, final OptionDialogListener listener, final NotificationEntry entry) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.option_dialog, this);

        findViewById(R.id.categorizeBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOptionDialogSelected(CLASSIFY, entry);
            }
        });

        findViewById(R.id.reminderBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOptionDialogSelected(BOUNCE, entry);
            }
        });

        // Handles clicks that land on the frame rather than on either button.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionDialogClosed();
            }
        });

    }


    public interface OptionDialogListener {
        void onOptionDialogSelected(int option, NotificationEntry entry);
        void onOptionDialogClosed();
    }

    /**
     * Returns the added view so the caller can remove it from the overlay later.
     */
    public static OptionDialog show(Context context, OptionDialogListener listener, LockScreenOverlay overlay, NotificationEntry entry) {

        OptionDialog optionDialog = new OptionDialog(context, listener, entry);
        overlay.addView(optionDialog);
        return optionDialog;
    }
}
