/*
 * Answers questions about the running device: which Android API level it is on, whether its maker
 * or brand is Samsung, whether fingerprint hardware exists and has fingerprints enrolled, and
 * whether the screen is interactive. Every method is static and reads Build fields or a system
 * service on each call, so nothing is cached and the calls can be made in any order.
 */
package com.obvolia.androscreen.echo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.PowerManager;

public class SystemUtil {

    public static boolean isAPI18() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAPI18OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAPI19OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAPI20OrAbove() {
        // Uses a strict greater-than against KITKAT (19), so this is true from API 20 up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAPI21OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAPI19Or20() {
        // True only on API 19 and 20. For example, on 20 the first test passes (20 >= 19) and the
        // second passes because 20 is below LOLLIPOP (21).
        return isAPI19OrAbove() && !isAPI21OrAbove();
    }

    public static boolean isAPIOrAbove(int apiVersion) {
        return Build.VERSION.SDK_INT >= apiVersion;
    }

    public static boolean isSamsungDevice() {
        // The check is case-insensitive and passes if either the manufacturer or the brand field
        // matches.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * TargetApi only silences lint; FingerprintManager exists from API 23, so callers must confirm
     * that level first, for example with isAPIOrAbove(23).
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isHardwareDetectedForFingerprintAbove23(Context context) {
        return ((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).isHardwareDetected();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isEnrolledFingerprintAbove23(Context context) {
        // The && short-circuits, so enrolment is queried only after hardware is found, and the
        // fingerprint service is fetched a second time for that query.
        return isHardwareDetectedForFingerprintAbove23(context) && ((FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();
    }

    /**
     * Method - isInteractive
     *
     * use power manager to determine if screen is on
     */
    public static boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20 on, so earlier releases fall back to
        // isScreenOn.
        return isAPI20OrAbove() ? pm.isInteractive() : pm.isScreenOn();
    }
}
