/*
 * Shows an overlay view that lets the user move a notification's app into one of six groups. show
 * reads the app's stored group from Config, builds the view and adds it to the lock-screen
 * overlay. The constructor marks the row of the current group as selected and wires each row to
 * report the chosen option. A tap elsewhere on the view reports closing, and neither path removes
 * the view here.
 */
package com.obvolia.androscreen.echo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

public class ClassifyDialog extends FrameLayout {
	
	/**
	 * Every outcome goes to the implementer, since the dialog keeps no fields of its own.
	 */
	public interface ClassifyDialogListener {
		public void onClassifyDialogClosed();
		/**
		 * groupType is the group the app had when the dialog opened and option is the row tapped,
		 * so equal values mean the current group was picked again.
		 */
		public void onClassifyOptionSelected( final NotificationEntry entry, final int groupType, final int option);		
	}
	
	/**
	 * A group value that matches none of the six GROUPING_TYPE constants used below leaves every
	 * row unselected.
	 */
	public ClassifyDialog(Context context, final ClassifyDialogListener listener, final NotificationEntry entry, final int group){
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, which the
		// findViewById calls below rely on.
		inflater.inflate(R.layout.classify_dialog, this);
		
		TextView title = (TextView) findViewById(R.id.dialogTitle);
		title.setText(getResources().getString(R.string.label_notification));
		
		RelativeLayout priority = (RelativeLayout) findViewById(R.id.classify_priority);
		// Example: with group equal to GROUPING_TYPE_PRIORITY only this row starts selected, and
		// tapping it reports option GROUPING_TYPE_PRIORITY with groupType GROUPING_TYPE_PRIORITY.
		if (group == NotificationEntryGroup.GROUPING_TYPE_PRIORITY) { priority.setSelected(true); }
		priority.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_PRIORITY);
			}
		});
		
		RelativeLayout blacklist = (RelativeLayout) findViewById(R.id.classify_blacklist);
		if (group == NotificationEntryGroup.GROUPING_TYPE_BLACKLIST) { blacklist.setSelected(true); }
		blacklist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_BLACKLIST);
			}
		});
		
		RelativeLayout social = (RelativeLayout) findViewById(R.id.classify_social);
		if (group == NotificationEntryGroup.GROUPING_TYPE_SOCIAL) { social.setSelected(true); }
		social.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_SOCIAL);
			}
		});
		
		RelativeLayout work = (RelativeLayout) findViewById(R.id.classify_work);
		if (group == NotificationEntryGroup.GROUPING_TYPE_WORK) { work.setSelected(true); }
		work.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_WORK);
			}
		});
		
		RelativeLayout media = (RelativeLayout) findViewById(R.id.classify_media);
		if (group == NotificationEntryGroup.GROUPING_TYPE_MEDIA) { media.setSelected(true); }
		media.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_MEDIA);
			}
		});
		
		RelativeLayout other = (RelativeLayout) findViewById(R.id.classify_other);
		if (group == NotificationEntryGroup.GROUPING_TYPE_OTHER) { other.setSelected(true); }
		other.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyOptionSelected(entry, group, NotificationEntryGroup.GROUPING_TYPE_OTHER);
			}
		});
		
		// Rows handle their own clicks, so only a tap on the dialog outside the rows reaches this
		// listener and reports closing.
		this.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onClassifyDialogClosed();
			}
		});
	}
	
	public static ClassifyDialog show(Context context, final ClassifyDialogListener listener, final LockScreenOverlay overlay, final NotificationEntry entry){
		// get the classify option by user and show the dialog
		App app = (App)context.getApplicationContext();
		Config config = app.getConfig();
		
		// The stored user choice for this package decides which row starts selected.
		int group = config.getUserDefinedGroup(entry.packageID);
		ClassifyDialog overlayDialog = new ClassifyDialog(context, listener, entry, group);
		// The view returned is the one added to the overlay, so a caller can later remove that
		// same instance.
		overlay.addView(overlayDialog);
		return overlayDialog;
	}
}
