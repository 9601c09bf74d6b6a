/*
 * Builds one scrolling list of usage statistics and chooses between two layouts in onCreate. It
 * shows notification statistics when LockScreenServiceLegacy.hasPermission is set and
 * NotificationStat holds data, and phone wakeup and screen-time statistics from PhoneStat
 * otherwise. Each row is a StatItem whose type selects how StatsAdapter draws it and whose id
 * marks header, chart, action or app rows. The top button and taps on action rows lead either to
 * the system notification-listener settings or to turnOnEcho. turnOnEcho enables the lock screen
 * in Config, posts restart and transition events on the bus, and hands over to SettingsActivity.
 */
package com.obvolia.androscreen.echo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SettingsStatsActivity extends FragmentActivity {

    /**
     * Optional action button at the top of the screen; the layout may not contain it, so every use
     * checks for null first.
     */
    private Button btn;
    /**
     * Assigned at the end of onCreate, after the row click listener is installed; the listener
     * only reads it on a tap, by which time it is set.
     */
    private StatsAdapter adapter;
    /**
     * Looks the package up through the application context's PackageManager with no flags and
     * returns null when it is not installed, so callers fall back to the raw package name and a
     * default icon.
     */
    public static ApplicationInfo getAppbyPkg(Context c, String pkg) {
        final PackageManager pm = c.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
          ai = pm.getApplicationInfo(pkg, 0);
        } catch (final PackageManager.NameNotFoundException e) {
          ai = null;
        }
        return ai;
    }

    /**
     * Today's date as an unpadded month and a two-digit day, so March 5 gives "3/05".
     */
    public static String getDate() {
        return DateFormat.format("M/dd", new Date()).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Config c = ((App)getApplicationContext()).getConfig();
        ArrayList<StatItem> items = new ArrayList<StatItem>();
        btn = (Button) findViewById(R.id.btn);
        if (btn != null) {

            // Three button states: without permission it prompts for notification access, with
            // permission but the lock screen off it keeps its layout label and turns Echo on,
            // otherwise it is hidden.
            if (!LockScreenServiceLegacy.hasPermission) {
                btn.setText("Turn notifications on for more stats");
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNotificationPermission();
                    }
                });
            }
            else if (!c.shouldLockScreenActivate()) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnOnEcho();
                    }
                });
            } else {
                btn.setVisibility(View.GONE);
            }
        }
        // The notification view needs both the permission and at least one recorded stat, so a
        // freshly granted permission with no data still shows the phone view.
        if (LockScreenServiceLegacy.hasPermission && !NotificationStat.getStats().isEmpty()) {
            NotificationStat.NotificationStatResult res = NotificationStat.analyse();
            //Top header
            items.add(new StatItem(StatsAdapter.NOTIFICATION_STAT_ID, StatsAdapter.TYPE_LARGE_NUMBER, "Notifications received", "Notifications opened", null));

            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR4, "", "", null));
            items.add(new StatItem(StatsAdapter.UNLOCK_CHART_ID, StatsAdapter.TYPE_BARCHART, "Avg unlocks per hour", "", null));
            // analyse may return null; then the busiest-hour row and the per-app breakdown are
            // skipped while the chart rows are still added.
            if (res != null)
                items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Most notifications received", res.maxHour, null));
            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR2, "", "", null));
            items.add(new StatItem(StatsAdapter.NOTIFICATIONS_BY_HOUR_ID, StatsAdapter.TYPE_BARCHART, "Avg notifications received per hour", "", null));

            // Either average may be null, in which case its row is left out; Math.round gives the
            // nearest whole count, so 12.5 becomes 13.
            Float avgCount = NotificationStat.avgDailyCount();
            if (avgCount != null) {
                items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Avg # of notifications/day", ""+Math.round(avgCount), null));
            }

            Float avgOpen = NotificationStat.avgDailyOpen();
            if (avgOpen != null) {
                items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Avg # of notification opened", ""+Math.round(avgOpen), null));
            }

            if (res != null && res.apps != null && res.apps.size() > 0) {
                items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR2, "", "", null));
                items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR, "Notifications by app", "", null));
                PackageManager pm = getApplicationContext().getPackageManager();

                // Lists at most the top five entries, in the order res.apps already holds. Each
                // row's id is i + 5, so ids run from 5 to 9, clear of the action ids 3 and 4.
                for (int i = 0; i < Math.min(res.apps.size(), 5); i++) {
                    Map.Entry<String, Integer> entry = res.apps.get(i);

                    String appName = entry.getKey();
                    // Label and icon come from the package manager; an unknown package keeps its
                    // package name as the label and gets the blue bird icon.
                    ApplicationInfo info = getAppbyPkg(this,entry.getKey());
                    if (info != null) {
                        appName = (String) pm.getApplicationLabel(info);
                    }

                    Drawable icon = info != null ? info.loadIcon(pm) : getResources().getDrawable(R.drawable.ic_bird_blue);
                    // Share of all notifications as a whole percent, so 30 of a total of 120 gives
                    // 25.0 and shows "25%".
                    String s_percent = String.format("%.0f%%", entry.getValue().floatValue() / res.total * 100);
                    items.add(new StatItem(i + 5, StatsAdapter.TYPE_APP, appName, s_percent, icon));
                }
            }

            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR3, "", "", null));
        }


        else {

            // Phone view, used when the permission is missing or no notification stats exist yet.
            PhoneStat.PhoneStatResult res = PhoneStat.analyse();

            String left = "Phone wakeup";

            // The header wording follows today's counts: exactly one wakeup gives "Phone wakeup
            // *", any other count "Phone wakeup today*".
            if (PhoneStat.todayCount() == 1)
                left += " *";
            else
                left += " today*";

            String right = "Minutes spent today";
            // The right label turns singular only when today's duration divided by
            // PhoneStat.ONE_MIN equals exactly 1.
            if ((PhoneStat.todayDuration() / PhoneStat.ONE_MIN) == 1)
                right = "Minute today";
            //Top header
            items.add(new StatItem(StatsAdapter.PHONE_STAT_ID, StatsAdapter.TYPE_LARGE_NUMBER, left, right, null));

            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR4, "", "", null));
            // The line chart title carries today's date from getDate, for example "Total minutes
            // spent for 3/05".
            items.add(new StatItem(StatsAdapter.DURATION_CHART_ID, StatsAdapter.TYPE_LINECHART, "Total minutes spent for " + getDate(), "", null));
            items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "First unlock", res.firstUse, null));
            items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Busiest hour", res.busiestHour, null));
            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR2, "", "", null));
            items.add(new StatItem(StatsAdapter.UNLOCK_CHART_ID, StatsAdapter.TYPE_BARCHART, "Avg unlocks by hour", "", null));
            items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Avg session time per unlock", res.durationPerCount, null));
            items.add(new StatItem(0, StatsAdapter.TYPE_DEFAULT, "Avg session time per hour", res.avgHourlyDuration, null));

            items.add(new StatItem(0, StatsAdapter.TYPE_SEPARATOR3, "", "", null));
        }

        // List dividers are turned off; the separator items added above mark the groups instead.
        ListView lv = (ListView) findViewById(R.id.statsListView);
        lv.setDivider(null);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a_parent, View a_view, int a_position, long a_id) {
                // Ids 3 and 4 trigger actions when tapped.
                StatItem item = adapter.getItem(a_position);
                // Only the two action ids do anything; header, chart, app and plain rows fall
                // through to the default case.
                switch (item.id) {
                    case StatsAdapter.USE_ECHO_ID:
                        turnOnEcho();
                        break;
                    case StatsAdapter.GET_PERMISSION_ID:
                        getNotificationPermission();
                        break;
                    default:
                        break;
                }
            }
        });

        adapter = new StatsAdapter(this, items);
        lv.setAdapter(adapter);
    }

    /**
     * Does nothing when the permission is already held. Otherwise it opens the
     * notification-listener settings by action string with no animation and then shows the
     * guidance toast. If no activity handles that action, a short toast reports it instead.
     */
    private void getNotificationPermission() {
        if (!LockScreenServiceLegacy.hasPermission) {
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                showPermissionToast();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SettingsStatsActivity.this, getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The flag is saved in Config before the restart event is posted, and only then is the
     * settings screen launched.
     */
    private void turnOnEcho() {
        Config c = ((App)getApplicationContext()).getConfig();
        c.setLockScreenShouldActivate(true);
        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
        launchEcho();
    }

    /**
     * Posts the transition event, opens SettingsActivity and finishes this screen; if the launch
     * throws ActivityNotFoundException, this screen simply stays open.
     */
    private void launchEcho() {
        try {
            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW));
            Intent intent = new Intent(SettingsStatsActivity.this, SettingsActivity.class);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            //Do nothing
        }
    }

    /**
     * Blue SuperToast shown for 2750 ms with 16-size white text; gravity and animation are passed
     * as raw numbers.
     */
    private void showPermissionToast() {
        SuperToast permissionToast = new SuperToast(getApplicationContext());
        permissionToast.setDuration(2750);
        permissionToast.setColor(Style.blue().color);
        permissionToast.setTextSize(16);
        permissionToast.setTextColor(Color.WHITE);
        permissionToast.setTypefaceStyle(Typeface.NORMAL);
        permissionToast.setText("Select the checkbox for Echo Lockscreen");
        permissionToast.setGravity(0, 0, 0);
        permissionToast.setAnimations(1);
        permissionToast.show();

    }

    /**
     * Back always leads to SettingsActivity and closes this screen, instead of the default back
     * behaviour.
     */
    @Override
	public void onBackPressed() {
        Intent intent = new Intent(SettingsStatsActivity.this, SettingsActivity.class);
        startActivity(intent);
        finish();
	}

    /**
     * Runs after onCreate and again on return from the system settings. Once permission is held,
     * it replaces the label and listener set in onCreate so the button turns Echo on. A button
     * hidden in onCreate stays hidden.
     */
    public void onResume() {
        super.onResume();
        if (LockScreenServiceLegacy.hasPermission) {
            if (btn != null) {
                btn.setText(getResources().getString(R.string.launch_echo));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnOnEcho();
                    }
                });
            }
        }
    }
}
