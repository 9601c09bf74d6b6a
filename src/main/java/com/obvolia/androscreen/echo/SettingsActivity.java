/*
 * Runs the app's main settings screen. It builds a fixed list of setting rows and sends each tap
 * to an action: opening another screen, changing flags on the shared Config, or starting an in-app
 * purchase. Changes the lock screen must react to are posted on the event bus as ScreenBus or
 * WallpaperBus events rather than applied directly. Wallpaper choices come back through the
 * WallpaperDialogListener callbacks, while picture picks and security confirmation return through
 * onActivityResult, keyed by request code. Billing runs through a Checkout bound at construction,
 * and purchase history and purchase results set the premium flag before refreshing the list.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.microsoft.android.sdk.c.EventLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListenerAdapter;
import org.solovyev.android.checkout.Sku;

public class SettingsActivity extends FragmentActivity implements WallpaperDialogListener {

    /**
     * Request codes sort results in onActivityResult; any code not matched there is passed to the
     * checkout, so a billing flow using one of these values would be handled by the wrong branch.
     */
    private static final int CONFIRM_SECURITY_REQUEST = 0;
    private static final int SELECT_PICTURE_REQUEST = 10990;
    private static final int DEVICE_ADMIN_REQUEST = 10991;
    /**
     * Key of the string extra read in onCreate and onNewIntent, also reused to hand the prompt
     * text to SecurityActivity in confirmSecurity.
     */
    public static final String intentExtra = "EXTRA_MESSAGE";
    /**
     * The value of that extra that makes this screen start the upgrade purchase at once.
     */
    public static final String intentPurchase = "_isUpgrade_";
    /**
     * Seven days in milliseconds: 1000*3600*24*7 = 604,800,000, which still fits in an int before
     * being widened to long.
     */
    private static final long LOYALTY_THRESHOLD = 1000 * 3600 * 24 * 7;
    /**
     * Menu adapter; it is refreshed with notifyDataSetChanged after Config changes so checkbox
     * rows show the new state.
     */
    private SettingAdapter adapter;

    private Button warningButton;
    private ImageLoader imgLoader;
    private RelativeLayout zenitLayout;
    private TextView zenitAdTitle;
    private TextView zenitAdSubtitle;
    private ImageView zenitAdIcon;
    /**
     * Assigned in onCreate and used for dialogs in billing callbacks and by getInstallTimeAgo, so
     * none of those may run before onCreate.
     */
    private Context context;
    /**
     * Bound to this activity when the object is built; it is started in onCreate, stopped in
     * onDestroy, and receives unmatched activity results so purchase flows can finish.
     */
    private final ActivityCheckout checkout = Checkout.forActivity(this, App.get().getCheckout());
    private Inventory inventory;

    /**
     * Only posts a test-ad request to the lock screen over the bus; Config is left untouched.
     */
    private void addTestAd() {
        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_TEST_AD));
    }

    /**
     * Opens SecurityActivity with the confirm prompt as a request for result. Its RESULT_OK,
     * handled under CONFIRM_SECURITY_REQUEST in onActivityResult, is what turns the lock screen
     * off. A missing activity is ignored with no message.
     */
    private void confirmSecurity() {
        try {
            Intent intent = new Intent(this, SecurityActivity.class);
            intent.putExtra(intentExtra, getResources().getString(R.string.confirm_str));
            startActivityForResult(intent, CONFIRM_SECURITY_REQUEST);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Fetches the URL with a 10 s read and 15 s connect timeout and hands the body to readStream
     * only on HTTP 200; any other status logs and returns null. Every error thrown inside the try
     * closes the stream if it is open and returns null, so only a failing close() can throw the
     * declared IOException.
     */
    private SettingAdItem downloadUrl(String url) throws IOException
    {
        InputStream stream = null;
        SettingAdItem model = null;
        try {
            HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
            conn.setReadTimeout(10*1000);
            conn.setConnectTimeout(15*1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK)
            {
                stream = conn.getInputStream();
                model = readStream(stream);
            }
            else
            {
                SimpleLogger.log("Zenit response error");
            }
        }
        catch (Throwable e)
        {
            if (stream != null)
            {
                stream.close();
            }
            return null;
        }
        if (stream != null)
        {
            stream.close();
        }
        return model;
    }

    /**
     * Returns milliseconds since this package was first installed, as now minus firstInstallTime.
     * If the package lookup throws, the start time becomes now, so the result is about 0 and
     * isOldEnough stays false. Example: an install ten days ago gives 864,000,000 ms.
     */
    private long getInstallTimeAgo() {
        Time time = new Time();
        time.setToNow();
        long timeAgo = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.obvolia.androscreen.echo", 0);
            timeAgo = pInfo.firstInstallTime;
        } catch (Exception e) {
            timeAgo = time.toMillis(false);
        }
        SimpleLogger.log("installed %d %d %d", timeAgo, time.toMillis(false), time.toMillis(false) - timeAgo);
        return time.toMillis(false) - timeAgo;
    }

    /**
     * The comparison is strict: ten days (864,000,000 > 604,800,000) qualifies, exactly seven days
     * does not. The result decides which product upgradeEcho buys and whether a failed purchase
     * shows the promotion popup.
     */
    private boolean isOldEnough() {
        return getInstallTimeAgo() > LOYALTY_THRESHOLD;
    }

    /**
     * When Config says the app is not yet a device admin, it asks the system to add
     * EchoAdminReceiver and shows an explanation. Otherwise it opens the settings DeviceAdminAdd
     * screen for the same receiver. A failure to launch either one is swallowed.
     */
    private void openDeviceAdminPage() {
        if (!App.get().getConfig().isDeviceAdmin()) {
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, EchoAdminReceiver.class));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.setting_device_admin_info));
                startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, EchoAdminReceiver.class));
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    private void openGooglePlay() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.obvolia.androscreen.echo"));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_browser_error), Toast.LENGTH_SHORT).show();
        }

        EventLogger.getInstance().logEvent("google_play_click2");
    }

    /**
     * Starts the app-management screen; like the other open helpers below, it ignores a missing
     * activity without any feedback.
     */
    private void openManageApps() {
        try {
            startActivity(new Intent(this, ManageAppsActivity.class));
        } catch (ActivityNotFoundException e) {

        }
    }

    private void openMoreSetting() {
        try {
            startActivity(new Intent(this, SettingsActivity2.class));
        } catch (ActivityNotFoundException e) {

        }
    }

    private void openSnoozed() {
        try {
            startActivity(new Intent(this, SnoozeActivity.class));
        } catch (ActivityNotFoundException e) {

        }
    }

    private void openStatsActivity() {
        try {
            startActivity(new Intent(this, SettingsStatsActivity.class));
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Builds a five-item list dialog whose positions map to the listener callbacks: 0 custom
     * picture, 1 launcher wallpaper, 2 and 3 built-in wallpapers 0 and 1, 4 plain color. The order
     * of the items array must match the switch cases.
     */
    private void prepareWallpaperDialog() {
        String [] items = {
                getResources().getString(R.string.wallpaper_use_custom),
                getResources().getString(R.string.wallpaper_use_background),
                getResources().getString(R.string.wallpaper_use_default),
                getResources().getString(R.string.wallpaper_use_default_2),
                getResources().getString(R.string.wallpaper_use_color)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.setting_wallpaper))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleLogger.log("clicked %d", which);
                        switch (which) {
                            case 0:
                                onCustomWallpaperSelected();
                                break;

                            case 1:
                                onLauncherWallpaperSelected();
                                break;

                            case 2:
                                onEchoWallpaperSelected(0);
                                break;

                            case 3:
                                onEchoWallpaperSelected(1);
                                break;

                            case 4:
                                onColorWallpaperSelected();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Reads the whole body into one string and returns an ad item only when status is "ok", a
     * creatives array exists, and its first entry has image_url, a payload with title and
     * subtitle, and a beacons object. If any piece is missing it returns null. JSON errors, such
     * as a missing status or an empty creatives array failing at index 0, are caught and also give
     * null.
     */
    private SettingAdItem readStream(InputStream stream)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        SettingAdItem zenitAd = null;
        String line = null;
        String result = null;
        try
        {
            // available() only sets the starting capacity; lines are appended without their line
            // breaks.
            StringBuilder sb = new StringBuilder(stream.available());
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

            JSONObject root = new JSONObject(result);

            if (root.getString("status").equals("ok") && root.has("creatives"))
            {
                JSONArray creatives = root.optJSONArray("creatives");

                if (creatives == null)
                {
                    SimpleLogger.log("Zenit ad creatives null");
                    return null;
                }

                String clickUrl;
                String imageUrl;

                JSONObject entityData = creatives.getJSONObject(0);

                // With a null fallback, optString returns null for an absent key, so the checks
                // below can spot missing fields.
                clickUrl = entityData.optString("click_url", null);
                imageUrl = entityData.optString("image_url", null);

                JSONObject payload = entityData.optJSONObject("payload");
                if (payload == null)
                {
                    return null;
                }
                String title = payload.optString("title", null);
                String subtitle = payload.optString("subtitle", null);

                // The click URL may still be null here; only title, subtitle and image URL are
                // required.
                if (title == null || subtitle == null || imageUrl == null)
                {
                    return null;
                }

                JSONObject beaconHome = entityData.optJSONObject("beacons");
                String adLoadUrl;
                String adShowUrl;
                String adHideUrl;

                // Each beacon URL may be null, but without the beacons object the whole ad is
                // dropped.
                if (beaconHome != null)
                {
                    adLoadUrl = beaconHome.optString("AD_LOAD", null);
                    adShowUrl = beaconHome.optString("AD_SHOW", null);
                    adHideUrl = beaconHome.optString("AD_HIDE", null);
                }
                else {
                    return null;
                }

                ZenitAd ad = new ZenitAd(clickUrl, adLoadUrl, adShowUrl, adHideUrl);

                zenitAd = new SettingAdItem(2, title, subtitle, imageUrl);
            }
            else
            {
                SimpleLogger.log("Zenit status is not OK");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return zenitAd;
    }

    /**
     * Opens the notification-access settings page with no transition animation, and shows a toast
     * if the device has no such screen. The row handler shows the hint toast before calling this.
     */
    private void setPermission() {
        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens SecurityActivity with no prompt extra and no result request, unlike confirmSecurity.
     */
    private void setSecurity() {
        try {
            startActivity(new Intent(this, SecurityActivity.class));
        } catch (ActivityNotFoundException e){

        }
    }

    /**
     * Shows a warning first. On Continue it opens the system password screen and then disables the
     * keyguard through LockScreenServiceLegacy; both are skipped if that screen cannot launch. The
     * list refreshes after either outcome, and Cancel does nothing.
     */
    private void setSystemLockscreen(final Config config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.system_security_dialog_title))
                .setMessage(getResources().getString(R.string.disable_screenlock_message))
                .setPositiveButton(getResources().getString(R.string.continue_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            LockScreenServiceLegacy.disableKeyguard(config);
                        } catch (ActivityNotFoundException e) {

                        }

                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Sends the share text as plain text through any app that accepts ACTION_SEND. A toast shows
     * if none does, and the share event is logged in either case.
     */
    private void shareApp() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.setting_share_email));
            sendIntent.setType("text/plain");

            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_sms_error), Toast.LENGTH_SHORT).show();
        }

        EventLogger.getInstance().logEvent("share_echo_click");
    }

    /**
     * Shows a 2.75-second blue hint telling the user which checkbox to tick on the
     * notification-access screen. It is built on the application context, and its dismiss listener
     * clears the text.
     */
    private void showPermissionToast() {
        final SuperToast superToast
                = new SuperToast(getApplicationContext());
        superToast.setDuration(2750);
        superToast.setColor(Style.blue().color);
        superToast.setTextSize(16);
        superToast.setTextColor(Color.WHITE);
        superToast.setTypefaceStyle(Typeface.NORMAL);
        superToast.setText("Select the checkbox for Echo Lockscreen");
        superToast.setGravity(0, 0, 0);
        superToast.setAnimations(1);
        superToast.setOnDismissListener(new SuperToast.OnDismissListener() {
            @Override
            public void onDismiss(View view, Parcelable token) {
                superToast.setText("");
            }
        });
        superToast.show();
    }

    /**
     * Informational dialog reached from PurchaseListener after a failed purchase by users within
     * seven days of install; OK only writes a log line.
     */
    private void showPromotionPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.upgrade_promo_title))
                .setMessage(getResources().getString(R.string.upgrade_promo))
                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleLogger.log("positive button");
                    }
                }).show();
    }

    /**
     * Flips the lock-screen switch. Turning it on sets the flag and posts a restart. Turning it
     * off with no security setting clears the flag and posts terminate at once. With a security
     * setting it only asks for confirmation, and the flag changes later in onActivityResult.
     * Example: enabled with security set, the first tap leaves it enabled until SecurityActivity
     * returns RESULT_OK.
     */
    private void toggleUseEcho(final Config config) {
        boolean isEchoAble = !config.shouldLockScreenActivate();

        if (isEchoAble) {
            config.setLockScreenShouldActivate(true);

            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
        } else {
            if (config.getSecurity() != null) {
                confirmSecurity();
            } else {
                config.setLockScreenShouldActivate(false);
                BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_TERMINATE));
            }
        }

        // This runs right away, so while confirmation is pending the row still shows on; onResume
        // refreshes it when the user comes back.
        adapter.notifyDataSetChanged();
    }

    /**
     * Static form of the enabling branch, callable without this activity; it refreshes no adapter.
     */
    public static void turnOnEcho(final Config config) {
        config.setLockScreenShouldActivate(true);

        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
    }

    /**
     * Waits for billing to be ready and does nothing if the user is already premium. Users past
     * seven days get a dialog whose OK buys "premium_promotion"; newer users go straight to
     * "premium_no_ads". Both flows report to PurchaseListener. Exceptions raised while building
     * the dialog or starting the direct purchase are swallowed.
     */
    private void upgradeEcho(final Config config) {
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(final BillingRequests requests) {
                if (!config.hasUpgradedToPremium()) {
                    try {

                        if (isOldEnough()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getResources().getString(R.string.upgrade_eligible_title))
                                    .setMessage(getResources().getString(R.string.upgrade_eligible))
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requests.purchase(ProductTypes.IN_APP, "premium_promotion", null, checkout.createOneShotPurchaseFlow(new PurchaseListener()));
                                        }
                                    }).show();
                        } else {
                            requests.purchase(ProductTypes.IN_APP, "premium_no_ads", null, checkout.createOneShotPurchaseFlow(new PurchaseListener()));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Config config = ((App)getApplicationContext()).getConfig();

        switch (requestCode) {
            case CONFIRM_SECURITY_REQUEST:
                // Only a confirmed security check turns the lock screen off; cancelling leaves it
                // on.
                if (resultCode == RESULT_OK) {
                    config.setLockScreenShouldActivate(false);
                    BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_TERMINATE));
                }
                break;
            case SELECT_PICTURE_REQUEST:
                // data is read only after RESULT_OK. The picked URI replaces the color and system
                // wallpaper modes, and the bus event tells the lock screen to reload.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    Uri selectedImageUri = data.getData();

                    config.setWallpaperURI(selectedImageUri.toString());
                    config.setUseColorWallpaper(false);
                    config.setUseSystemWallpaper(false);

                    BusProvider.getInstance().post(new WallpaperBus());

                    Toast.makeText(this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_SHORT).show();
                }
                break;
            // Nothing is done here because openDeviceAdminPage starts its screens with
            // startActivity, not for a result.
            case DEVICE_ADMIN_REQUEST:
                break;
            default:
                // Purchase flows started by the checkout return through here; without this
                // forwarding, PurchaseListener would not receive its result.
                checkout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onColorWallpaperSelected() {
        Config config = ((App)getApplicationContext()).getConfig();

        config.setWallpaperURI(null);
        config.setUseSystemWallpaper(false);
        config.setUseColorWallpaper(true);

        Toast.makeText(this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_SHORT).show();

        BusProvider.getInstance().post(new WallpaperBus());

        // When the lock screen is off, toggleUseEcho takes its enabling branch, so choosing a
        // wallpaper also turns the lock screen on with no security prompt.
        if (!config.shouldLockScreenActivate()) {
            toggleUseEcho(config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must be set before any billing callback or dialog that uses context can run.
        context = this;

        final Config config = App.get().getConfig();
        warningButton = (Button) findViewById(R.id.warningButton);

        // Paired with billingDisconnect in onStop and onDestroy; onResume connects again.
        App.get().billingConnect();

        // Once billing is ready, it loads all in-app purchases so PurchaseHistoryListener can
        // bring the premium flag in line with the store.
        checkout.start(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.getAllPurchases(ProductTypes.IN_APP, new PurchaseHistoryListener());
            }
        });

        imgLoader = ImageLoader.getInstance();
        zenitLayout = (RelativeLayout) findViewById(R.id.zenitLayout);
        zenitAdTitle = (TextView) findViewById(R.id.zenitTitle);
        zenitAdSubtitle = (TextView) findViewById(R.id.zenitSubtitle);
        zenitAdIcon = (ImageView) findViewById(R.id.zenitIcon);

       // List order is display order only; clicks are matched by row id, not position, so
       // reordering does not change which action a row runs.
       final ArrayList<SettingItem> menuItems = new ArrayList<SettingItem>();
        menuItems.add(new SettingItem(SettingAdapter.USE_ECHO_ROW, SettingAdapter.TYPE_CHECKBOX_NOSUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.UPGRADE_ROW, SettingAdapter.TYPE_CHECKBOX));
        menuItems.add(new SettingItem(SettingAdapter.HEADER_ROW_PERSONALIZE, SettingAdapter.TYPE_SEPARATOR));
        menuItems.add(new SettingItem(SettingAdapter.STATS_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.MANAGE_APPS_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.SECURITY_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.WALLPAPER_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.REMINDER_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.MORE_ROW, SettingAdapter.TYPE_IMAGE));
        menuItems.add(new SettingItem(SettingAdapter.HEADER_ROW_SHARE, SettingAdapter.TYPE_SEPARATOR));
        menuItems.add(new SettingItem(SettingAdapter.RATE_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        menuItems.add(new SettingItem(SettingAdapter.SHARE_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));

        adapter = new SettingAdapter(this, menuItems);
        ListView menuList = (ListView) findViewById(R.id.settingListView);
        menuList.setAdapter(adapter);
        // Dispatches on the row id; ids with no case, such as the separators, do nothing.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SettingItem clickItem = adapter.getItem(position);
                switch (clickItem.id)
                {
                    case SettingAdapter.PERMISSION_ROW:
                        showPermissionToast();
                        setPermission();
                        break;

                    case SettingAdapter.USE_ECHO_ROW:
                        toggleUseEcho(config);
                        break;

                    case SettingAdapter.MORE_ROW:
                        openMoreSetting();
                        break;

                    case SettingAdapter.REMINDER_ROW:
                        openSnoozed();
                        break;

                    case SettingAdapter.RATE_ROW:
                        openGooglePlay();
                        break;

                    case SettingAdapter.SHARE_ROW:
                        shareApp();
                        break;

                    case SettingAdapter.MANAGE_APPS_ROW:
                        openManageApps();
                        break;

                    case SettingAdapter.SECURITY_ROW:
                        setSecurity();
                        break;

                    case SettingAdapter.SYSTEM_LOCKSCREEN_ROW:
                        setSystemLockscreen(config);
                        break;

                    case SettingAdapter.STATS_ROW:
                        openStatsActivity();
                        break;

                    case SettingAdapter.TEST_ROW:
                        addTestAd();
                        break;

                    case SettingAdapter.DEVICEADMIN_ROW:
                        openDeviceAdminPage();
                        break;

                    case SettingAdapter.WALLPAPER_ROW:
                        prepareWallpaperDialog();
                        break;

                    case SettingAdapter.UPGRADE_ROW:
                        upgradeEcho(config);
                        break;
                }
            }
        });

        // A launch whose extra carries the upgrade marker starts the purchase flow at once;
        // onNewIntent does the same for an instance that is already running.
        if (intentPurchase.equals(getIntent().getStringExtra(intentExtra))) {
            upgradeEcho(config);
        }
    }

    @Override
    public void onCustomWallpaperSelected() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, SELECT_PICTURE_REQUEST);

        BusProvider.getInstance().post(new WallpaperBus());

        Config config = ((App)getApplicationContext()).getConfig();
        if (!config.shouldLockScreenActivate()) {
            toggleUseEcho(config);
        }

        config.setUseSystemWallpaper(false);
        config.setUseColorWallpaper(false);
    }

    @Override
    protected void onDestroy() {
        SimpleLogger.log("on destroy");
        App.get().billingDisconnect();
        checkout.stop();
        super.onDestroy();
    }

    @Override
    public void onEchoWallpaperSelected(int which) {
        Config config = ((App)getApplicationContext()).getConfig();
        if (!config.shouldLockScreenActivate()) {
            toggleUseEcho(config);
        }

        config.setWallpaperURI(null);
        config.setUseSystemWallpaper(false);
        config.setUseColorWallpaper(false);
        config.setDefaultWallpaper(which);
        config.setDarkenBackground(true);

        BusProvider.getInstance().post(new WallpaperBus());

        Toast.makeText(this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLauncherWallpaperSelected() {
        if (WallpaperManager.getInstance(getApplicationContext()).peekFastDrawable() != null) {
            Config config = ((App)getApplicationContext()).getConfig();

            if (!config.shouldLockScreenActivate()) {
                toggleUseEcho(config);
            }

            config.setUseSystemWallpaper(true);
            config.setWallpaperURI(null);
            config.setUseColorWallpaper(false);

            BusProvider.getInstance().post(new WallpaperBus());

            Toast.makeText(this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A plain intent may carry no extras, so the bundle is checked for null before the marker
        // is read.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String message = extras.getString(intentExtra);

            if (intentPurchase.equals(message)) {
                upgradeEcho(App.get().getConfig());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SimpleLogger.log("on resume");
        App.get().billingConnect();

        if (warningButton != null) {
            if (LockScreenServiceLegacy.hasPermission) {
                warningButton.setVisibility(View.GONE);
            } else {
                warningButton.setVisibility(View.VISIBLE);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        SimpleLogger.log("on stop");
        App.get().billingDisconnect();
        super.onStop();
    }

    /**
     * View-taking form that matches an XML onClick handler. Unlike the row path, the hint toast
     * appears only after the settings screen has launched.
     */
    public void setPermission(View view) {
        try {
            final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            showPermissionToast();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When in-app billing is supported, logs each SKU's price and whether it is in the purchased
     * state; it does not change Config.
     */
    private class InventoryLoadedListener implements Inventory.Listener {
        @Override
        public void onLoaded(Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            if (product.supported) {
                // billing is supported, check purchased items
                for (Sku s : product.getSkus()) {
                    Purchase p = product.getPurchaseInState(s, Purchase.State.PURCHASED);
                    SimpleLogger.log("price %s %b", s.price, p != null);
                }
            }
        }
    }

    /**
     * Syncs the premium flag from the store's purchase history.
     */
    private class PurchaseHistoryListener extends RequestListenerAdapter<Purchases> {
        @Override
        public void onError(int response, Exception e) {
            SimpleLogger.log("purchase history error %d %s", response, e.getMessage());
            super.onError(response, e);
        }

        @Override
        public void onSuccess(Purchases purchases) {
            // The flag becomes true if any returned purchase is PURCHASED. An empty list, or one
            // with no PURCHASED entry, sets it back to false.
            SimpleLogger.log("history success %d", purchases.list.size());
            boolean upgraded = false;

            for (Purchase p : purchases.list) {
                if (p.state == Purchase.State.PURCHASED) {
                    upgraded = true;
                }
            }

            App.get().getConfig().setHasUpgradedToPremium(upgraded);

            adapter.notifyDataSetChanged();
        }
    }

    private class PurchaseListener extends RequestListenerAdapter<Purchase> {
        /**
         * Shared by success and the already-owned error; the response argument is not read.
         */
        private void onPurchased(int response) {
            App.get().getConfig().setHasUpgradedToPremium(true);

            adapter.notifyDataSetChanged();

            EventLogger.getInstance().logEvent("premium");
        }

        @Override
        public void onError(int response, Exception e) {
            SimpleLogger.log("flow error %d %s ", response, e.getMessage());

            // 7: item already owned, treat as purchased
            if (response == 7) {
                onPurchased(response);
            } else {
                super.onError(response, e);

                if (!isOldEnough()) {
                    showPromotionPopup();
                }
            }
        }

        @Override
        public void onSuccess(Purchase purchase) {
            SimpleLogger.log("flow success");
            // The -1 carries no meaning inside onPurchased.
            onPurchased(-1);
        }
    }

}
