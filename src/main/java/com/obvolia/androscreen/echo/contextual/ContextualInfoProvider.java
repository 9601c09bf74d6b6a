/*
 * Gathers device context for the echo package. getDeviceInfo builds a string map from build
 * fields, the default locale and a SHA-256 hash of the device id supplied by
 * ExperimentationService. getInstalledApps asks the package manager for installed packages and
 * returns their names without this app's own. Both methods are static and independent, and neither
 * keeps any state.
 */
package com.obvolia.androscreen.echo.contextual;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.obvolia.androscreen.echo.ExperimentationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContextualInfoProvider {

    public static final String SHARED_PREF_INIT_APP_POLLED = "POLL_APP_INSTALL";

    private boolean listenerStarted = false;

    /**
     * @return Map with device model, manufacturer, brand, device, locale and hashed device id
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> deviceInfo = new HashMap<>();
        Locale locale = Locale.getDefault();
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("device", Build.DEVICE);
        // The language and country are joined with an underscore, for example "en_US". A locale
        // with no country gives "en_".
        deviceInfo.put("locale", locale.getLanguage() + "_" + locale.getCountry());

        try {
            // The id is hashed as UTF-8 bytes and Base64 encoded with NO_WRAP, so no trailing
            // newline is added. A 32-byte digest becomes a 44-character string. If SHA-256 is
            // unavailable, "device_id" is left out and the other keys are still returned.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String deviceID = ExperimentationService.get().getDeviceId();
            deviceInfo.put("device_id",
                    Base64.encodeToString(md.digest(deviceID.getBytes(StandardCharsets.UTF_8)),
                            Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }

        return deviceInfo;
    }

    /**
     * @return Set with package names of the installed apps
     */
    public static Set<String> getInstalledApps(Context context) {
        List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        Set<String> packs = new HashSet<>();
        for (PackageInfo pi : packList) {
            // skip this app's own package
            if (!context.getPackageName().equals(pi.packageName) && !TextUtils.isEmpty(pi.packageName)) {
                packs.add(pi.packageName);
            }
        }
        return packs;
    }

}
