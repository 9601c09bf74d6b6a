/*
 * Renders SnoozeItem rows in two view types: separators with a bold gray title, and notification
 * rows with title, content, tinted icon and, for time-based snoozes, the return time. getView
 * inflates each new row once and caches its children in a ViewHolder stored as the view's tag.
 * Because getItemViewType reports each item's type, recycled views are only reused for rows of the
 * same type.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;
import com.obvolia.androscreen.echo.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Adapter that holds snoozed notifications and their section separators.
 */
public class SnoozeAdapter extends ArrayAdapter<SnoozeItem> {
	private Context context;
    /**
     * These type values double as view-type indices for the list, so they must stay between 0 and
     * getViewTypeCount() minus one.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SEPARATOR = 1;
	
    /**
     * The context must be an Activity, because getView casts it to obtain the layout inflater.
     */
    public SnoozeAdapter(Context context, ArrayList<SnoozeItem> items) {
        super(items);
        this.context = context;
    }
    
    @Override
    public int getItemViewType(int position) {
    	return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
    	((App)context.getApplicationContext()).getConfig();
        SnoozeItem item = getItem(position);
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
        	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        	holder = new ViewHolder();
            // Separator rows only look up titleView, so their holder leaves the other fields null.
            switch (item.type) {
            case TYPE_DEFAULT:
            	convertView = inflater.inflate(R.layout.snooze_item, null);
            	holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitleView);
                holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
                holder.snoozeTimeView = (TextView) convertView.findViewById(R.id.snoozeTimeTxtView);
                break;
            case TYPE_SEPARATOR:
                convertView = inflater.inflate(R.layout.setting_item_separator, null);
            	holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                break;
            }
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets colours, text and visibility again, because a recycled view still
        // carries the previous row's state.
        if (item.type == TYPE_SEPARATOR) {
        	holder.titleView.setTextColor(context.getResources().getColor(R.color.separator_text_gray));
        	holder.titleView.setTypeface(Typeface.create("sans-serif-bold",Typeface.BOLD));
        	holder.titleView.setText(item.separatorTitle);
        } else {
        	holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
        	holder.subtitleView.setTextColor(context.getResources().getColor(R.color.gray2));

            // Home and work snoozes have no return time, so the time view is hidden; other rows
            // set it visible again, in case a recycled view had it hidden.
            if (item.entry.getBouncingType() == NotificationEntry.STATUS_TO_BOUNCE_HOME
                    || item.entry.getBouncingType() == NotificationEntry.STATUS_TO_BOUNCE_WORK) {
                //Not display bouncing time
                holder.snoozeTimeView.setVisibility(View.GONE);
            } else {
                holder.snoozeTimeView.setText(item.entry.getTimeText(context));
                holder.snoozeTimeView.setVisibility(View.VISIBLE);
            }
        	holder.titleView.setText(item.entry.title);
    		holder.subtitleView.setText(item.entry.content);
    		// The entry's own bitmap is used when present; otherwise the icon is loaded through
    		// ImageUtils from the app's resources and image id. Either way it is then tinted
    		// palette blue with MULTIPLY.
    		if (item.entry.image != null) {
                holder.imgView.setImageBitmap(item.entry.image);
            } else {
        		holder.imgView.setImageBitmap(ImageUtils.load(item.entry.getResourcesForApp(context),item.entry.getImageID(), 1, true));
            }
    		holder.imgView.setColorFilter(context.getResources().getColor(R.color.palette_blue), PorterDuff.Mode.MULTIPLY);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView imgView;
        TextView snoozeTimeView;
    }
}
