/*
 * Builds a settings list and turns each row tap into a change of the shared Config, an external
 * screen, or a dialog. onCreate fills the row list in display order, and the click listener
 * switches on each row's id to pick a handler. Most toggles flip one Config flag, post a ScreenBus
 * event so the lock screen can react, and refresh the adapter. While the lock screen is not set to
 * activate, they call SettingsActivity.turnOnEcho instead. Turning the lock screen off with a
 * security set is split in two: the tap starts SecurityActivity, and onActivityResult does the
 * actual switch-off.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives callbacks from the Wi-Fi list and screen-wake dialogs through the two listener
 * interfaces it implements, and routes both through onListItemsSelected.
 */
public class SettingsActivity2 extends FragmentActivity implements ScreenWakeDialogListener, WifiDialogListener {

    /**
     * Created in onCreate and refreshed by nearly every handler after a Config change, so rows
     * redraw from the current Config values.
     */
    private SettingAdapter adapter;
    /**
     * Request code for SecurityActivity; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int CONFIRM_SECURITY_REQUEST = 0;
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Intent extra key; a value equal to DIALOG_HOME or DIALOG_WORK opens the matching Wi-Fi
     * dialog in onCreate or onNewIntent, and any other value is ignored.
     */
    public static final String intentExtra = "_isHomeDialog_";
    public static final String DIALOG_HOME = "HOME";
    public static final String DIALOG_WORK = "WORK";
    /**
     * Shown while LockScreenServiceLegacy.hasPermission is false and hidden otherwise; onResume
     * sets it on every return to the screen.
     */
    private Button warningButton;

