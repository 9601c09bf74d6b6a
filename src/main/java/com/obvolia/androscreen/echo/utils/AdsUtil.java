/*
 * Builds a compact Base64 "app vector" describing which installed packages appear in a bundled
 * package index, and schedules the lock screen service's periodic ad refresh.
 * getAppVectorEncodedBase64 lazily calls initAppIndexMap (asset JSON into appIndexMap) and
 * initInstalledApps (installed packages filtered against that map), scores each app with
 * getAppScore and packs the rows with encodeAppVector. That state lives in static fields;
 * invalidateInstalledApps forces the list and the installed-schema vector to be rebuilt on the
 * next call. getNextUpdateTime turns the ad entries into a delay, and scheduleNextUpdate sets an
 * alarm with it.
 */
package com.obvolia.androscreen.echo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.LockScreenService;
import com.obvolia.androscreen.echo.LockScreenServiceLegacy;
import com.obvolia.androscreen.echo.R;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.db.NotificationStat;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsUtil {
    // ad placements
    public static int AD_PLACEMENT_A = 0;
    public static int AD_PLACEMENT_B = 1;
    public static int AD_PLACEMENT_C = 2;
    public static int AD_PLACEMENT_D = 3;
    public static int AD_PLACEMENT_E = 4;
    public static int AD_PLACEMENT_F = 5;

    public static final int HEYZAP = 0;
    public static final int FACEBOOK = 1;
    public static final int ZENIT = 2;

    // frequency capping
    public static final int FREQUENCY = 1;
    public static final int MAX_ADS = 2;
    public static final int MIN_NOTIFICATIONS_FOR_INLINE_ADS = 2;
    public static final int MIN_NOTIFICATIONS_FOR_INLINE_ADS_RATIO = 2;
    public static final int INLINE_AD_POSITION = 2;

    // How many ads should be shown.
    public static final int NUM_ADS_TO_SHOW = 3;

    // expirations
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int TWO_MINUTES = 2 * ONE_MINUTE;
    public static final int FIVE_MINUTES = 5 * ONE_MINUTE;
    public static final int TEN_MINUTES = 10 * ONE_MINUTE;
    public static final int FIFTEEN_MINUTES = 15 * ONE_MINUTE;
    public static final int FIFTYFIVE_MINUTES = 55 * ONE_MINUTE;
    public static final int SIXTYFIVE_MINUTES = 65 * ONE_MINUTE;

    public static final int ONE_HOUR = 60 * ONE_MINUTE;
    public static final int TEN_HOURS = 10 * ONE_HOUR;
    public static final int TWELVE_HOURS = 12 * ONE_HOUR;
    public static final int EIGHT_HOURS = 8 * ONE_HOUR;
    public static final int ONE_DAY = 24 * ONE_HOUR;
    public static final int FIVE_HOURS = 5 * ONE_HOUR;
    public static final int FOUR_HOURS = 4 * ONE_HOUR;
    public static final int SIX_HOURS = 6 * ONE_HOUR;
    public static final int TWO_HOURS = 2 * ONE_HOUR;
    public static final int FORTYFIVE_MINUTES = 45 * ONE_MINUTE;
    public static final int THIRTYFIVE_MINUTES = 35 * ONE_MINUTE;
    public static final int TWENTYFIVE_MINUTES = 25 * ONE_MINUTE;
    public static final int THIRTY_SECONDS = 30 * 1000;
    public static final int FIFTEEN_SECONDS = 15 * 1000;
    public static final int FIVE_SECONDS = 5 * 1000;

    public static int AD_LOAD_ID = 1;
    public static int AD_UPDATE_ID = 2;

    /**
     * Request code for the PendingIntent in scheduleNextUpdate; reusing it with
     * FLAG_UPDATE_CURRENT makes each new alarm replace the previously set one instead of adding
     * another.
     */
    public static int AD_LOAD_CODE = 991;
    public static int AD_UPDATE_CODE = 992;

    /**
     * Package name to index, filled from the asset; null until initAppIndexMap runs, which is what
     * triggers the lazy load.
     */
    public static HashMap<String, Short> appIndexMap;
    /**
     * Taken from the asset's timestamp property and written into every encoded vector header;
     * stays 0 if that property is missing.
     */
    public static long appIndexMapTimestamp = 0;

    public static final String APP_FILENAME = "app_index.json";
    public static final String APP_INDEX_MAP_PROP = "appIndexMap";
    public static final String TIMESTAMP_PROP = "timestamp";

    public static List<String> installedApps;
    /**
     * Set by initInstalledApps and cleared by invalidateInstalledApps; while true the cached
     * installed-schema vector may be returned.
     */
    public static boolean isInstalledAppListValid = false;
    /**
     * Count of installed packages not present in the index, for example 120 installed with 80
     * known gives 40; -1 until initInstalledApps runs.
     */
    public static int missedApps = -1;

    public final static int APP_VECTOR_VERSION = 0;
    public final static String APP_VECTOR_INSTALLED = "app_vector_installed";
    public final static String APP_VECTOR_NOTIFICATION = "app_vector_notification";
    public final static int APP_VECTOR_INSTALLED_SCHEMA = 0;
    public final static int APP_VECTOR_NOTIFICATION_SCHEMA = 1;
    public static String encodedAppVectorInstalled = null;

    /**
     * Lowercases the whole string, then uppercases the first letter at the start and after
     * whitespace, '.' or an apostrophe, so "JOHN o'neil.jr" becomes "John O'Neil.Jr". Digits
     * neither capitalize nor reset, so "1st" becomes "1St".
     */
    public static String camelCase(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean capitalize = false;
        for (int i = 0; i < chars.length; i++) {
            if (!capitalize && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                capitalize = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
                capitalize = false;
            }
        }

        return String.valueOf(chars);
    }

    /**
     * Layout is little-endian: version int, schema int, appIndexMapTimestamp long, missedApps int,
     * then one index short and one score short per row, Base64 encoded without line breaks.
     */
    public static String encodeAppVector(int schemaVersion, short [][] vector) {
        // Header is 20 bytes: two ints of 4, one long of 8 and the missedApps int of 4.
        final int headerSize = 2 * 4 + 8 + 4;  // ints + long
        final int elemSize = 2 * vector.length;
        // Each row writes two shorts, 4 bytes, which equals 2 * elemSize; for 3 apps that is 12
        // bytes plus the 20-byte header, 32 in total.
        final int bufSize = 2 * elemSize + headerSize;
        ByteBuffer buf = ByteBuffer.allocate(bufSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(APP_VECTOR_VERSION);
        buf.putInt(schemaVersion);
        buf.putLong(appIndexMapTimestamp);
        buf.putInt(missedApps);
        for (int i = 0; i < vector.length; i++) {
            buf.putShort(vector[i][0]);
            buf.putShort(vector[i][1]);
        }

        String result = Base64.encodeToString(buf.array(), Base64.NO_WRAP);
        // Only the installed-schema result is kept; notification-schema vectors are rebuilt on
        // every call, so their scores are read fresh from the database each time.
        if (schemaVersion == APP_VECTOR_INSTALLED_SCHEMA)
            AdsUtil.encodedAppVectorInstalled = result;
        return result;
    }

    /**
     * Installed schema scores every app 1; notification schema scales the opened/total ratio from
     * the app's NotificationStat row to 0..256; no stat row or an unknown schema yields 0.
     */
    public static short getAppScore(String app, int schemaVersion) {
        switch (schemaVersion) {
            case APP_VECTOR_INSTALLED_SCHEMA:
                return 1;
            case APP_VECTOR_NOTIFICATION_SCHEMA:
                NotificationStat stat = new Select().from(NotificationStat.class)
                        .where("packageID = ?", app).executeSingle();
                if (stat != null) {
                    // The cast to double keeps the ratio fractional before scaling: opened 3 of
                    // total 4 gives 0.75 * 256 = 192, and opened equal to total gives 256.
                    return (short) ((double) stat.opened / stat.total * 256.0);
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * @param schemaVersion schema version to determine
     *                      how to create app vector
     *                      APP_VECTOR_INSTALLED_SCHEMA - every installed app known to the app index map gets score 1
     *                      APP_VECTOR_NOTIFICATION_SCHEMA - every installed app known to the app index map is scored by its notification open ratio
     * @return base64 encoded app vector; the installed-schema vector is cached until the installed app list is invalidated
     */
    public static String getAppVectorEncodedBase64(Context context, int schemaVersion) {
        if (appIndexMap == null)
            initAppIndexMap(context);
        // After a rebuild the cache is skipped and the vector recomputed, so a stale
        // installed-schema string is never returned after invalidation.
        if (!isInstalledAppListValid)
            initInstalledApps(context);
        else if (schemaVersion == APP_VECTOR_INSTALLED_SCHEMA && encodedAppVectorInstalled != null) {
            return encodedAppVectorInstalled;
        }

        // One row per kept package, in the order the package manager listed them: column 0 is the
        // index, column 1 the score.
        short[][] vector = new short[installedApps.size()][2];
        for (int i = 0; i < vector.length; i++) {
            String app = installedApps.get(i);
            // initInstalledApps adds only packages that are keys of appIndexMap, so this lookup
            // finds an entry for each listed app.
            vector[i][0] = appIndexMap.get(app);
            vector[i][1] = getAppScore(app, schemaVersion);
        }
        return encodeAppVector(schemaVersion, vector);
    }

    /**
     * Returns a delay in milliseconds, not an absolute time: the smallest delay wanted by any
     * non-updating ad entry, starting from one hour and floored at ten minutes. A mediated ad 20
     * minutes old gives 25 minutes; one 40 minutes old gives 5, raised to 10; with no ad entries
     * the result is 60 minutes.
     */
    public static long getNextUpdateTime(List<NotificationEntryGroup> entries) {
        final long SIXTY_MINUTES = AlarmManager.INTERVAL_HOUR;

        long next = SIXTY_MINUTES;

        Time now = new Time();
        now.setToNow();

        // Iterates a snapshot copy of the outer list so changes made to it during the loop do not
        // disturb iteration.
        for (NotificationEntryGroup group : new CopyOnWriteArrayList<NotificationEntryGroup>(entries)) {
            for (NotificationEntry entry : group.getEntries()) {
                if (entry.updating) {
                    continue;
                }

                long nextEntry = next;
                if (TextUtils.equals(entry.appName, "MEDIATED_AD")) {
                    // A mediated entry with no ad unit asks for an immediate refresh (0);
                    // otherwise the delay is what remains of 45 minutes since the entry's time,
                    // negative once it is older.
                    nextEntry = entry.mediatedAdUnit == null ? 0 : FORTYFIVE_MINUTES - (now.toMillis(false) - entry.getTime().toMillis(false));
                    SimpleLogger.log("next is %d %d", nextEntry, next);
                } else if (TextUtils.equals(entry.appName, "HEYZAP_AD")) {
                    nextEntry = 0;
                    SimpleLogger.log("next is %d %d", nextEntry, next);
                } else {
                    continue;
                }
                if (nextEntry < next) {
                    next = nextEntry;
                }
            }
        }

        // Keeps refreshes at least ten minutes apart even when an entry asked for 0 or a negative
        // delay.
        if (next < TEN_MINUTES)
            next = TEN_MINUTES;

        return next;
    }

    public static void initAppIndexMap(Context context) {
        // The map is replaced before loading, so a failed load leaves it empty rather than null
        // and the lazy check will not load it again.
        appIndexMap = new HashMap<String, Short>();
        JSONObject rootNode = loadJSONAppIndexMap(context);
        JSONObject indexJson = null;
        try {
            indexJson = rootNode.getJSONObject(APP_INDEX_MAP_PROP);
            // If the index property is missing, indexJson stays null and the map stays empty; a
            // missing timestamp alone still leaves the index usable.
            appIndexMapTimestamp = rootNode.getLong(TIMESTAMP_PROP);
        } catch (JSONException ignored) {

        }

        if (indexJson != null) {
            for (Iterator<String> iter = indexJson.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    // Entries that are not numbers are logged and skipped; shortValue keeps only
                    // the low 16 bits, so indices above 32767 wrap.
                    Integer value = indexJson.getInt(key);
                    appIndexMap.put(key, value.shortValue());
                } catch (JSONException e) {
                    SimpleLogger.log("Exception while loading app index map: " + e.getMessage());
                }
            }

        }
    }

    /**
     * Requires appIndexMap to be loaded first; packages unknown to it are not kept but are counted
     * in missedApps.
     */
    public static void initInstalledApps(Context context) {
        installedApps = new ArrayList<>();
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);


        for (ApplicationInfo appInfo : packages) {
            String app = appInfo.packageName;
            if (appIndexMap.containsKey(app)) {
                installedApps.add(app);
            }
        }
        missedApps = packages.size() - installedApps.size();
        isInstalledAppListValid = true;
    }

    /**
     * Does not clear encodedAppVectorInstalled; the next vector request rebuilds the list and
     * overwrites that cache.
     */
    public static void invalidateInstalledApps() {
        isInstalledAppListValid = false;
    }

    /**
     * Reads the whole asset into a buffer sized from available() and parses it as UTF-8 JSON; any
     * exception is printed and null is returned.
     */
    public static JSONObject loadJSONAppIndexMap(Context context) {
        JSONObject json = null;
        try {
            InputStream is = context.getAssets().open(APP_FILENAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new JSONObject(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void scheduleNextUpdate(Context context, List<NotificationEntryGroup> tree) {
        long nextTime = getNextUpdateTime(tree);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Time now = new Time();
        now.setToNow();
        long nowMillis = now.toMillis(false);

        SimpleLogger.log("next %d now %d", nextTime, nowMillis);

        // A resource flag chooses which service class the alarm starts; both receive the same
        // extra key.
        Class<?> service = context.getResources().getBoolean(R.bool.legacy_service) ? LockScreenServiceLegacy.class : LockScreenService.class;
        Intent intent = new Intent(context, service);
        // AD_UPDATE_ID tells the started service that this launch is an ad update rather than an
        // ad load.
        intent.putExtra(LockScreenServiceLegacy.LAUNCH_INTENT_EXTRA, AdsUtil.AD_UPDATE_ID);

        // RTC uses wall-clock time and does not wake the device, so the alarm fires at the next
        // wake after nowMillis plus the computed delay.
        alarmManager.set(
                AlarmManager.RTC,
                nowMillis + nextTime,
                PendingIntent.getService(
                        context,
                        AdsUtil.AD_UPDATE_CODE,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

    }

    /**
     * Records the current wall-clock time in milliseconds as the last ad load in the app config.
     */
    public static void setLastAdLoad() {
        Time now = new Time();
        now.setToNow();
        App.get().getConfig().setLastAdLoad(now.toMillis(false));
    }

    /**
     * Records the current wall-clock time in milliseconds as the last ad update in the app config.
     */
    public static void setLastAdUpdate() {
        Time now = new Time();
        now.setToNow();
        App.get().getConfig().setLastAdUpdate(now.toMillis(false));
    }
}
