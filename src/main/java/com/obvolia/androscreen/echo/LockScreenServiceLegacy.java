/*
 * Runs a replacement lock screen as a notification listener. It turns off the system keyguard when
 * that keyguard is not secure, adds a full-screen LockScreenOverlay window through WindowManager,
 * and fills that overlay with posted notifications after filtering, grouping and importance
 * classification. Screen, phone, notification, wallpaper and context changes arrive as bus events
 * and broadcasts. They are routed to show, hide, restart or remove the overlay, and to dismiss,
 * bounce or retrain on entries. Every view change is posted to the main looper, while
 * screenOverlay, the static keyguard handles and hasPermission are shared between listener
 * callbacks, receivers, alarms and executor tasks. onCreate must run first, because it builds the
 * keyguard lock, app lists, classifier and executor that the other methods read.
 */
package com.obvolia.androscreen.echo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvolia.androscreen.echo.admediator.AdMediationService;
import com.obvolia.androscreen.echo.admediator.AdUnit;
import com.obvolia.androscreen.echo.admediator.IAdUnitResponseCallback;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.bus.PhoneBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;
import com.obvolia.androscreen.echo.classifiers.EchoClassifier;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.security.FingerprintUnlockManager;
import com.obvolia.androscreen.echo.utils.AdsUtil;
import com.facebook.appevents.AppEventsLogger;
import com.microsoft.android.sdk.c.EventLogger;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenServiceLegacy extends NotificationListenerService implements SensorEventListener {
    /**
     * Battery bands passed to the overlay's updateBattery. updateBattery picks them from the
     * percentage: below 33 is low, below 66 is mid, anything else is high.
     */
    public static final int BATTERY_LOW = 0;
    public static final int BATTERY_MID = 1;
    public static final int BATTERY_HIGH = 2;
    /**
     * Package name looked up in messagingList only to fill the onboarding analytics flag.
     */
    private static final String WHATS_APP = "com.whatsapp";
    /**
     * Fixed ID given to the permission-request entry, so onBind and onRebind can find and remove
     * that entry with removeEchoNotification.
     */
    private static final int NOTIFICATION_PERMISSION_ID = 999;

    /**
     * Static flag that is true while the system has this listener bound. onBind and onRebind set
     * it and onUnbind clears it. It gates getIntents, cancelNotification, the permission prompt
     * and the choice of stat toast.
     */
    public static boolean hasPermission = false;

    /**
     * getIdentifier returns 0 when the system style is not found, and 0 as windowAnimations means
     * the overlay window gets no animation.
     */
    public static final int animationID = Resources.getSystem().getIdentifier("Animation.LockScreen", "style", "android"); //default native animation
    //Tracking
    public static int SCHEDULE_STATS_ID = 3;
    /**
     * Request code for the stats alarm's PendingIntent. Because it is used with
     * FLAG_UPDATE_CURRENT, scheduling again replaces the alarm instead of adding a second one.
     */
    public static int SCHEDULE_STATS_CODE = 993;
    /**
     * Extra key that onStartCommand reads to tell which alarm (ad load, ad update or stats)
     * started the service.
     */
    public static String LAUNCH_INTENT_EXTRA = "launch_type";
    /**
     * Static so the static helpers can reach them. They stay null until createKeylock runs in
     * onCreate; before then isKeyGuardSecure returns false and disableKeyguard records the
     * keyguard as locked.
     */
    private static KeyguardManager km;
    private static KeyguardManager.KeyguardLock keylock;
    /**
     * Package lists filled once in onCreate from package manager queries. analyseEntry,
     * onNotificationPosted, onNotificationRemoved and closeBackgroundApp read them.
     */
    private List<String> alarmList;
    private List<String> cameraList;
    private List<String> communicationList;
    private List<String> messagingList;
    /**
     * Two-thread executor for delayed promotional entries. onDestroy calls shutdownNow on it,
     * which drops the tasks still pending.
     */
    private ScheduledExecutorService schedulingService;
    /**
     * Written by onSensorChanged and read 500 ms later by the delayed wake check in analyseEntry,
     * to decide whether something covers the sensor.
     */
    private boolean isClose = false;
    private Sensor mProximitySensor;
    private boolean has_proximity = false;
    /**
     * callActive stops showLockScreen from running during a ringing or off-hook call.
     * screenUnlockForCall records that the overlay was hidden for an incoming call, so the idle
     * state can show it again.
     */
    private boolean callActive = false;
    private boolean screenUnlockForCall = false;
    private ImageLoader imgLoader;
    private int adsFrequency = 12;
    /**
     * Counts posted notifications that could trigger an ad load. It is reset to 0 for premium
     * users.
     */
    private int notificationCount = 0;
    /**
     * True from the moment runAds is posted until its callback returns. While it is true, posted
     * notifications are not counted and do not start another load.
     */
    private boolean adsLoading = false;
    private LockScreenReceiver mReceiver;
    private PhoneStateListener callStateListener;
    /**
     * Action shared by the reminder alarms set in bounceNotification and by the bounceReceiver
     * filter. BOUNCE_INTENT_EXTRA carries the ContextBus trigger type.
     */
    private String BOUNCE_INTENT_ID = "com.obvolia.androscreen.echo.alarm";
    private String BOUNCE_INTENT_EXTRA = "bounce_type";
    private EchoClassifier classifier;
    private PowerManager.WakeLock wakeLock;
    protected LockScreenOverlay screenOverlay;
    protected boolean mBound = false;
    /**
     * Runs on the calling thread (onNotificationPosted or onStartCommand). It only posts runAds to
     * the main thread, and only for non-premium users whose last ad load is old enough.
     */
    Runnable adsLoadRunnable = new Runnable() {
        @Override
        public void run() {
            if (screenOverlay != null) {
                final Config config = App.get().getConfig();
                if (config.hasUpgradedToPremium()) {
                    notificationCount = 0;
                } else {
                    SimpleLogger.log("loading ads");
                    Time now = new Time();
                    now.setToNow();
                    long currentMillis = now.toMillis(false);
                    SimpleLogger.log("old user %d %d", currentMillis, config.getLastAdload());

                    // 1000*60*60*10 = 36,000,000 ms, which is 10 hours. A last load 9 hours ago
                    // does nothing, while one 11 hours ago posts runAds. adsLoading is set before
                    // the post so notifications that arrive in between do not queue a second
                    // request.
                    if (currentMillis - config.getLastAdload() >= 1000 * 60 * 60 * 10) {
                        adsLoading = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                runAds(config);
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * Started by the one-shot AD_UPDATE alarm. It asks the overlay on the main thread to refresh
     * its ad entries, and skips premium users or a missing overlay.
     */
    Runnable adsUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (screenOverlay != null) {
                Config config = App.get().getConfig();
                if (!config.hasUpgradedToPremium()) {
                    SimpleLogger.log("Updating Ads");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            screenOverlay.updateAds();
                        }
                    });
                }
            }
        }
    };
    public BroadcastReceiver bounceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 means an intent without the extra is ignored. Valid types are
            // passed straight to onContextChange instead of going through the bus.
            int bounceType = intent.getIntExtra(BOUNCE_INTENT_EXTRA, -1);
            if (bounceType >= 0) {
                SimpleLogger.log("Bounce received %d", bounceType);
                onContextChange(new ContextBus(bounceType));
            }
        }
    };
    // Battery info
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SimpleLogger.log("Battery Receiver");
            String action = intent.getAction();

            // Plugging in and unplugging both refresh the battery display. updateBattery does
            // nothing while the overlay layer is off.
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED))
                updateBattery();

            if (action.equals(Intent.ACTION_POWER_CONNECTED))
                updateBattery();
        }
    };
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The deskclock done, snooze and dismiss actions leave the overlay as it is. Any other
            // action delivered here, such as an alarm alert starting, hides the overlay so the
            // alarm app's screen can be reached.
            if (action.equals("com.android.deskclock.ALARM_DONE") || action.equals("com.android.deskclock.ALARM_SNOOZE")
                    || action.equals("com.android.deskclock.ALARM_DISMISS")) {
            } else {
                hideLockScreen();
            }
        }
    };

    /**
     * Counts every SIM state other than READY as locked, including a missing SIM. A device with no
     * SIM reports SIM_STATE_ABSENT, gets true, and the callers then leave the keyguard enabled.
     */
    private boolean isSimLocked() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        SimpleLogger.log("Sim state: " + simState);

        return simState != TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Creates the keyguard handles used by the static helpers. It disables the keyguard only when
     * the lock screen feature is on and the SIM is ready.
     */
    private void createKeylock(Context context) {
        km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keylock = km.newKeyguardLock("IN");
        Config config = ((App) getApplicationContext()).getConfig();
        if (config.shouldLockScreenActivate() && !isSimLocked()) {
            disableKeyguard(config);
        }
    }

    /**
     * Disables the keyguard only when it is not secure (no PIN, pattern or password). Otherwise it
     * records keyguardLocked as true, so the rest of the app knows the system lock will still
     * appear.
     */
    public static void disableKeyguard(Config config) {
        if (km != null && keylock != null && km.isKeyguardSecure() == false) {
            keylock.disableKeyguard();
            config.setKeyguardLocked(false);
        } else
            config.setKeyguardLocked(true);
    }

    public static boolean isKeyGuardSecure() {
        if (km != null)
            return km.isKeyguardSecure();
        return false;
    }

    /**
     * True only when the keyguard is secure and currently shown. It returns false whenever
     * createKeylock has not run yet.
     */
    public static boolean isKeyGuardSecureAndLocked() {
        if (km != null) {
            if (km.isKeyguardSecure() && km.isKeyguardLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as shouldWakeScreen, but it also returns true whenever entryType equals the
     * promotion grouping type, whether or not that category is in a wake list.
     */
    public static boolean shouldExpandGroup(Config config, int entryGroupType, Context context, int entryType) {
        Set<String> wakeList = null;
        Set<String> wakeListByLocation = null;
        wakeList = config.getWakeScreenGroups();
        wakeListByLocation = config.getWakeScreenGroupsByLocation();
        // The category is compared as the string getStringByCategory produces for it, because the
        // config stores the wake groups as sets of strings.
        String entryTypeString = NotificationEntryGroup.getStringByCategory(entryGroupType, context);

        if (wakeList.contains(entryTypeString) || wakeListByLocation.contains(entryTypeString) || entryType == NotificationEntryGroup.GROUPING_TYPE_PROMOTION) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the category's string appears in either the plain wake list or the
     * location-based wake list. analyseEntry uses this to decide whether a new notification turns
     * the screen on.
     */
    public static boolean shouldWakeScreen(Config config, int entryGroupType, Context context) {
        Set<String> wakeList = null;
        Set<String> wakeListByLocation = null;

        wakeList = config.getWakeScreenGroups();
        wakeListByLocation = config.getWakeScreenGroupsByLocation();

        String entryTypeString = NotificationEntryGroup.getStringByCategory(entryGroupType, context);

        if (wakeList.contains(entryTypeString) || wakeListByLocation.contains(entryTypeString)) {
            return true;
        }
        return false;
    }

    /**
     * Posted to the main thread because it touches the overlay view. It does nothing when no
     * overlay exists.
     */
    private void removeEchoNotification(final int notificationID) {
        if (screenOverlay != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    screenOverlay.removeEchoNotification(notificationID);
                }
            });
        }
    }

    /**
     * Builds an app-generated entry whose tap fires an ACTION_SEND with text from
     * setting_share_email, and counts it in NotificationStat. It does not display the entry; the
     * caller must pass it to showSingleNotification.
     */
    private NotificationEntry createEchoNotificationEntry(String title, String subtitle, int imageResource, boolean isImportant) {
        NotificationEntry entry = NotificationEntry.addEchoNotification(title, subtitle, imageResource);
        final PendingIntent pendingIntent;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.setting_share_email));
        sendIntent.setType("text/plain");
        // Request code 0 with FLAG_UPDATE_CURRENT means that equal intents share one PendingIntent
        // and the latest extras replace the earlier ones.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        entry.setIntent(pendingIntent);
        entry.setImportant(isImportant);
        NotificationStat.incTotalForEchoNotifications();
        return entry;
    }

    /**
     * Acts only on first run, because config.getVersion() is still below 1 until onCreate calls
     * setVersion at its end.
     */
    private void requestNotificationPermission(Config config) {
        if (config.getVersion() < 1) {

            //Create a message to end users with a task list
            if (!km.isKeyguardSecure()) {
                sendOnboardingNotification(config);
            }

            addPermissionRequestEntry();
            addTurnOffSystemEntry();
        }
    }

    private void sendOnboardingNotification(Config config) {
        NotificationEntry entry = NotificationEntry.addEchoNotification(getResources().getString(R.string.welcome_title), getResources().getString(R.string.welcome_subtitle_rightdismiss),
                R.drawable.ic_bird);
        entry.setImportant(true);
        showSingleNotification(entry, false);
        NotificationStat.incTotalForEchoNotifications();
    }

    /**
     * Shows the entry that opens notification-listener settings, but only while the listener is
     * unbound and no more often than once a day.
     */
    private void addPermissionRequestEntry() {
        if (!LockScreenServiceLegacy.hasPermission) {
            Config config = App.get().getConfig();

            Time now = new Time();
            now.setToNow();

            long currentMillis = now.toMillis(false);

            // 1000*60*60*24 = 86,400,000 ms. A prompt shown 20 hours ago blocks a new one. Because
            // onUnbind calls this method, turning the permission off brings the prompt back at
            // most daily.
            if ((currentMillis - config.getLastPermissionPrompt() > 1000 * 60 * 60 * 24)) {
                NotificationEntry entry = NotificationEntry.addEchoNotification(getResources().getString(R.string.notification_title), getResources().getString(R.string.notification_subtitle),
                        R.drawable.ic_error);
                // Overrides the entry's ID with NOTIFICATION_PERMISSION_ID so that a later bind
                // can remove exactly this entry.
                entry.notificationID = NOTIFICATION_PERMISSION_ID;
                entry.setImportant(true);
                final PendingIntent pendingIntent;
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                entry.setIntent(pendingIntent);
                showSingleNotification(entry, true);
                entry.toastText = "Select the checkbox for Echo Lockscreen";
                NotificationStat.incTotalForEchoNotifications();
                config.setLastPermissionPrompt(currentMillis);
            }
        }
    }

    /**
     * Shown only when the system keyguard is secure. Tapping it opens the system screen-lock
     * chooser through SET_NEW_PASSWORD.
     */
    private void addTurnOffSystemEntry() {
        if (km.isKeyguardSecure()) {
            NotificationEntry entry = NotificationEntry.addEchoNotification("Turn off system locker", "To avoid problems with multiple lockers, tap to turn off the system lockscreen",
                    R.drawable.ic_error);
            final PendingIntent pendingIntent;
            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            entry.setImportant(true);
            entry.setIntent(pendingIntent);
            showSingleNotification(entry, false);
            NotificationStat.incTotalForEchoNotifications();
        }
    }

    /**
     * Synchronized with hideLockScreen so that show and hide requests from the bus and from
     * receivers cannot interleave their attach and visibility steps. It returns early during a
     * call, when the layer is already on, or when there is no overlay.
     */
    private synchronized void showLockScreen() {
        if (!callActive && !LockScreenOverlay.lockscreenLayerOn && screenOverlay != null) {
            Config config = ((App) getApplicationContext()).getConfig();

            // With the system lock screen on, the status bar option is switched off in the config.
            // That also makes attachLockscreen choose the TYPE_SYSTEM_ERROR window.
            if (config.isSystemLockscreenOn()) {
                if (config.shouldShowStatusBar()) {
                    config.setShowStatusBar(false);
                }
            }

            // Fast launch keeps the view attached and only toggles its visibility. Otherwise a new
            // window is added on every show.
            if (config.shouldFastLaunch() && LockScreenOverlay.lockscreenLayerAttached) {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (screenOverlay != null) {
                            screenOverlay.updateStatusbar();
                            screenOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else {
                attachLockscreen();
            }

            // The user's own timeout must be saved before setTimeout overwrites it with the echo
            // duration. If the order were swapped, the echo duration would be saved as the system
            // duration and later restored as if it were the user's setting.
            getSystemTimeout();
            setTimeout(config.getEchoDuration());
            // The fingerprint listener is registered only while the overlay is shown;
            // hideLockScreen unregisters it.
            FingerprintUnlockManager.getInstance().registerFingerprintListener();
        }
    }

    /**
     * Saves the system screen-off timeout in seconds, and only once, because hasSystemDuration
     * stays true afterwards. For example, 30000 ms is stored as 30. When the setting is missing,
     * -1 is returned and nothing is stored.
     */
    public void getSystemTimeout() {
        Config config = ((App) getApplicationContext()).getConfig();

        if (!config.hasSystemDuration()) {
            int timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);

            SimpleLogger.log("timeout is %d", timeout);

            if (timeout > -1) {
                config.setSystemDuration(timeout / 1000);
            }
        }
    }

    /**
     * Adds screenOverlay as a full-screen system window. The config is read at attach time, so a
     * detach followed by a reattach picks up changed status bar settings.
     */
    private void attachLockscreen() {
        Config config = ((App) getApplicationContext()).getConfig();

        WindowManager.LayoutParams params;
        // The status-bar mode on API 19+ without the system lock screen uses TYPE_SYSTEM_ALERT.
        // Every other case uses TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= 19 && config.shouldShowStatusBar() && !config.isSystemLockscreenOn()) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSPARENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSPARENT);
        }

        params.windowAnimations = animationID;

        // The portrait_only resource locks the window to portrait; otherwise the window follows
        // the sensor orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Exceptions from addView, such as the view already being added, are swallowed, so a
        // failed attach leaves the overlay off screen with no signal to the caller.
        try {
            wm.addView(screenOverlay, params);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the overlay window at once and swallows any exception, for example when the view is
     * not attached.
     */
    private void detachLockscreen() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeViewImmediate(screenOverlay);
        } catch (Exception e) {
        }

        // Visibility is set back to VISIBLE after removal, because the fast-launch hide and
        // changeLaunchMode can leave the view GONE or INVISIBLE, and the next attach must show it.
        if (screenOverlay != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (screenOverlay != null) {
                        screenOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void dismissAllNotifications() {
    }

    private void listenToPhoneState() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is kept in a field so onDestroy can unregister the same instance with
        // LISTEN_NONE.
        callStateListener = new CallStateListener();
        // receive updates from the listener when the device call state changes
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * On first run for non-premium users, schedules one rating entry that opens the store page.
     * getDelay(19, 1) aims at 19:00 one day after the next 19:00. At 10:00, 19:00 today is 9 hours
     * ahead, so the delay is 9 + 24 = 33 hours, which is 19:00 tomorrow.
     */
    private void requestReviews(Config config, int currentVersion) {
        if (!config.hasUpgradedToPremium() && currentVersion < 1) {
            Long delay = getDelay(19, 1);
            schedulingService.schedule(new Runnable() {
                @Override
                public void run() {
                    NotificationEntry entry = NotificationEntry.addEchoNotification(getResources().getString(R.string.setting_rate),
                            getResources().getString(R.string.setting_rate_description), R.drawable.ic_star_white);

                    PendingIntent intent;
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.obvolia.androscreen.echo"));

                    intent = PendingIntent.getActivity(getApplicationContext(), 0, marketIntent, (PendingIntent.FLAG_UPDATE_CURRENT));
                    entry.setIntent(intent);
                    showSingleNotification(entry, true);
                    NotificationStat.incTotalForEchoNotifications();
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Schedules one invite entry two days after service creation for non-premium users. The task
     * runs on an executor thread, and showSingleNotification then posts the display step to the
     * main thread.
     */
    private void requestInvites(final Config config) {
        if (!config.hasUpgradedToPremium()) {
            schedulingService.schedule(new Runnable() {
                @Override
                public void run() {
                    NotificationEntry entry = createEchoNotificationEntry(getResources().getString(R.string.invite_title1),
                            getResources().getString(R.string.invite_subtitle1), R.drawable.ic_bird, true);
                    showSingleNotification(entry, true);
                }
            }, 2, TimeUnit.DAYS);
        }
    }

    /**
     * On first run, schedules an upgrade entry that opens SettingsActivity with the _isUpgrade_
     * message. The task checks premium status again when it fires, so users who upgrade in the
     * meantime see nothing.
     */
    private void requestUpgrade(final Config config) {
        Time now = new Time();
        now.setToNow();

        if (config.getVersion() < 1) {
            Long delay = null;

            // The octal literals 07 and 06 equal 7 and 6. From 07:00 to 01:59 the target is the
            // next 07:00. From 02:00 to 06:59 the target hour is 6 + hour; at 03:00 that gives
            // 09:00, six hours ahead.
            if (now.hour >= 07 || now.hour <= 1) {
                delay = getDelay(07, 0);
            } else {
                int hour = 06 + now.hour;
                delay = getDelay(hour, 0);
            }

            schedulingService.schedule(new Runnable() {
                @Override
                public void run() {
                    SimpleLogger.log("Run Service ");
                    if (!config.hasUpgradedToPremium()) {
                        NotificationEntry entry = NotificationEntry.addEchoNotification(getResources().getString(R.string.setting_upgrade_premium),
                                getResources().getString(R.string.setting_ads_subtitle), R.drawable.ic_bird);

                        PendingIntent intent;
                        Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        settings.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        settings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        settings.putExtra("EXTRA_MESSAGE", "_isUpgrade_");

                        intent = PendingIntent.getActivity(getApplicationContext(), 0, settings, PendingIntent.FLAG_UPDATE_CURRENT);
                        entry.setIntent(intent);
                        showSingleNotification(entry, true);
                        NotificationStat.incTotalForEchoNotifications();
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Milliseconds from now until the next Hour:00 today or tomorrow, plus daysAhead whole days,
     * never less than one minute. Seconds and milliseconds are not reset, so the target keeps the
     * current seconds.
     */
    private Long getDelay(int Hour, int daysAhead) {
        Calendar currentTime = Calendar.getInstance();
        Calendar delayedTime = Calendar.getInstance();
        delayedTime.set(Calendar.HOUR_OF_DAY, Hour);
        delayedTime.set(Calendar.MINUTE, 0);
        Long delay = delayedTime.getTimeInMillis() - currentTime.getTimeInMillis();
        // When the target has passed, one day is added. At 20:30, getDelay(19, 0) gives -1.5 h +
        // 24 h = 22.5 h, and with daysAhead 1 the result is 46.5 h.
        if (delayedTime.before(currentTime)) {
            delay += 24 * 60 * 60 * 1000;
        }
        delay += (daysAhead * 24 * 60 * 60 * 1000L);
        // A target less than a minute away, including one exactly at now, is raised to 60,000 ms.
        if (delay < 1000 * 60)
            delay = 1000 * 60L;
        return delay;
    }

    /**
     * Milliseconds since this package was first installed. When the package lookup fails,
     * installTime stays 0 and the result equals the current epoch time.
     */
    private long getInstallTimeAgo() {
        Time now = new Time();
        now.setToNow();
        long currentMillis = now.toMillis(false);
        long installTime = 0L;
        try {
            installTime = getPackageManager().getPackageInfo("com.obvolia.androscreen.echo", 0).firstInstallTime;
        } catch (Exception e) {
        }
        SimpleLogger.log("initial users %d %d %d ", installTime, currentMillis, currentMillis - installTime);
        return currentMillis - installTime;
    }

    private void showLGInstruction() {
        NotificationEntry entry = NotificationEntry.addEchoNotification(getResources().getString(R.string.knock_title),
                getResources().getString(R.string.knock_subtitle), R.drawable.ic_bird);
        entry.setImportant(true);
        showSingleNotification(entry, false);
        NotificationStat.incTotalForEchoNotifications();
    }

    /**
     * Turns the screen on for an incoming notification. The wake lock is created once and reused
     * on later calls.
     */
    private void turnPowerOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null) {
            SimpleLogger.log("creating wake lock");
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "ANDROSCREEN_WAKELOCK");
        }

        SimpleLogger.log("acquiring wakelock");

        // Acquiring a lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and releasing it at
        // once with ON_AFTER_RELEASE lets the screen stay on for the normal user-activity timeout
        // instead of being held on.
        wakeLock.acquire();
        wakeLock.release();
    }

    /**
     * Builds the overlay only when the lock screen feature is enabled and no overlay exists, then
     * fills it with stored entries and the wallpaper. After killLockScreen sets screenOverlay to
     * null, the restart event calls this again to make a new one.
     */
    private void createLockScreen() {
        if (((App) getApplicationContext()).getConfig().shouldLockScreenActivate() && screenOverlay == null) {
            screenOverlay = new LockScreenOverlay(getApplicationContext(), this);
            showNotifications(NotificationEntry.getAllEntries(getApplicationContext()));
            updateWallpaper();
        }
    }

    /**
     * Reports whether the screen is interactive. analyseEntry uses it so it only wakes a screen
     * that is off.
     */
    private boolean isPowerOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    private void trackInstall() {
        AppEventsLogger.activateApp(this, "FACEBOOK_APP_ID");
    }

    /**
     * Sends onboarding analytics and turns on fast launch and immersive mode as defaults for new
     * users. It reads messagingList, so it must run after setMessagingApps in onCreate.
     */
    private void trackNewUser(final Config config) {
        Bundle data = new Bundle();
        data.putBoolean("system_lockscreen", config.isSystemLockscreenOn());
        data.putBoolean("echo_security", config.getSecurity() != null);
        data.putString("language", Locale.getDefault().getLanguage());
        data.putBoolean("system_lockscreen", config.isSystemLockscreenOn());
        data.putBoolean("whatsapp", messagingList.contains(WHATS_APP));

        config.setFastLaunch(true);
        config.setUseImmersiveMode(true);

        ((App) getApplicationContext()).FBTrack("onboarding", data);
        EventLogger.getInstance().logEvent("onboarding", new HashMap<String, Object>() {{
            put("type", "onboarding_service_created");
            put("system_lockscreen", config.isSystemLockscreenOn() ? "true" : "false");
            put("echo_security", (config.getSecurity() != null ? "true" : "false"));
            put("language", Locale.getDefault().getLanguage());
            put("whatsapp", messagingList.contains(WHATS_APP) ? "true" : "false");
        }});
    }

    /**
     * Synchronized with showLockScreen. It acts only while the layer is on and an overlay exists,
     * then resets the overlay, restores the saved system timeout and stops fingerprint listening.
     */
    private synchronized void hideLockScreen() {
        if (LockScreenOverlay.lockscreenLayerOn && screenOverlay != null) {
            Config config = ((App) getApplicationContext()).getConfig();

            // Fast launch only hides the view and keeps the window attached, so the next
            // showLockScreen flips it back to VISIBLE instead of adding a new window.
            if (config.shouldFastLaunch()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        screenOverlay.setVisibility(View.GONE);
                    }
                });
            } else {
                detachLockscreen();
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // recover runs on the main thread after the hide step that was posted before
                    // it, because both go through the same main-looper queue in order.
                    screenOverlay.recover();
                }
            });

            // Puts back the timeout that getSystemTimeout saved, undoing the echo duration set in
            // showLockScreen.
            setTimeout(config.getSystemDuration());
            FingerprintUnlockManager.getInstance().unRegisterFingerprintListener();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when the resource does not
     * exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Packages that handle ACTION_SET_ALARM. Notifications posted or removed by these packages
     * hide the overlay.
     */
    private void setAlarmApps() {
        alarmList = new ArrayList<String>();
        Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        List<ResolveInfo> alarmApps = getPackageManager().queryIntentActivities(alarmIntent, 0);
        for (ResolveInfo info : alarmApps) {
            alarmList.add(info.activityInfo.packageName);
        }

        SimpleLogger.log("Alarm app list:" + alarmList.toString());
    }

    /**
     * Packages that handle the sms: scheme. analyseEntry forces their notifications to be
     * important.
     */
    private void setCommunicationApps() {
        communicationList = new ArrayList<String>();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        List<ResolveInfo> comApps = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : comApps) {
            communicationList.add(info.activityInfo.packageName);
        }

    }

    /**
     * Packages that handle image capture. closeBackgroundApp sends the user home when one of them
     * is on top as the overlay is shown.
     */
    private void setCameraApps() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> cameraApps = getPackageManager().queryIntentActivities(cameraIntent, 0);
        cameraList = new ArrayList<String>();

        for (ResolveInfo info : cameraApps) {
            cameraList.add(info.activityInfo.packageName);
        }
        SimpleLogger.log("Camera apps: " + cameraList.toString());
    }

    /**
     * Packages that accept plain-text ACTION_SEND. On API 21+, analyseEntry drops their
     * notifications unless the parsed result contains alerts.
     */
    private void setMessagingApps() {
        Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
        messageIntent.setType("text/plain");
        List<ResolveInfo> messageApps = getPackageManager().queryIntentActivities(messageIntent, 0);
        messagingList = new ArrayList<String>();

        for (ResolveInfo info : messageApps) {
            messagingList.add(info.activityInfo.packageName);
        }

        SimpleLogger.log("Messaging apps: " + messagingList.toString());
    }

    /**
     * Returns the package of the top activity in the most recent running task.
     */
    private String getTopActivityName() {
        return ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
    }

    /**
     * When a camera app is in front as the overlay appears, launches the home screen so the camera
     * does not stay open behind the lock screen. Any failure is ignored.
     */
    private void closeBackgroundApp() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String mCurrentPackageName = "";
        try {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0) {
                mCurrentPackageName = taskList.get(0).topActivity.getPackageName();
            }
            if (cameraList != null && cameraList.contains(mCurrentPackageName)) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(startMain);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the installed app's label, or an empty string for a null, empty or unknown package.
     */
    public String getApplicationName(String packageName) {
        String appName = "";
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0);
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            SimpleLogger.log("package name not found: %s", packageName);
        }
        return appName;
    }

    /**
     * duration is in seconds; 15 becomes 15000 ms in SCREEN_OFF_TIMEOUT. Zero or negative values
     * are ignored. On Android M+ without write-settings permission, the permission screen is
     * opened instead and the timeout stays unchanged.
     */
    public void setTimeout(int duration) {
        if (duration > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, duration * 1000);
            }
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, which returns
     * the last broadcast without subscribing. It then maps the result to a band for the overlay.
     */
    private void updateBattery() {
        if (LockScreenOverlay.lockscreenLayerOn && screenOverlay != null) {
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            try {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                if (batteryIntent != null) {
                    // Plugged in takes priority over level and sends -1 as the band. Unplugged at
                    // 20% gives low, at 50% gives mid and at 80% gives high. An unplugged level of
                    // -1 updates nothing.
                    if (isPluggedIn(batteryIntent)) {
                        updateBattery(true, -1, level);
                    } else {
                        if (level != -1) {
                            if (level < 33) {
                                updateBattery(false, BATTERY_LOW, level);
                            } else if (level < 66) {
                                updateBattery(false, BATTERY_MID, level);
                            } else {
                                updateBattery(false, BATTERY_HIGH, level);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the battery state to the overlay on the main thread. The outer updateBattery has
     * already checked that the overlay exists.
     */
    private void updateBattery(final boolean isPluggedIn, final int batteryLevel, final int batteryPercent) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                screenOverlay.updateBattery(isPluggedIn, batteryLevel, batteryPercent);
            }
        });
    }

    /**
     * Counts as plugged when the status is charging, or when the plug type is USB or AC. A null
     * intent returns false.
     */
    private boolean isPluggedIn(Intent intent) {
        boolean isPlugged = false;
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;

            if (usbCharge == false)
                usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;

            isPlugged = isCharging || usbCharge;
        }
        return isPlugged;
    }

    /**
     * Posts a request for the overlay to reload its background image; a missing overlay is checked
     * on the main thread.
     */
    private void updateWallpaper() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (screenOverlay != null)
                    screenOverlay.setBackgroundImage();
            }
        });
    }

    /**
     * Posts a toggle of the overlay's darkening filter; it is checked for null both before and
     * inside the post.
     */
    private void darkenWallpaper() {

        if (screenOverlay != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (screenOverlay != null) {
                        screenOverlay.togglefilter();
                    }
                }
            });
        }
    }

    /**
     * Opens SettingsActivity as a new launcher-style task and ignores ActivityNotFoundException.
     */
    private void openSettings() {
        try {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e1) {
        }
    }

    /**
     * With the system lock screen on, tries the secure still-image camera action, which can run
     * over the keyguard, and returns if it starts. If no activity handles it, falls back to the
     * normal still-image camera action.
     */
    private void openCamera() {
        Intent cameraIntent = null;
        if (((App) getApplicationContext()).getConfig().isSystemLockscreenOn()) {
            try {
                cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cameraIntent);
                return;
            } catch (ActivityNotFoundException e) {
                cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            }

        } else {
            cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        }

        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cameraIntent);
    }

    /**
     * Adds a test notification that opens the settings.
     */
    private void addTestNotification(String title, String packageName) {
        // Unlike the other app-generated entries, this one is not counted in NotificationStat.
        SimpleLogger.log("add test notification %s %s", title, packageName);
        NotificationEntry entry = NotificationEntry.addEchoNotification(title, packageName, R.drawable.ic_bird);
        PendingIntent intent;
        Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent = PendingIntent.getActivity(getApplicationContext(), 0, settings, PendingIntent.FLAG_UPDATE_CURRENT);

        entry.setIntent(intent);
        showSingleNotification(entry, true);
    }

    private void showPrivacyUpdateInstruction() {
        NotificationEntry entry = NotificationEntry.addEchoNotification("Echo", "We have updated our terms of use and privacy statement, click to view",
                R.drawable.ic_bird);
        final PendingIntent pendingIntent;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("http://privacy.example/terms"));

        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        entry.setIntent(pendingIntent);
        showSingleNotification(entry, false);
        NotificationStat.incTotalForEchoNotifications();
    }

    /**
     * Gives each stored entry the live content intent and key of the matching status bar
     * notification, then shows every group on the overlay and marks ready entries as shown.
     */
    private void showNotifications(final List<NotificationEntryGroup> entry_groups) {

        // Active notifications are keyed by package, tag and id. Without permission the map is
        // null, and every entry's intent is cleared.
        Map<NotificationMetaData, StatusBarNotification> intents = getIntents();

        for (NotificationEntryGroup group : entry_groups) {
            for (NotificationEntry entry : group.getEntries()) {
                NotificationMetaData metadata = new NotificationMetaData();
                metadata.name = entry.packageID;
                metadata.tag = entry.tag;
                metadata.id = entry.notificationID;

                if (intents != null) {
                    StatusBarNotification notification = intents.get(metadata);
                    PendingIntent contentIntent = notification == null ? null : notification.getNotification().contentIntent;
                    entry.setIntent(contentIntent);
                    // Notification keys exist only from API 21, so older devices keep no key, and
                    // dismissNotification cancels by package, tag and id instead.
                    if (Build.VERSION.SDK_INT >= 21) entry.setNotificationKey(notification == null ? null : notification.getKey());
                } else {
                    entry.setIntent(null);
                }
            }
        }

        // Dereferences screenOverlay without a check; createLockScreen, the only caller, assigns
        // it just before calling.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                screenOverlay.showGroupNotifications(entry_groups, false);
            }
        });

        // READY entries are marked shown right away on the calling thread, before the posted
        // display step has run.
        for (NotificationEntryGroup group : entry_groups) {
            for (NotificationEntry entry : group.getEntries()) {
                if (entry.status == NotificationEntry.STATUS_READY_TO_DISPLAY) {
                    entry.updateToShown();
                }
            }
        }
    }

    /**
     * Shows a single notification on the lock screen overlay.
     */
    private void showSingleNotification(final NotificationEntry entry, final boolean doAnimation) {
        // When there is no overlay, nothing is shown and the entry keeps its status. Otherwise the
        // entry is marked shown at once, while drawing waits for the main thread.
        if (screenOverlay != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    screenOverlay.showSingleNotification(entry, doAnimation);
                }
            });

            entry.updateToShown();
        }
    }

    /**
     * Requests one mediated ad unit, loads its image, and inserts it as a notification entry on
     * the overlay. It also advances the ad cycle counter and schedules the next ad update.
     */
    private void runAds(Config config) {
        final int adCycle = config.getAdCycle();
        final Context context = this;
        final Config conf = config;
        AdMediationService.get().getAdUnit(new IAdUnitResponseCallback() {
            @Override
            public void onSuccess(final AdUnit adUnit) {
                adsLoading = false;
                AdsUtil.setLastAdLoad();
                final int groupType;
                final boolean isImportant;

                // The adapter chooses the category the inline ad joins, and the entry is important
                // only when that category is priority. Without an adapter the ad goes to promotion
                // and is not important.
                if (screenOverlay != null && screenOverlay.adapter != null) {
                    groupType = screenOverlay.adapter.findCategoryForInlineAd();
                    isImportant = groupType == NotificationEntryGroup.CATEGORY_PRIORITY;
                } else {
                    groupType = NotificationEntryGroup.CATEGORY_PROMOTION;
                    isImportant = false;
                }

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();


                // Target size passed to the image loader's loadImage for a 50 by 50 icon.
                ImageSize targetSize = new ImageSize(50, 50);

                imgLoader.loadImage(adUnit.getImageUrl(), targetSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        // A failed image load still shows the ad, using a null bitmap and the
                        // default bird drawable.
                        NotificationEntry entry = NotificationEntry.addMediatedAdNotification(adUnit.getPackageId(), adUnit.getTitle(), adUnit.getSubtitle(), R.drawable.ic_bird, null, groupType, isImportant);
                        entry.mediatedAdUnit = adUnit;
                        showSingleNotification(entry, false);

                        if (screenOverlay != null && screenOverlay.adapter != null) {
                            // The next ad update is scheduled from the adapter's full notification
                            // list, so the timing follows what is currently shown.
                            AdsUtil.scheduleNextUpdate(context, screenOverlay.adapter.getAllNotifications());
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Scales up only when both sides are below 50. A 32x32 image becomes
                        // 50x50, while 64x40 is left unchanged.
                        if (loadedImage != null && loadedImage.getHeight() < 50 && loadedImage.getWidth() < 50) {
                            loadedImage = Bitmap.createScaledBitmap(loadedImage, 50, 50, false);
                        }

                        NotificationEntry entry = NotificationEntry.addMediatedAdNotification(adUnit.getPackageId(), adUnit.getTitle(), adUnit.getSubtitle(), R.drawable.ic_bird, loadedImage, groupType,
                                isImportant);
                        entry.mediatedAdUnit = adUnit;
                        showSingleNotification(entry, false);

                        if (screenOverlay != null && screenOverlay.adapter != null) {
                            AdsUtil.scheduleNextUpdate(context, screenOverlay.adapter.getAllNotifications());
                        }
                    }
                });

                // The cycle is logged and increased once per successful response, whether or not
                // the image loads later.
                EventLogger.getInstance().logEvent("ad_cycle", adCycle);
                conf.setAdCycle(adCycle + 1);
            }

            @Override
            public void onFailure(AdUnit adUnit, String reason) {
                adsLoading = false;
                // Clears the loading flag so later notifications can trigger another attempt.
                // Premium users also get the counter reset.
                if (conf.hasUpgradedToPremium()) {
                    notificationCount = 0;
                }
            }
        });
    }

    /**
     * Sets an inexact repeating RTC alarm that first fires 24 hours from now and then about daily.
     * It targets the legacy or the newer service class according to the legacy_service resource,
     * so the alarm starts whichever service the build uses.
     */
    private void scheduleStats() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Time now = new Time();
        now.setToNow();
        long currentMillis = now.toMillis(false);

        Class serviceClass;

        if (getResources().getBoolean(R.bool.legacy_service)) {
            serviceClass = LockScreenServiceLegacy.class;
        } else {
            serviceClass = LockScreenService.class;
        }
        Intent alarmIntent = new Intent(this, serviceClass);

        alarmIntent.putExtra(LAUNCH_INTENT_EXTRA, SCHEDULE_STATS_ID);
        am.setInexactRepeating(AlarmManager.RTC, currentMillis + 1000 * 60 * 60 * 24, 1000 * 60 * 60 * 24, PendingIntent.getService(this, SCHEDULE_STATS_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Assigns a random ad placement once, sets up the shared image loader, and schedules the ad
     * update and ad load alarms.
     */
    private void scheduleAds(Config config) {

        // A placement below 0 means none has been assigned yet. Math.random() of 0.93 gives B,
        // 0.85 gives C, 0.75 gives D, 0.65 gives E, and anything below 0.6 gives A, so A is chosen
        // 60% of the time and the others 10% each.
        if (config.getAdPlacement() < 0) {
            double placement = Math.random();
            if (placement >= 0.9) {
                config.setAdPlacement(AdsUtil.AD_PLACEMENT_B);
            } else if (placement >= 0.8 && placement < 0.9) {
                config.setAdPlacement(AdsUtil.AD_PLACEMENT_C);
            } else if (placement >= 0.7 && placement < 0.8) {
                config.setAdPlacement(AdsUtil.AD_PLACEMENT_D);
            } else if (placement >= 0.6 && placement < 0.7) {
                config.setAdPlacement(AdsUtil.AD_PLACEMENT_E);
            } else {
                config.setAdPlacement(AdsUtil.AD_PLACEMENT_A);
            }
        }

        ImageLoaderConfiguration imgLoaderconfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(10).build();

        imgLoader = ImageLoader.getInstance();

        // The image loader singleton is configured only once. Calling init() again on an initialised
        // loader is skipped.
        if (!imgLoader.isInited()) {
            imgLoader.init(imgLoaderconfig);
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Time now = new Time();
        now.setToNow();
        long currentMillis = now.toMillis(false);

        // On first run the last load time is set to now, so the 10-hour gate in adsLoadRunnable
        // holds back the first ad for 10 hours after install.
        if (config.getVersion() < 1) {
            config.setLastAdLoad(currentMillis);
        }

        Class serviceClass;

        if (getResources().getBoolean(R.bool.legacy_service)) {
            serviceClass = LockScreenServiceLegacy.class;
        } else {
            serviceClass = LockScreenService.class;
        }

        Intent adUpdateIntent = new Intent(this, serviceClass);
        adUpdateIntent.putExtra(LAUNCH_INTENT_EXTRA, AdsUtil.AD_UPDATE_ID);
        // One-shot ad update 30 seconds from now. The fixed request code with FLAG_UPDATE_CURRENT
        // replaces any pending one.
        am.set(AlarmManager.RTC, currentMillis + 1000 * 30L, PendingIntent.getService(this, AdsUtil.AD_UPDATE_CODE, adUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent adLoadIntent = new Intent(this, serviceClass);
        adLoadIntent.putExtra(LAUNCH_INTENT_EXTRA, AdsUtil.AD_LOAD_ID);
        // Hourly ad load alarm starting in one hour. Each firing runs adsLoadRunnable, whose
        // 10-hour gate decides whether an ad is actually requested.
        am.setInexactRepeating(AlarmManager.RTC, currentMillis + 1000 * 60 * 60, 1000 * 60 * 60, PendingIntent.getService(this, AdsUtil.AD_LOAD_CODE, adLoadIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Turns stored entries that wait for a context or time trigger into reminder entries and shows
     * them with animation. Unknown types do nothing.
     */
    @Subscribe
    public void onContextChange(ContextBus action) {
        switch (action.getType()) {
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERHOME:
                for (final NotificationEntry entry : NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOME)) {
                    // A title "Build" with content "done" becomes content "Build: done" under the
                    // reminder_singular title.
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    entry.important = true;
                    showSingleNotification(entry, true);
                }
                break;
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERWORK:
                for (final NotificationEntry entry : NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_WORK)) {
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    entry.important = true;
                    showSingleNotification(entry, true);
                }
                break;
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_GOTOUT:
                for (final NotificationEntry entry : NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_OUT)) {
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    entry.important = true;
                    showSingleNotification(entry, true);
                }
                break;
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_HOUR:
                for (final NotificationEntry entry : NotificationEntry.getTimeBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOUR)) {
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    entry.important = true;
                    showSingleNotification(entry, true);
                }
                break;
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_MORNING:
                // Unlike the other cases, the morning case leaves the entry's important flag
                // unchanged.
                for (final NotificationEntry entry : NotificationEntry.getTimeBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_MORNING)) {
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    showSingleNotification(entry, true);
                }
                break;
            case ContextBus.NOTIFICATION_SHOULD_TRIGGER_DAY:
                for (final NotificationEntry entry : NotificationEntry.getTimeBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_DAY)) {
                    entry.content = entry.title + ": " + entry.content;
                    entry.title = getResources().getString(R.string.reminder_singular);
                    entry.important = true;
                    showSingleNotification(entry, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Schedules the reminder alarm that fits the entry's bounce type, then trains the classifier
     * once with the user's positive weight if the entry was never classified.
     */
    private void bounceNotification(NotificationBus action) {
        // A random request code in [0, 1000000) gives each reminder its own PendingIntent. With a
        // shared code, the same action and flags 0 would return the existing PendingIntent and
        // only one alarm would stay set.
        int notificationID = new Random().nextInt(1000000);
        Intent bounceIntent = null;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        bounceIntent = new Intent(BOUNCE_INTENT_ID);
        Time now = new Time();
        now.setToNow();
        long currentMillis = now.toMillis(false);
        NotificationEntry entry = action.getEntry();

        SimpleLogger.log("event bounce type %d", entry.getBouncingType());

        // Schedule a reminder broadcast that is handled by onContextChange
        switch (entry.getBouncingType()) {
            case NotificationEntry.STATUS_TO_BOUNCE_HOUR:
                bounceIntent.putExtra(BOUNCE_INTENT_EXTRA, ContextBus.NOTIFICATION_SHOULD_TRIGGER_HOUR);
                // Hour reminder: now plus 3,600,000 ms. Home, work and out bounce types set no
                // alarm here.
                am.set(AlarmManager.RTC, currentMillis + 1000 * 60 * 60, PendingIntent.getBroadcast(this, notificationID, bounceIntent, 0));
                break;
            case NotificationEntry.STATUS_TO_BOUNCE_MORNING:
                // getDelay returns a delay, not a time. Adding it to now aims the alarm at the
                // next 08:00; at 22:00 that is 10 hours ahead.
                long bounceTime = getDelay(8, 0);
                bounceIntent.putExtra(BOUNCE_INTENT_EXTRA, ContextBus.NOTIFICATION_SHOULD_TRIGGER_MORNING);
                am.set(AlarmManager.RTC, currentMillis + bounceTime, PendingIntent.getBroadcast(this, notificationID, bounceIntent, 0));
                break;
            case NotificationEntry.STATUS_TO_BOUNCE_DAY:
                bounceIntent.putExtra(BOUNCE_INTENT_EXTRA, ContextBus.NOTIFICATION_SHOULD_TRIGGER_DAY);
                // Day reminder: now plus 86,400,000 ms, the same time tomorrow.
                am.set(AlarmManager.RTC, currentMillis + 1000 * 60 * 60 * 24, PendingIntent.getBroadcast(this, notificationID, bounceIntent, 0));
                break;
        }

        // The classified flag makes sure a bounce trains the classifier only once per entry. Later
        // dismissals then only mark the entry dismissed.
        if (!entry.isClassified()) {
            SimpleLogger.log("classifying");
            int userSaid = action.getWeight();
            classifier.updateClassifier(entry, true, userSaid);
            entry.setClassified();
        }
    }

    /**
     * Re-enables the keyguard that createKeylock or disableKeyguard turned off. The keylock must
     * already exist.
     */
    private void enableKeylock() {
        keylock.reenableKeyguard();
    }

    /**
     * Removes the overlay window when it is attached and drops the reference, so createLockScreen
     * will build a new overlay on restart.
     */
    private void killLockScreen() {
        if (screenOverlay != null) {
            SimpleLogger.log("killing lock screen");
            if (LockScreenOverlay.lockscreenLayerAttached) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                try {
                    wm.removeViewImmediate(screenOverlay);
                } catch (Exception e) {
                }
            }
            screenOverlay = null;
        }
    }

    /**
     * Key used to match stored entries to active status bar notifications by package name, tag and
     * id.
     */
    private class NotificationMetaData {
        String name;
        String tag;
        int id;

        @Override
        public boolean equals(Object o) {
            if (o instanceof NotificationMetaData) {
                NotificationMetaData nmd = (NotificationMetaData) o;
                return TextUtils.equals(name, nmd.name)
                        && TextUtils.equals(tag, nmd.tag) && id == nmd.id;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Sums the hashes of the fields that equals compares, so equal keys always get equal
            // hashes, as HashMap requires.
            int hash = 0;
            hash += name == null ? 0 : name.hashCode();
            hash += tag == null ? 0 : tag.hashCode();
            hash += id;

            return hash;
        }
    }

    // ****************** Notification Parsing ******************//
    private boolean notificationExists(NotificationParserResult result) {
        // An entry that already exists is treated as a duplicate unless the new result contains
        // alerts, in which case it is added again.
        return NotificationEntry.exists(result) && !result.containsAlerts();
    }

    /**
     * Posts removal of the overlay entry that matches the result's package, tag and notification
     * ID.
     */
    private void removeNotification(final NotificationParserResult result) {
        if (screenOverlay != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    screenOverlay.removeNotification(result.getPackageName(), result.getTagName(), result.getNotificationID());
                }
            });
        }
    }

    // *************************************//
    @Override
    public void onCreate() {
        super.onCreate();

        SimpleLogger.log("on create");

        Context context = getApplicationContext();
        Config config = App.get().getConfig();

        // The keyguard handles are created first because requestNotificationPermission and
        // onScreenChange call km directly.
        createKeylock(context);

        // Registration makes the @Subscribe methods receive bus events; onDestroy unregisters
        // them.
        BusProvider.getInstance().register(this);

        // Screen on and off, user present and connectivity broadcasts go to LockScreenReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);

        listenToPhoneState();

        // Alert actions from a range of clock apps, all handled by alarmReceiver, which hides the
        // overlay so a ringing alarm is visible.
        IntentFilter alarmFilter = new IntentFilter("com.android.deskclock.ALARM_ALERT");
        alarmFilter.addAction("com.android.alarmclock.ALARM_ALERT");
        alarmFilter.addAction("com.splunchy.android.alarmclock.ALARM_ALERT");
        alarmFilter.addAction("zte.com.cn.alarmclock.ALARM_ALERT");
        alarmFilter.addAction("com.motorola.blur.alarmclock.ALARM_ALERT");
        alarmFilter.addAction("com.mobitobi.android.gentlealarm.ALARM_INFO");
        alarmFilter.addAction("com.urbandroid.sleep.alarmclock.ALARM_ALERT");
        alarmFilter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
        alarmFilter.addAction("com.htc.android.worldclock.ALARM_ALERT");
        alarmFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
        alarmFilter.addAction("com.lge.alarm.alarmclocknew");
        alarmFilter.addAction("com.mindmeapp.alarm.ALARM_START");

        registerReceiver(alarmReceiver, alarmFilter);

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(batteryReceiver, batteryFilter);

        IntentFilter bounceFilter = new IntentFilter(BOUNCE_INTENT_ID);
        registerReceiver(bounceReceiver, bounceFilter);

        // The overlay is built before the first battery update, because updateBattery needs an
        // overlay to exist.
        createLockScreen();
        updateBattery();

        // The app lists must be filled before trackNewUser, which reads messagingList, and before
        // notifications are analysed.
        setAlarmApps();
        setCommunicationApps();
        setCameraApps();
        setMessagingApps();

        classifier = EchoClassifier.getInstance(this);
        // The executor must exist before requestReviews and requestUpgrade schedule tasks on it.
        schedulingService = Executors.newScheduledThreadPool(2);

        // The proximity sensor is only looked up here. analyseEntry registers a listener only for
        // the short check before waking the screen.
        has_proximity = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);

        if (has_proximity) {
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        requestReviews(config, config.getVersion());

        requestNotificationPermission(config);

        scheduleAds(config);
        requestUpgrade(config);
        trackInstall();

        Time now = new Time();
        now.setToNow();
        long currentMillis = now.toMillis(false);

        // First run sends onboarding analytics and records now as the last stat time. Existing
        // users who have never seen the privacy update get its entry once.
        if (config.getVersion() < 1) {
            trackNewUser(config);
            config.setlessAds(true);
            config.setLastStatShown(currentMillis);
        } else if (config.getLastPrivacyUpdate() == 0) {
            showPrivacyUpdateInstruction();
            config.setLastPrivacyUpdate(currentMillis);
        }

        // The version is saved last, so every getVersion() < 1 check earlier in onCreate still
        // sees the first-run state.
        config.setVersion();
    }

    @Override
    public void onDestroy() {

        SimpleLogger.log("destroying");
        Config config = ((App) getApplicationContext()).getConfig();

        // Restores the user's saved screen timeout in case the service stops while the echo
        // duration is in effect.
        setTimeout(config.getSystemDuration());

        unregisterReceiver(mReceiver);
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(alarmReceiver);
        unregisterReceiver(bounceReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // shutdownNow drops pending review, upgrade and invite tasks, so they are lost when the
        // service is destroyed before they run.
        schedulingService.shutdownNow();

        if (has_proximity) {
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.unregisterListener(this);
        }

        BusProvider.getInstance().unregister(this);

        EventLogger.getInstance().flush();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) {
        // Binding means the user granted notification access. The permission entry is removed, and
        // a new user is shown the walkthrough once.
        IBinder binder = super.onBind(i);
        SimpleLogger.log("on bind");

        LockScreenServiceLegacy.hasPermission = true;
        removeEchoNotification(NOTIFICATION_PERMISSION_ID);

        Config config = App.get().getConfig();

        // setNewUser(false) right after starting the walkthrough stops later binds from opening it
        // again.
        if (config.getNewUser()) {
            Intent settingsIntent = new Intent(this, com.obvolia.androscreen.echo.WalkthroughActivity.class);
            settingsIntent.setAction(Intent.ACTION_MAIN);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
            config.setNewUser(false);
        }

        EventLogger.getInstance().logEvent("notification_permission", true);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent mIntent) {
        super.onUnbind(mIntent);
        SimpleLogger.log("Unbind");
        LockScreenServiceLegacy.hasPermission = false;
        addPermissionRequestEntry();
        EventLogger.getInstance().logEvent("notification_permission", false);
        // Returning true asks the system to call onRebind, not onBind, on later binds. That is why
        // onRebind repeats the permission bookkeeping from onBind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        SimpleLogger.log("Rebind");
        removeEchoNotification(NOTIFICATION_PERMISSION_ID);
        EventLogger.getInstance().logEvent("notification_permission", true);
        LockScreenServiceLegacy.hasPermission = true;
    }

    /**
     * Filters and shows each posted notification while the lock screen feature is on, and counts
     * it toward ad loading.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Config config = ((App) getApplicationContext()).getConfig();

        if (config.shouldLockScreenActivate()) {
            // A notification from an alarm app hides the overlay instead of being shown.
            if (alarmList != null && alarmList.contains(sbn.getPackageName())) {
                hideLockScreen();
            } else {
                NotificationEntry entry = analyseEntry(sbn);

                if (entry != null) {

                    boolean adsSuppressed = false;

                    // For this fixed package list, an existing entry from the same package
                    // suppresses the ad count. onNotificationRemoved then clears the old overlay
                    // entry, so the new one replaces it.
                    if (entry.packageID.equals("com.android.email") || entry.packageID.equals("com.google.android.email") || entry.packageID.equals("com.cloudmagic.mail")
                            || entry.packageID.equals("com.fsck.k9") || entry.packageID.equals("com.android.vending") || entry.packageID.equals("com.android.calendar")
                            || entry.packageID.equals("com.google.android.apps.plus") || entry.packageID.equals("com.android.providers.downloads")
                            || entry.packageID.equals("com.android.systemui") || entry.packageID.equals("com.android.phone")

                            ) {
                        if (screenOverlay != null && screenOverlay.adapter != null) {
                            adsSuppressed = screenOverlay.adapter.getPackageCount(entry) > 0;
                        }

                        onNotificationRemoved(sbn);
                    }

                    // The same replacement applies on API 21+ to this single package.
                    if (Build.VERSION.SDK_INT >= 21 && entry.packageID.equals("com.google.android.talk")) {
                        if (screenOverlay != null && screenOverlay.adapter != null) {
                            adsSuppressed = screenOverlay.adapter.getPackageCount(entry) > 0;
                        }

                        onNotificationRemoved(sbn);
                    }

                    // The app's own notifications are neither shown nor counted.
                    if (!entry.packageID.contains("com.obvolia.androscreen.echo")) {
                        showSingleNotification(entry, true);
                        NotificationStat.incTotal(entry);
                        Time now = new Time();
                        now.setToNow();

                        // Only counted when no ad request is in flight and no replacement
                        // happened. adsLoadRunnable then runs on this callback's thread and
                        // applies its own gates.
                        if (!adsLoading && !adsSuppressed) {
                            notificationCount += 1;
                            adsLoadRunnable.run();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals from these three packages are ignored, so their entries stay on the overlay
        // after the system notification goes away.
        if (!sbn.getPackageName().equals("com.android.mms") && !sbn.getPackageName().equals("org.kman.AquaMail") && !sbn.getPackageName().equals("com.htc.android.mail")) {
            NotificationParserResult result = NotificationParser.parse(getApplicationContext(), sbn);

            // Ongoing notifications never become entries, so their removal does nothing on the
            // overlay.
            if (!result.getIsOngoing()) {
                removeNotification(result);
            }

            if (alarmList.contains(result.getPackageName())) {
                hideLockScreen();
            }
        }
    }

    /**
     * Returns a new stored entry for a notification worth showing, or null for ongoing, filtered,
     * blacklisted or duplicate ones. It also may turn the screen on.
     */
    private NotificationEntry analyseEntry(StatusBarNotification sbn) {
        NotificationParserResult result = NotificationParser.parse(getApplicationContext(), sbn);
        NotificationEntry entry = null;

        if (result.getIsOngoing()) {
            entry = null;
        } else if (Build.VERSION.SDK_INT >= 21 && !result.containsAlerts() && messagingList != null && messagingList.contains(result.getPackageName())
                ) {
            entry = null;
        } else {
            Context context = getApplicationContext();
            Config config = ((App) getApplicationContext()).getConfig();
            int entryType = config.getUserDefinedGroup(result.getPackageName());
            result.setGroupType(entryType);

            if (entryType == NotificationEntryGroup.GROUPING_TYPE_BLACKLIST) {
                entry = null;
            } else if (notificationExists(result)) {
                entry = null;
            } else {
                // AUTO lets the classifier decide importance, and PRIORITY forces it. Other group
                // types keep the parser's value, but sms apps are made important in every case.
                if (entryType == NotificationEntryGroup.GROUPING_TYPE_AUTO) {
                    result.setImportant(classifier.isImportant(result));
                } else if (entryType == NotificationEntryGroup.GROUPING_TYPE_PRIORITY) {
                    result.setImportant(true);
                }

                if (communicationList.contains(result.getPackageName())) {
                    result.setImportant(true);
                }

                entry = NotificationEntry.add(result);
                entry.setIntent(result.getIntent());

                if (Build.VERSION.SDK_INT >= 21) {
                    entry.setNotificationKey(sbn.getKey());

                    // For this package on API 21+, a notification with a nonzero id returns null
                    // after NotificationEntry.add has already run.
                    if (result.getPackageName().equals("kik.android") && sbn.getId() != 0) {
                        return null;
                    }
                }

                boolean wake = shouldWakeScreen(config, NotificationEntryGroup.getCategoryForEntry(entry), context);

                // The screen is woken only when it is off and the entry's category is in a wake
                // list.
                if (!isPowerOn() && wake) {
                    if (has_proximity) {
                        final SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                        mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

                        Handler handler = new Handler(Looper.getMainLooper());
                        // After 500 ms, the screen is woken only if the proximity sensor has not
                        // reported something close, for example a phone in a pocket. The sensor
                        // listener is then removed.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (!isClose) {
                                    turnPowerOn();
                                }

                                mSensorManager.unregisterListener(LockScreenServiceLegacy.this);
                            }
                        }, 500);
                        //wait for half a second and check back
                    } else {
                        turnPowerOn();
                    }
                }
            }
        }
        return entry;
    }

    /**
     * Alarms restart the service with a launch_type extra. AD_LOAD runs the gated ad load,
     * AD_UPDATE refreshes ads, and the stats ID and a null intent do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimpleLogger.log("on start command");

        int loadType = -1;

        if (intent != null) {
            loadType = intent.getIntExtra(LAUNCH_INTENT_EXTRA, -1);
        }

        if (loadType == AdsUtil.AD_LOAD_ID) {
            SimpleLogger.log("AD LOAD");
            adsLoadRunnable.run();
        } else if (loadType == AdsUtil.AD_UPDATE_ID) {
            SimpleLogger.log("AD UPDATE");
            adsUpdateRunnable.run();
        } else if (loadType == LockScreenServiceLegacy.SCHEDULE_STATS_ID) {
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // comes with a null intent, which loadType -1 covers.
        return START_STICKY;
    }

    /* Event Listeners*/
    @Subscribe
    public void onNotificationChange(NotificationBus action) {
        switch (action.getType()) {
            case NotificationBus.NOTIFICATION_SHOULD_BOUNCE:
                bounceNotification(action);
                break;
            case NotificationBus.NOTIFICATION_SHOULD_TRACKLOOP:
                break;
            default:
                dismissNotification(action);
                break;
        }
    }

    @Subscribe
    public void onScreenChange(ScreenBus screenEvent) {
        if (screenEvent.getAction() == ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW) {
            PhoneStat.countOff();
            if (!LockScreenOverlay.lockscreenLayerOn) {
                Config config = ((App) getApplicationContext()).getConfig();

                if (config.shouldLockScreenActivate()) {
                    // A locked system keyguard clears the app's own security setting and records
                    // the locked state. An unlocked keyguard records keyguardLocked as false.
                    if (km.isKeyguardLocked()) {
                        config.setKeyguardLocked(true);
                        config.setSecurity(null);
                    } else {
                        config.setKeyguardLocked(false);
                    }

                    // On API 21+ the keyguard is disabled again on each show, if it is not secure
                    // and the SIM is ready.
                    if (Build.VERSION.SDK_INT >= 21 && !isSimLocked()) {
                        disableKeyguard(((App) getApplicationContext()).getConfig());
                    }

                    showLockScreen();
                    closeBackgroundApp();
                }
            }

        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_HIDE) {

            hideLockScreen();

            Config config = ((App) getApplicationContext()).getConfig();

            Time now = new Time();
            now.setToNow();
            long currentMillis = now.toMillis(false);

            if (config.shouldLockScreenActivate()) {
                App.get().FBTrackWithData("stat_shown", "screen_on");
            } else {
                App.get().FBTrackWithData("stat_shown", "screen_off");
            }

            // at most one stat toast per day
            if ((currentMillis - config.getLastStatShown()) >= 1000 * 60 * 60 * 24) {
                // The toast is considered at most every 86,400,000 ms, and is shown only when the
                // lock screen feature is off. The time is recorded either way.
                config.setLastStatShown(currentMillis);
                if (!config.shouldLockScreenActivate()) {
                    // With permission, half of the toasts show notification stats and half show
                    // phone stats. Without permission only phone stats are shown.
                    if (LockScreenServiceLegacy.hasPermission && Math.random() < .5) {
                        NotificationStat.showToast(this);
                    } else {
                        PhoneStat.showToast(this);
                    }
                }
            }
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_UPDATE && LockScreenOverlay.lockscreenLayerOn) {
            // Battery refresh is handled only while the layer is on; otherwise this event falls
            // through every branch and does nothing.
            updateBattery();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_OPEN_CAMERA) {
            openCamera();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_OPEN_SEARCH) {
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_TERMINATE) {
            // Termination re-enables the system keyguard and removes the overlay completely;
            // restart reverses both.
            enableKeylock();
            killLockScreen();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_SHOULD_RESTART) {
            // Works only after a terminate has set screenOverlay to null, because createLockScreen
            // leaves an existing overlay in place.
            disableKeyguard(((App) getApplicationContext()).getConfig());
            createLockScreen();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_SHOULD_UPDATE_PARAMS) {
            if (screenOverlay != null) {
                screenOverlay.updateStatusbar();
                // The view is detached after its status bar update. The next attachLockscreen then
                // builds window parameters from the current config.
                detachLockscreen();
            }
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_SHOULD_DARKEN) {
            darkenWallpaper();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_OPEN_SETTING) {
            openSettings();
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_CHANGE_MODE_FAST) {
            changeLaunchMode(true);
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_CHANGE_MODE_SLOW) {
            changeLaunchMode(false);
        } else if (screenEvent.getAction() == ScreenBus.SCREEN_LOCK_TEST_AD) {
            addAdNotification();
        }
    }

    /**
     * Test path: posts runAds directly, skipping the premium check, the 10-hour gate and the
     * adsLoading flag.
     */
    private void addAdNotification() {
        final Config config = App.get().getConfig();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                runAds(config);
            }
        });
    }

    /**
     * Fast mode attaches the overlay ahead of time but invisible, so showLockScreen only has to
     * make it visible. Slow mode removes the window so each show adds it again.
     */
    private void changeLaunchMode(boolean showLockscreen) {
        if (showLockscreen) {
            if (!LockScreenOverlay.lockscreenLayerAttached) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (screenOverlay != null)
                            screenOverlay.setVisibility(View.INVISIBLE);
                    }
                });
                attachLockscreen();
            }
        } else {
            detachLockscreen();
        }
    }

    @Subscribe
    public void onWallpaperChange(WallpaperBus wallpaperChangeEvent) {
        updateWallpaper();
    }

    @Subscribe
    public void onCallStateChange(PhoneBus phoneEvent) {

        if (phoneEvent.getType() == PhoneBus.CALL_STATE_IDLE) {
            if (screenUnlockForCall) {
                BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW));
            }
            callActive = false;
            screenUnlockForCall = false;
        } else if (phoneEvent.getType() == PhoneBus.CALL_STATE_OFFHOOK) {
            // Off-hook only sets callActive, which makes showLockScreen ignore show requests until
            // the call is idle.
            callActive = true;
        } else if (phoneEvent.getType() == PhoneBus.CALL_STATE_RINGING) {
            callActive = true;
            if (LockScreenOverlay.lockscreenLayerOn) {
                hideLockScreen();
                screenUnlockForCall = true;
            }
        }
    }

    //Dismiss notification events
    private void dismissNotification(NotificationBus action) {
        // Cancels the system notification for a dismiss request when permission is held, then
        // updates the classifier and the entry status by request type.
        NotificationEntry entry = action.getEntry();
        if (entry != null) {
            if (action.getType() == NotificationBus.NOTIFICATION_SHOULD_DISMISS && LockScreenServiceLegacy.hasPermission) {
                // API 20 and below cancel by package, tag and id. Newer versions cancel by key,
                // and only when a key was recorded.
                if (Build.VERSION.SDK_INT <= 20) {
                    cancelNotification(entry.packageID, entry.tag, entry.notificationID);
                } else {
                    if (entry.getNotificationKey() != null) {
                        cancelNotification(entry.getNotificationKey());
                    }
                }
            }

            // Classified entries are only marked dismissed. Unclassified entries also train the
            // classifier: dismiss and decrease are negative, increase is positive, each with the
            // user's weight.
            if (entry.isClassified()) {
                if (action.getType() == NotificationBus.NOTIFICATION_SHOULD_DISMISS || action.getType() == NotificationBus.NOTIFICATION_SHOULD_DEC_CLASSIFIER || action.getType() == NotificationBus.NOTIFICATION_SHOULD_INC_CLASSIFIER) {
                    entry.updateToDismissed();
                }
            } else {
                int userSaid = action.getWeight();
                if (action.getType() == NotificationBus.NOTIFICATION_SHOULD_DISMISS || action.getType() == NotificationBus.NOTIFICATION_SHOULD_DEC_CLASSIFIER) {
                    classifier.updateClassifier(entry, false, userSaid);
                    entry.updateToDismissed();
                } else if (action.getType() == NotificationBus.NOTIFICATION_SHOULD_INC_CLASSIFIER) {
                    classifier.updateClassifier(entry, true, userSaid);
                    entry.updateToDismissed();
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading below the sensor's maximum range counts as near. Binary sensors report
            // either 0 or the maximum, so 0 sets isClose to true.
            if (event.values[0] < event.sensor.getMaximumRange()) {
                // Detected something nearby
                SimpleLogger.log("isclose true");
                isClose = true;
            } else {
                SimpleLogger.log("isclose false");
                isClose = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps package, tag and id to each active status bar notification so showNotifications can
     * restore content intents and keys. It returns null while the listener is not bound.
     */
    private Map<NotificationMetaData, StatusBarNotification> getIntents() {
        if (hasPermission) {
            Map<NotificationMetaData, StatusBarNotification> intents =
                    new HashMap<NotificationMetaData, StatusBarNotification>();

            StatusBarNotification[] sbns = getActiveNotifications();
            for (StatusBarNotification notification : sbns) {
                NotificationMetaData metadata = new NotificationMetaData();
                metadata.name = notification.getPackageName();
                metadata.tag = notification.getTag();
                metadata.id = notification.getId();
                intents.put(metadata, notification);
            }

            return intents;
        } else {
            return null;
        }
    }
}