    /**
     * Called when the lock screen is active and a security is set; the lock screen stays on until
     * SecurityActivity returns RESULT_OK to onActivityResult.
     */
    private void confirmSecurity() {
        try {

            Intent intent = new Intent(this, SecurityActivity.class);
            intent.putExtra(EXTRA_MESSAGE, getResources().getString(R.string.confirm_str));
            startActivityForResult(intent, CONFIRM_SECURITY_REQUEST);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Builds a mailto chooser whose subject is the support title, " - ", then app version,
     * manufacturer, model and Android release, separated by spaces. Any failure, including a
     * missing package entry, is dropped without a message.
     */
    private void emailSupport() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@app.example", null));
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String androidV = Build.VERSION.RELEASE;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.setting_support_email_title) +
                    " - " + version + " " + manufacturer + " " + model + " " + androidV);
            startActivity(Intent.createChooser(intent, "Send email"));
        } catch (Exception e) {

        }
    }

    /**
     * Opens the translation project page; when no app can handle the view intent, a short toast
     * reports the missing browser.
     */
    private void goToTranslate() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://translate.example/project/app"));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_browser_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts as US when any of the locale country, SIM country or network country equals "us",
     * ignoring case. The last two stay empty when there is no TelephonyManager, and any exception
     * returns false.
     */
    private boolean isUSA() {
        try {
            String locale = getResources().getConfiguration().locale.getCountry();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountry = "";
            String simCountry = "";
            if (tm != null) {
                simCountry = tm.getSimCountryIso();
                networkCountry = tm.getNetworkCountryIso();
            }
            // Logs all three country codes before the checks, so each tested value shows in the
            // log.
            SimpleLogger.log("locale %s %s %s", locale, simCountry, networkCountry);
            if (locale != null && TextUtils.equals(locale.toLowerCase(), "us"))
                return true;
            else if (simCountry != null && TextUtils.equals(simCountry.toLowerCase(), "us"))
                return true;
            else if (networkCountry != null && TextUtils.equals(networkCountry.toLowerCase(), "us"))
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Picks the screen by the stored admin flag in Config, not by asking DevicePolicyManager.
     */
    private void openDeviceAdminPage() {
        final Config config = App.get().getConfig();
        // Not yet admin: asks the system to add EchoAdminReceiver, showing the explanation string.
        if (!config.isDeviceAdmin()) {
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        new ComponentName(this, EchoAdminReceiver.class));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        getResources().getString(R.string.setting_device_admin_info));
                startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            // Already admin: targets the system Settings app's DeviceAdminAdd screen directly and
            // passes the receiver under the key string that DevicePolicyManager.EXTRA_DEVICE_ADMIN
            // holds. Failures are dropped in both branches.
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
                intent.putExtra("android.app.extra.DEVICE_ADMIN", new ComponentName(this, EchoAdminReceiver.class));
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    private void openFAQ() {
        Uri uriUrl = Uri.parse("http://app.example/post/94481431671/common-questions");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Checks for a handler first, so with no browser the tap does nothing and shows no
        // message.
        if (launchBrowser.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(launchBrowser);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    private void openSnoozed() {
        try {
            startActivity(new Intent(this, SnoozeActivity.class));
        } catch (ActivityNotFoundException e) {

        }

    }

    /**
     * Same pattern as openFAQ but for any given URL; the privacy and terms rows pass their pages
     * here.
     */
    private void openWebsite(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        if (launchBrowser.resolveActivity(getPackageManager()) != null) {
            try {
                startActivity(launchBrowser);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    /**
     * Collects saved networks and hands them to WifiDialogFragment as two parallel arrays, so
     * index i of the SSID array and of the name array is the same network.
     */
    private void prepareWifiDialog(boolean homeDialog) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        List<String> SSIDs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The result can be null, for example with Wi-Fi off; the dialog then opens with empty
        // arrays.
        List<WifiConfiguration> netList = wifiManager.getConfiguredNetworks();
        if (netList != null) {
            for (WifiConfiguration network : netList) {
                if (network.SSID != null && !network.SSID.isEmpty()) {
                    // Strips one leading and one trailing quote for display: a saved SSID of
                    // "\"Office\"" becomes Office, while the SSID array keeps the quoted form.
                    String filteredName = network.SSID.replaceAll("^\"|\"$", "");
                    SSIDs.add(network.SSID);
                    names.add(filteredName);
                }
            }
        }
        WifiDialogFragment dialogFragment = new WifiDialogFragment();
        Bundle args = new Bundle();
        // Title and the ARG_TYPE_HOME flag tell the fragment which list it edits.
        if (homeDialog) {
            args.putString(WifiDialogFragment.ARG_TITLE, getResources().getString(R.string.setting_home_wifi));
            args.putBoolean(WifiDialogFragment.ARG_TYPE_HOME, true);
        } else {
            args.putString(WifiDialogFragment.ARG_TITLE, getResources().getString(R.string.setting_work_wifi));
            args.putBoolean(WifiDialogFragment.ARG_TYPE_HOME, false);
        }

        args.putStringArray(WifiDialogFragment.ARG_SSIDS, SSIDs.toArray(new String[SSIDs.size()]));
        args.putStringArray(WifiDialogFragment.ARG_NAMES, names.toArray(new String[names.size()]));

        dialogFragment.setArguments(args);
        // The fragment tag also marks the result: onListItemsSelected matches HOME_TAG or WORK_TAG
        // to confirm the save.
        if (homeDialog)
            dialogFragment.show(getSupportFragmentManager(), WifiDialogFragment.HOME_TAG);
        else
            dialogFragment.show(getSupportFragmentManager(), WifiDialogFragment.WORK_TAG);

    }

    /**
     * Lock screen duration picker. The slider maps progress p to p + 15 seconds, so 15 is the
     * shortest choice. The slider keeps the maximum set in the layout.
     */
    private void setEchoTimeout(final Config config) {

        final int echoDuration = config.getEchoDuration();

        LayoutInflater factory = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View setDurationView = factory.inflate(R.layout.setting_duration_dialog, null);

        final TextView durationT = (TextView) setDurationView.findViewById(R.id.durationTextView);
        durationT.setText(echoDuration + "s");
        SeekBar slider = (SeekBar) setDurationView.findViewById(R.id.durationBar);
        // Offset by 15 to match the mapping: 30s puts the slider at 15. Values under 15 start it
        // at 0, and the label then shows the stored value until the slider is moved.
        slider.setProgress((echoDuration - 15 < 0) ? 0 : echoDuration - 15);

        // Single-element array so the anonymous listeners can change a value that is captured as
        // final; it starts at the stored duration, so OK without moving saves it unchanged.
        final int[] curr_duration = new int[1];
        curr_duration[0] = echoDuration;
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curr_duration[0] = progress + 15;
                durationT.setText(curr_duration[0] + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setting_echo_duration))
                .setView(setDurationView)
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saved only on OK; cancel leaves Config as it was even after the
                                // slider moved.
                                config.setEchoDuration(curr_duration[0]);
                                adapter.notifyDataSetChanged();
                                // When the lock screen is active, nothing is posted here; it reads
                                // the new duration from Config itself.
                                if (!config.shouldLockScreenActivate()) {
                                    SettingsActivity.turnOnEcho(config);
                                }
                            }
                        }
                )
                .setNegativeButton(getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .show();
    }

    private void setHomeWifi() {

        prepareWifiDialog(true);
    }

    /**
     * Explains, then on Continue opens the system screen for choosing a new lock method.
     */
    private void setSystemLockscreen(final Config config) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.system_security_dialog_title))
                .setMessage(getResources().getString(R.string.disable_screenlock_message))
                .setPositiveButton(getResources().getString(R.string.continue_str),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    // Runs only when the system screen started, because an
                                    // ActivityNotFoundException skips the rest of the try.
                                    LockScreenServiceLegacy.disableKeyguard(config);
                                } catch (ActivityNotFoundException e) {

                                }
                                // Runs even when the system screen could not be opened.
                                adapter.notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .show();
    }

    /**
     * System screen-off timeout picker, using the same p + 15 mapping as setEchoTimeout.
     */
    private void setSystemTimeout(final Config config) {

        final int systemDuration = config.getSystemDuration();

        LayoutInflater factory = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View setDurationView = factory.inflate(R.layout.setting_duration_dialog, null);

        final TextView durationT = (TextView) setDurationView.findViewById(R.id.durationTextView);
        durationT.setText(systemDuration + "s");
        SeekBar slider = (SeekBar) setDurationView.findViewById(R.id.durationBar);
        // Default range 0..285 tops out at 300s. A stored value above 300 becomes the max itself,
        // so 600 gives a top of 615s and the current value stays reachable.
        int max = 285;
        if (systemDuration > 300)
            max = systemDuration;

        slider.setMax(max);
        slider.setProgress((systemDuration - 15 < 0) ? 0 : systemDuration - 15);


        final int[] curr_duration = new int[1];
        curr_duration[0] = systemDuration;
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curr_duration[0] = progress + 15;
                durationT.setText(curr_duration[0] + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setting_duration_define))
                .setView(setDurationView)
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                config.setSystemDuration(curr_duration[0]);
                                // Writes the device timeout in milliseconds, so 45s becomes 45000,
                                // and also keeps the seconds value in Config.
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                                        curr_duration[0] * 1000);
                                if (!config.shouldLockScreenActivate()) {
                                    SettingsActivity.turnOnEcho(config);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .show();
    }

    private void setWorkWifi() {
        prepareWifiDialog(false);
    }

    /**
     * Confirmation shown before fast launch turns on; the flag is set only on OK.
     */
    private void showFastLaunchWarning(final Config config, final ViewGroup overlayView) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setting_confirm_fast_launch_title))
                .setMessage(getResources().getString(R.string.fast_launch_warning))
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                config.setFastLaunch(true);
                                // Active lock screen gets a switch-to-fast event. Otherwise
                                // turnOnEcho runs. Both conditions are read after the flag is set.
                                if (config.shouldLockScreenActivate()) {
                                    BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_CHANGE_MODE_FAST));
                                }
                                if (!config.shouldLockScreenActivate()) {
                                    SettingsActivity.turnOnEcho(config);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                )
                .show();
    }

    /**
     * Flips the darken flag and posts SCREEN_SHOULD_DARKEN so the lock screen redraws its
     * background.
     */
    private void toggleDarkenWallpaper(Config config) {
        config.setDarkenBackground(!config.shouldDarkenBackground());
        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_SHOULD_DARKEN));
        adapter.notifyDataSetChanged();
        if (!config.shouldLockScreenActivate()) {
            SettingsActivity.turnOnEcho(config);
        }
    }

    /**
     * Cancelling a dialog leaves Config and the list unchanged.
     */
    @Override
    public void onDialogCancelled() {

    }

    /**
     * Turning on only opens the warning dialog. Turning off applies at once and, while active,
     * posts the switch-to-slow event.
     */
    private void toggleFastLaunch(Config config) {
        final boolean show = !config.shouldFastLaunch();
        if (show) {
            showFastLaunchWarning(config, null);
        } else {
            config.setFastLaunch(false);
            if (config.shouldLockScreenActivate()) {
                BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_CHANGE_MODE_SLOW));
            }
        }

        // Runs for both branches right after the tap, before any answer to the warning dialog.
        if (!config.shouldLockScreenActivate()) {
            SettingsActivity.turnOnEcho(config);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips immersive mode and posts SCREEN_SHOULD_UPDATE_PARAMS so window flags are reapplied.
     */
    private void toggleImmersiveMode(Config config) {
        config.setUseImmersiveMode(!config.shouldUseImmersiveMode());
        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_SHOULD_UPDATE_PARAMS));
        adapter.notifyDataSetChanged();
        if (!config.shouldLockScreenActivate()) {
            SettingsActivity.turnOnEcho(config);
        }
    }

    /**
     * Flips search and posts a WallpaperBus event; unlike the other toggles, it never calls
     * turnOnEcho.
     */
    private void toggleSearch(Config config) {
        config.setSearchEnabled(!config.isSearchEnabled());
        BusProvider.getInstance().post(new WallpaperBus());
        adapter.notifyDataSetChanged();
    }

    /**
     * While the system lock screen is on, the tap opens the system lock-method screen instead and
     * leaves the status bar flag unchanged.
     */
    private void toggleStatusBar(Config config) {
        if (config.isSystemLockscreenOn()) {
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else {
            config.setShowStatusBar(!config.shouldShowStatusBar());
            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_SHOULD_UPDATE_PARAMS));
            adapter.notifyDataSetChanged();
        }

        if (!config.shouldLockScreenActivate()) {
            SettingsActivity.turnOnEcho(config);
        }
    }

    /**
     * Only stores the flag; no bus event is posted.
     */
    private void toggleUnlockSound(Config config) {
        config.setUnlockSound(!config.playUnlockSound());
        adapter.notifyDataSetChanged();
        if (!config.shouldLockScreenActivate()) {
            SettingsActivity.turnOnEcho(config);
        }
    }

    /**
     * Off to on always restarts the lock screen through SCREEN_LOCK_SHOULD_RESTART. On to off
     * terminates at once only when no security is set.
     */
    private void toggleUseEcho(Config config) {
        if (!config.shouldLockScreenActivate()) {
            config.setLockScreenShouldActivate(true);
            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
        } else {
            if (config.getSecurity() != null) {
                // Config stays on here; the switch-off waits for onActivityResult.
                confirmSecurity();
            } else {
                config.setLockScreenShouldActivate(false);
                BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_TERMINATE));
            }
        }
        // Refreshes in all three cases, including the deferred one, where the row still shows on.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lock screen goes off only once the security screen confirms the user.
        if (requestCode == CONFIRM_SECURITY_REQUEST && resultCode == RESULT_OK) {
            ((App) getApplicationContext()).getConfig().setLockScreenShouldActivate(false);
            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_TERMINATE));
            // Refresh after the switch-off so the row shows the new state.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same Config instance the handlers change, passed into each one from here.
        final Config config = ((App) getApplicationContext()).getConfig();
        setContentView(R.layout.activity_settings);

        // each item is (setting id, view type)
        final ArrayList<SettingItem> dataSource = new ArrayList<SettingItem>();
        warningButton = (Button) findViewById(R.id.warningButton);
        // Kept so the anonymous click listener can use the activity as a Context for its toast.
        final SettingsActivity2 self = this;
        // The order of adds is the on-screen order; separators start the display, help and privacy
        // groups.
        dataSource.add(new SettingItem(SettingAdapter.DEVICEADMIN_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE));
        // Immersive mode is offered only on devices without a hardware menu key.
        if (!ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey())
            dataSource.add(new SettingItem(SettingAdapter.IMMERSIVE_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.STATUSBAR_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.FAST_LAUNCH_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.SOUND_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE_NOSUBTITLE));
        dataSource.add(new SettingItem(SettingAdapter.DARKEN_WALLPAPER_ROW, SettingAdapter.TYPE_CHECKBOX_IMAGE_NOSUBTITLE));
        dataSource.add(new SettingItem(SettingAdapter.HEADER_ROW_DISPLAY, SettingAdapter.TYPE_SEPARATOR));
        dataSource.add(new SettingItem(SettingAdapter.ECHO_DURATION_ROW, SettingAdapter.TYPE_RIGHT_TEXT));
        dataSource.add(new SettingItem(SettingAdapter.SYSTEM_DURATION_ROW, SettingAdapter.TYPE_RIGHT_TEXT));
        dataSource.add(new SettingItem(SettingAdapter.HEADER_ROW_HELP, SettingAdapter.TYPE_SEPARATOR));
        dataSource.add(new SettingItem(SettingAdapter.SYSTEM_LOCKSCREEN_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        dataSource.add(new SettingItem(SettingAdapter.TRANSLATE_ROW, SettingAdapter.TYPE_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.FAQ_ROW, SettingAdapter.TYPE_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.HELP_ROW, SettingAdapter.TYPE_IMAGE));
        dataSource.add(new SettingItem(SettingAdapter.HEADER_ROW_PRIVACY, SettingAdapter.TYPE_SEPARATOR));
        dataSource.add(new SettingItem(SettingAdapter.PRIVACY_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        dataSource.add(new SettingItem(SettingAdapter.TERMS_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));
        dataSource.add(new SettingItem(SettingAdapter.REMOVE_USER_ROW, SettingAdapter.TYPE_IMAGE_NO_SUBTITLE));

        adapter = new SettingAdapter(this, dataSource);
        ListView lv = (ListView) findViewById(R.id.settingListView);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position holds the index of the item that got clicked
                SettingItem dataItem = adapter.getItem(position);

                // Ids with no case here, separators among them, reach default and do nothing.
                switch (dataItem.id) {
                    case SettingAdapter.DEVICEADMIN_ROW:
                        openDeviceAdminPage();
                        break;
                    case SettingAdapter.REMINDER_ROW:
                        openSnoozed();
                        break;
                    case SettingAdapter.HELP_ROW:
                        emailSupport();
                        break;
                    case SettingAdapter.TRANSLATE_ROW:
                        goToTranslate();
                        break;
                    case SettingAdapter.USE_ECHO_ROW:
                        toggleUseEcho(config);
                        break;
                    case SettingAdapter.WIFI_WORK_ROW:
                        setWorkWifi();
                        break;
                    case SettingAdapter.WIFI_HOME_ROW:
                        setHomeWifi();
                        break;
                    case SettingAdapter.FAST_LAUNCH_ROW:
                        toggleFastLaunch(config);
                        break;
                    case SettingAdapter.SYSTEM_LOCKSCREEN_ROW:
                        setSystemLockscreen(config);
                        break;
                    case SettingAdapter.SYSTEM_DURATION_ROW:
                        setSystemTimeout(config);
                        break;
                    case SettingAdapter.ECHO_DURATION_ROW:
                        setEchoTimeout(config);
                        break;
                    case SettingAdapter.STATUSBAR_ROW:
                        toggleStatusBar(config);
                        break;
                    case SettingAdapter.DARKEN_WALLPAPER_ROW:
                        toggleDarkenWallpaper(config);
                        break;
                    case SettingAdapter.SOUND_ROW:
                        toggleUnlockSound(config);
                        break;
                    case SettingAdapter.IMMERSIVE_ROW:
                        toggleImmersiveMode(config);
                        break;
                    case SettingAdapter.SEARCH_ROW:
                        toggleSearch(config);
                        break;
                    case SettingAdapter.PRIVACY_ROW:
                        openWebsite("https://privacy.microsoft.com/en-us/privacystatement");
                        break;
                    case SettingAdapter.TERMS_ROW:
                        openWebsite("https://www.microsoft.com/en-us/servicesagreement/upcoming.aspx");
                        break;
                    case SettingAdapter.REMOVE_USER_ROW:
                        // Shows a confirmation toast only; nothing else runs for this row.
                        Toast.makeText(self, getResources().getString(R.string.setting_user_removed), Toast.LENGTH_SHORT).show();
                        break;
                    case SettingAdapter.FAQ_ROW:
                        openFAQ();
                        break;
                    default:
                        break;
                }
            }
        });

        // Lets another screen open this activity straight into the home or work Wi-Fi dialog.
        String openDialog = getIntent().getStringExtra(intentExtra);
        if (openDialog != null) {
            if (TextUtils.equals(DIALOG_HOME, openDialog)) {
                prepareWifiDialog(true);
            } else if (TextUtils.equals(DIALOG_WORK, openDialog)) {
                prepareWifiDialog(false);
            }
        }
    }

    /**
     * Called by the dialogs when a choice is made, with the fragment tag they were shown under.
     */
    @Override
    public void onListItemsSelected(String tag) {
        // Wi-Fi choices get a saved toast and a list refresh.
        if (tag.equals(WifiDialogFragment.HOME_TAG) || tag.equals(WifiDialogFragment.WORK_TAG)) {
            Toast.makeText(this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        } else if (tag.equals(ScreenWakeDialogFragment.TAG)) {
            BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_SHOULD_UPDATE_PARAMS));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the same dialog extra as onCreate when the activity is already running and gets a
     * new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String openDialog = intent.getStringExtra(intentExtra);
        if (openDialog != null) {
            if (TextUtils.equals(DIALOG_HOME, openDialog)) {
                prepareWifiDialog(true);
            } else if (TextUtils.equals(DIALOG_WORK, openDialog)) {
                prepareWifiDialog(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the static permission flag each time the screen returns, for example after the
        // user comes back from the notification access settings.
        if (LockScreenServiceLegacy.hasPermission) {
            warningButton.setVisibility(View.GONE);
        } else {
            warningButton.setVisibility(View.VISIBLE);
        }
        // Called on every resume, so returning from the system lock settings applies the current
        // Config.
        LockScreenServiceLegacy.disableKeyguard(((App) getApplicationContext()).getConfig());
        // Guard for a resume before onCreate has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Takes a View, as XML onClick handlers do, and opens the notification listener settings by
     * their action string. A toast appears when the device has no such screen.
     */
    public void setPermission(View view) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
        }

    }

}
