/*
 * Binds each SettingAdItem to a row from the ads_item layout showing its title, subtitle and a
 * logo fetched through the shared Universal Image Loader instance. A row is inflated only when
 * ListView passes no view to recycle. Its child views are then cached in a ViewHolder kept as the
 * view's tag, so recycled rows skip the lookups. Each logo request caches in memory and on disk,
 * and its listener shows or hides the row's spinner as the load starts and ends.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAppsAdapter extends ArrayAdapter<SettingAdItem> {
    /**
     * getView casts this to Activity to get a layout inflater, so the adapter must be built with
     * an Activity context.
     */
    private Context context;
    /**
     * Supplied by the caller and shared by all rows; Universal Image Loader needs init to have
     * been called on it before displayImage runs.
     */
    private ImageLoader imgLoader;
    private List<Integer> has_shown;

    public RecommendedAppsAdapter(Context context,
                                  List<SettingAdItem> objects,
                                  ImageLoader imgLoader) {

        super(objects);
        this.context = context;
        this.imgLoader = imgLoader;
        has_shown = new ArrayList<Integer>();

    }

    /**
     * Holds the child views found once at inflation, so rebinding a recycled row costs no
     * findViewById calls.
     */
    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView logoView;
        ProgressBar spinnerView;
    }

    @Override
    public View getView(int position, View thisView, ViewGroup parent) {
        SettingAdItem item = getItem(position);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        final ViewHolder holder;

        if (thisView == null) {
            // Inflating with a null parent means layout attributes on the XML root are not applied
            // as parent layout params.
            thisView = inflater.inflate(R.layout.ads_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) thisView
                    .findViewById(R.id.ad_item_title);
            holder.subtitleView = (TextView) thisView
                    .findViewById(R.id.ad_item_subtitle);
            holder.logoView = (ImageView) thisView
                    .findViewById(R.id.ad_item_logo);
            holder.spinnerView = (ProgressBar) thisView
                    .findViewById(R.id.ad_item_spinner);
            thisView.setTag(holder);
        } else {
            // Any view handed back here must have been inflated by this adapter, or the tag is not
            // a ViewHolder and the cast fails.
            holder = (ViewHolder) thisView.getTag();
        }

        String logoURL = item.icon;

        // Both texts are set on every call because a recycled row still shows the previous item's
        // values.
        holder.titleView.setText(item.title);
        holder.subtitleView.setText(item.subtitle);

        DisplayImageOptions options =
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).build();
        // the spinner is shown while the logo loads
        imgLoader.displayImage(logoURL, holder.logoView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1,
                                          Bitmap arg2) {
                // INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not
                // shift when loading ends.
                holder.spinnerView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1,
                                        FailReason arg2) {
                // A failed load hides the spinner just like a successful one, so it never spins
                // forever on a bad icon address.
                holder.spinnerView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                holder.spinnerView.setVisibility(View.VISIBLE);
            }
        });


        return thisView;
    }


}
