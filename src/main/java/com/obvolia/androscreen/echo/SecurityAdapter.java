/*
 * Renders the security list from SecurityItem entries. A SYSTEM_ROW row uses a layout with title
 * and subtitle, and the other rows use a title-only layout. Each getView reads Config from the
 * application. While the system lock screen is on, the swipe and pattern titles turn grey and the
 * system row's subtitle reflects that state. Recycling is keyed on each item's type, with 10 types
 * reserved, so ListView passes a view back only to rows of the same type.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;

import java.util.ArrayList;

public class SecurityAdapter extends ArrayAdapter<SecurityItem> {

    /**
     * Row ids also drive the click switch in SecurityActivity, so both must use these same values.
     */
    public static final int SWIPE_ROW = 0;
    public static final int PATTERN_ROW = 1;
    public static final int SYSTEM_ROW = 2;

    /**
     * Cast to Activity in getView for its inflater, so an Activity must be passed in.
     */
    private Context context;

    public SecurityAdapter(Context context, ArrayList<SecurityItem> objects) {
        super(objects);
        this.context = context;
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        RadioButton radio;
    }

    @Override
    public int getViewTypeCount() {
        // Every item type must lie in 0–9, or ListView's recycler rejects it; SecurityActivity
        // uses 5 and 9.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View thisView, ViewGroup parent) {
        SecurityItem item = getItem(position);

        ViewHolder holder;

        Config config = ((App) context.getApplicationContext()).getConfig();

        // The layout is chosen by id but recycled by type, so each id must keep its own type.
        // System row 9 and others 5 ensure a recycled system row always has a subtitle view.
        if (thisView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new ViewHolder();
            if (item.id == SYSTEM_ROW) {
                thisView = inflater.inflate(R.layout.security_item_subtitle, null);
                holder.titleView = (TextView) thisView.findViewById(R.id.titleView);
                // Only this layout sets subtitleView; other rows leave it null, which is only safe
                // because only the SYSTEM_ROW case reads it.
                holder.subtitleView = (TextView) thisView.findViewById(R.id.subtitleView);
            } else {
                thisView = inflater.inflate(R.layout.security_item, null);
                holder.titleView = (TextView) thisView.findViewById(R.id.titleView);
            }

            thisView.setTag(holder);
        } else {
            holder = (ViewHolder) thisView.getTag();
        }

        switch (item.id) {
            case SWIPE_ROW:
                holder.titleView.setText(context.getResources().getString(R.string.setting_security_swipe));
                // Grey marks the row as inactive, matching SecurityActivity ignoring its click
                // while the system lock is on.
                if (config.isSystemLockscreenOn()) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.light_gray2));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
                }
                break;
            case PATTERN_ROW:
                holder.titleView.setText(context.getResources().getString(R.string.setting_security_pattern));
                if (config.isSystemLockscreenOn()) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.light_gray2));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
                }
                break;
            case SYSTEM_ROW:
                // Only the subtitle depends on the system lock state; the title is the same either
                // way.
                if (config.isSystemLockscreenOn()) {
                    holder.titleView.setText(context.getResources().getString(R.string.setting_security_system));
                    holder.subtitleView.setText(context.getResources().getString(R.string.setting_security_system_subtitle));
                } else {
                    holder.titleView.setText(context.getResources().getString(R.string.setting_security_system));
                    holder.subtitleView.setText(context.getResources().getString(R.string.setting_security_system_subtitle_disable));
                }
                // Colours are reset on every bind because a recycled view keeps whatever colour it
                // last had.
                holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.gray2));
                break;

        }

        return thisView;
    }
}
