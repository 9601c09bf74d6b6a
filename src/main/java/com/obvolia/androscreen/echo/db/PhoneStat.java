/*
 * Records screen usage in hourly rows, then turns recent rows into summary figures and short
 * messages. countOn stamps a start time in a shared static and adds one unlock to the current
 * hour's row. countOff acts only after a countOn, and adds the elapsed milliseconds to the row for
 * the hour in which it runs. Rows are found by their hour with minutes and seconds zeroed. The
 * read side uses getStats (a rolling seven-day window, oldest first) or getTodayStats (local
 * midnight until now), and analyse, hourByHourCount, cumulativeDurationByHour and
 * getInterestingStats fold those rows into averages, 24-entry lists and text, which showToast can
 * display.
 */
package com.obvolia.androscreen.echo.db;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.format.Time;
import android.view.View;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.Config;
import com.obvolia.androscreen.echo.SettingsStatsActivity;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "PhoneStats")
public class PhoneStat extends Model {
    /**
     * Holds analyse's output as display-ready strings, plus two 24-entry lists indexed by hour of
     * day, 0 to 23.
     */
    public static class PhoneStatResult {
        public String firstUse;
        public String busiestHour;
        public String avgDailyCount;
        public String avgDailyDuration;
        public String todayDuration;
        public String todayCount;
        public String avgHourlyDuration;
        public List<Float> countByHour;
        public List<Integer> cumulativeDurationByHour;
        public String durationPerCount;
    }

    /**
     * Millisecond spans. ONE_DAY is a long, so ONE_DAY*7 and the window arithmetic below stay in
     * long.
     */
    public static long ONE_DAY = 1000*60*60*24;
    public static int ONE_HOUR = 1000*60*60;
    public static int ONE_MIN = 1000*60;


    /**
     * The hour this row counts, with minute and second zeroed before saving. Lookups match it
     * against that hour's millisecond value.
     */
    @Column(name = "timeHour", notNull = true)
    public Time timeHour;

    /**
     * Number of countOn calls in this hour. Rows created by countOff start at 0.
     */
    @Column(name = "total", notNull = true)
    public int total;

    @Column(name = "duration", notNull = true)
    public int duration; //in ms

    /**
     * Falls back to the current hour's label when there is no data for first use or busiest hour,
     * and to "<1"-style strings when an average is null. Each helper runs its own query, so the
     * figures come from separate reads.
     */
    public static PhoneStatResult analyse() {
        PhoneStatResult result = new PhoneStatResult();
        Time now = new Time();
        now.setToNow();
        String nowStr = hourConversion(now.hour);

        Integer firstTime = firstHourToday();
        result.firstUse = firstTime == null ? nowStr : hourConversion(firstTime);

        Integer busiestHour = busiestHour();
        result.busiestHour = busiestHour == null ? nowStr : hourConversion(busiestHour);

        Float avgDailyCount = avgDailyCount();
        result.avgDailyCount = avgDailyCount == null ? "<1" : "" + Math.round(avgDailyCount);

        Float avgDailyDuration = avgDailyDuration();
        result.avgDailyDuration = avgDailyDuration == null ? "<1 min" : String.format("%dm", Math.round(avgDailyDuration / ONE_MIN));

        result.todayCount = String.format("%d", todayCount());
        // Integer division truncates to whole minutes, so 150000 ms gives "2m", while the daily
        // average above is rounded.
        result.todayDuration = String.format("%dm", todayDuration() / ONE_MIN);

        result.countByHour = hourByHourCount();
        result.cumulativeDurationByHour = cumulativeDurationByHour();

        String avgHourlyDurationStr;
        String durationPerCountStr;
        Float avgHourlyDuration = avgHourlyDuration();
        Float avgHourlyCount = avgHourlyCount();
        if (avgHourlyDuration == null) {
            avgHourlyDurationStr = "<1 min";
        } else {
            int avgHDInt = Math.round(avgHourlyDuration / ONE_MIN);
            avgHourlyDurationStr = avgHDInt == 0 ? "<1 min" : avgHDInt + " min";
        }

        if (avgHourlyCount != null && avgHourlyDuration != null && avgHourlyCount != 0) {
            // Both averages divide by the same row count, so this equals total duration over total
            // unlocks. For example, 360000 ms over 3 unlocks is 120000 ms, shown as "2 min".
            int durationPerCountInt = Math.round((avgHourlyDuration.floatValue() / avgHourlyCount.floatValue()) / ONE_MIN);
            durationPerCountStr = durationPerCountInt == 0 ? "<1 min" : durationPerCountInt + " min";
        } else {
            durationPerCountStr = "<1 min";
        }

        result.avgHourlyDuration = avgHourlyDurationStr;
        result.durationPerCount = durationPerCountStr;

        return result;
    }
    /**
     * Splits the seven days of rows into 24-hour windows and averages the unlocks per window;
     * returns null when there are no rows. Each window starts at the first row that falls outside
     * the previous one. Rows at 0h, 10h and 26h with totals 3, 2 and 5 give windows of 5 and 5, so
     * the result is 5.0. Spans with no rows are not counted as days, so long gaps do not lower the
     * average.
     */
    public static Float avgDailyCount() {
        List<PhoneStat> stats = getStats();
        SimpleLogger.log("stat %d", stats.size());
        int dailyCount = 0;
        int total = 0;
        long prev = 0;
        if (stats.size() == 0) return null;
        // Starting prev at the first row puts that row in the first window, since its difference
        // is 0.
        prev = stats.get(0).timeHour.toMillis(false);
        List<Integer> dailyTotal = new ArrayList<>();
        for (PhoneStat stat : stats) {
            long curr = stat.timeHour.toMillis(false);
            // a new day starts once a full day has passed since the current day's start
            if (curr - prev >= ONE_DAY) {
                dailyCount++;
                // The row that opens a new window starts the new window's total.
                dailyTotal.add(total);
                total = stat.total;
                prev = curr;
            } else {
                total += stat.total;
            }
        }
        // The last window is never closed inside the loop, so its total is added here.
        dailyTotal.add(total);
        dailyCount++;
        if (dailyCount == 0) return null;
        float result = 0.0f;
        for (Integer i : dailyTotal) {
            result += i;
        }
        result = result / dailyCount;
        return result;
    }

    /**
     * Same windowing as avgDailyCount, but sums duration in milliseconds instead of unlocks.
     */
    public static Float avgDailyDuration() {
        List<PhoneStat> stats = getStats();
        int dailyCount = 0;
        int total = 0;
        long prev = 0;
        if (stats.size() == 0) return null;
        prev = stats.get(0).timeHour.toMillis(false);
        List<Integer> dailyTotal = new ArrayList<>();
        for (PhoneStat stat : stats) {
            long curr = stat.timeHour.toMillis(false);
            // Same 24-hour windowing as avgDailyCount; the row that opens a window starts its total.
            if (curr - prev >= ONE_DAY) {
                dailyCount++;
                dailyTotal.add(total);
                total = stat.duration;
                prev = curr;
            } else {
                total += stat.duration;
            }
        }
        dailyTotal.add(total);
        dailyCount++;
        if (dailyCount == 0) return null;
        float result = 0.0f;
        for (Integer i : dailyTotal) {
            result += i;
        }
        result = result / dailyCount;
        return result;
    }

    /**
     * Averages over the rows found, one per recorded hour, so hours with no row are not counted.
     * Returns null when there are no rows.
     */
    public static Float avgHourlyCount() {
        int hourCount = 0;
        float result = 0.0f;
        List<PhoneStat> stats = getStats();
        for (PhoneStat stat : stats) {
            hourCount++;
            result += stat.total;
        }
        if (hourCount == 0) return null;
        else return result / hourCount;
    }

    public static Float avgHourlyDuration() {
        int hourCount = 0;
        float result = 0.0f;
        List<PhoneStat> stats = getStats();
        for (PhoneStat stat : stats) {
            hourCount++;
            result += stat.duration;
        }
        if (hourCount == 0) return null;
        else return result / hourCount;
    }

    /**
     * Sums unlocks per hour of day across all seven days and returns the hour with the largest
     * sum. The strict comparison gives ties to the earliest hour. Returns null only when there are
     * no rows.
     */
    public static Integer busiestHour() {
        List<PhoneStat> stats = getStats();
        int busiestHour = -1; //0-23
        int max = -1; //highest unlock total of an hour
        Map<Integer, Integer> hours = new HashMap<>();
        for (PhoneStat stat : stats) {
            int hour = stat.timeHour.hour;
            if (hours.containsKey(hour) == false) {
                hours.put(hour, stat.total);
            } else {
                hours.put(hour, hours.get(hour) + stat.total);
            }
        }
        for (int j=0; j<24; j++) {
            if (hours.containsKey(j)) {
                int hourNTotal = hours.get(j);
                SimpleLogger.log("hour %d %d", j, hourNTotal);
                if (hourNTotal > max) {
                    max = hourNTotal;
                    busiestHour = j;
                }
            }
        }

        if (busiestHour == -1) return null;
        else return busiestHour;
    }

    /**
     * Start of the current screen-on period: set by countOn and cleared by countOff. It lives only
     * in memory and is shared by both methods. A second countOn before countOff replaces the
     * earlier start.
     */
    private static Time prev;
    /**
     * Does nothing without a pending start. The elapsed time is credited to the hour in which this
     * call runs, even when the period began in an earlier hour.
     */
    public static void countOff() {
        Time curr = new Time();
        curr.setToNow();
        Time check = new Time();
        // check is a copy, so curr keeps its minutes and seconds for the elapsed-time calculation
        // below.
        check.set(curr);
        if (prev != null) {
            check.minute = 0;
            check.second = 0;
            PhoneStat stat = new Select()
                    .from(PhoneStat.class)
                    .where("timeHour = ?", check.toMillis(false))
                    .executeSingle();

            int duration = (int)(curr.toMillis(false) - prev.toMillis(false));
            if (stat == null) {
                // Creates the row with no unlock, as this call records none.
                createStatEntry(check, 0, duration);
            } else {
                stat.duration += duration;
                stat.save();
            }
            // Clearing the start keeps a repeated countOff from adding the same period twice.
            prev = null;
        }
    }
    public static void countOn() {
        Time curr = new Time();
        curr.setToNow();
        prev = new Time();
        // prev copies the exact time before curr is cut to the hour below, so countOff measures
        // from the real start.
        prev.set(curr);
        curr.minute = 0;
        curr.second = 0;

        //get curr hour stat, if null create new one
        //if get stat, update it
        PhoneStat stat = new Select()
                .from(PhoneStat.class)
                .where("timeHour = ?", curr.toMillis(false) )
                .executeSingle();
        if (stat == null) {
            createStatEntry(curr, 1, 0);
        } else {
            stat.total++;
            stat.save();
        }

    }

    private static void createStatEntry(Time hour, int total, int duration) {
        PhoneStat stat = new PhoneStat();
        stat.timeHour = hour;
        stat.total = total;
        stat.duration = duration;
        stat.save();
    }

    /**
     * Returns 24 running totals of today's duration by hour of day, so entry j covers hours 0
     * through j. With 5000 ms at hour 1 and 3000 ms at hour 3, the list reads 0, 5000, 5000, 8000,
     * then 8000 through hour 23.
     */
    public static List<Integer> cumulativeDurationByHour() {
        List<PhoneStat> stats = getTodayStats();
        List<Integer> result = new ArrayList<>();
        Map<Integer, Integer> hours = new HashMap<>();
        for (PhoneStat stat : stats) {
            int hour = stat.timeHour.hour;
            if (hours.containsKey(hour) == false) {
                hours.put(hour, stat.duration);
            } else {
                hours.put(hour, hours.get(hour) + stat.duration);
            }
        }
        int cumulative = 0;
        for (int j=0; j<24; j++) {
            if (hours.containsKey(j)) {
                cumulative += hours.get(j);
            }
            result.add(cumulative);
        }
        return result;
    }

    /**
     * The first hour today with at least one unlock, or null when there is none.
     */
    public static Integer firstHourToday() {
        // Hours are scanned in ascending order. Rows with a zero total, such as those created only
        // by countOff, are skipped.
        List<PhoneStat> stats = getTodayStats();
        Map<Integer, Integer> hours = new HashMap<>();
        for (PhoneStat stat : stats) {
            int hour = stat.timeHour.hour;
            if (hours.containsKey(hour) == false) {
                hours.put(hour, stat.total);
            } else {
                hours.put(hour, hours.get(hour) + stat.total);
            }
        }
        for (int j=0; j<24; j++) {
            if (hours.containsKey(j)) {
                if (hours.get(j) > 0) {
                    return j;
                }
            }
        }
        return null;
    }

    /**
     * Picks one of eleven message kinds from a random number in [0, 1), each kind taking an equal
     * slice. For example, rnd 0.3 lies between 3/11 and 4/11 and selects the hourly-count message.
     * Returns null when the chosen kind's condition fails; no other kind is tried.
     */
    private static String getInterestingStats() {
        double rnd = Math.random();
        int range = 11;
        String result = null;
        Float avgDailyCount = avgDailyCount();
        int todayCount = todayCount();
        if (rnd < 1.0/range && avgDailyCount != null && avgDailyCount > 0) {
            result = "You unlock your phone "+Math.round(avgDailyCount)+" times/day. Tap here for more stats.";
        } else if (rnd < 2.0/range && rnd >= 1.0/range) {
            Float avgDailyDuration = avgDailyDuration();
            if (avgDailyDuration != null && avgDailyDuration > 0) {
                result = "You spend "+Math.round(avgDailyDuration / ONE_MIN)+" minutes/day on your phone. Tap here for more stats.";
            }
        } else if (rnd < 3.0/range && rnd >= 2.0/range) {
            // Requires today to exceed the average by more than 20%. Today 30 against an average
            // of 20 gives (30 - 20) / 20 * 100 = 50.
            if (avgDailyCount != null && todayCount > avgDailyCount*1.2 && todayCount != 0 && avgDailyCount != 0) {
                result = "You spent "+Math.round((todayCount - avgDailyCount) / avgDailyCount * 100)+" more time on your phone today. Tap here for more stats.";
            }
        } else if (rnd < 4.0/range && rnd >= 3.0/range) {
            Float avgHourlyCount = avgHourlyCount();
            if (avgHourlyCount != null && avgHourlyCount > 0) {
                result = "You unlock your phone "+Math.round(avgHourlyCount)+" times/hour. Tap here for more stats.";
            }
        } else if (rnd < 5.0/range && rnd >= 4.0/range) {
            float typicalDailyCount = 50.4f;
            if (avgDailyCount != null) {
                // An average of 63 gives a ratio of 1.25, shown as "25%" with the "more" wording.
                // A ratio of exactly 1 takes the "less" branch.
                float ratio = (avgDailyCount / typicalDailyCount);
                String percent = String.format("%.0f%%", Math.abs((ratio-1) * 100));
                if (ratio > 1) {
                    result = "You use your phone "+percent+" more than most users. Tap here for more stats.";
                } else {
                    result = "You use your phone "+percent+" less than most users. Tap here for more stats.";
                }
            }

        } else if (rnd < 6.0/range && rnd >= 5.0/range) {
            int duration = 0;
            // Divides as integers at each step: 600000 ms over 4 unlocks is 150000 ms, which
            // becomes 2. Under one minute per unlock gives 0, and then no message.
            if (todayCount != 0) duration = todayDuration() / todayCount / ONE_MIN;
            if (duration != 0) {
                result = "You spend "+duration+" minutes/unlock on your phone. Tap here for more stats.";
            }
        } else if (rnd < 7.0/range && rnd >= 6.0/range) {
            Float avgDailyDuration = avgDailyDuration();
            float todayDuration = todayDuration();
            if (avgDailyDuration != null && todayDuration > avgDailyDuration*1.2) {
                SimpleLogger.log("avg %f today %f", avgDailyDuration, todayDuration);
                String durationPercent = Math.round((todayDuration - avgDailyDuration) / avgDailyDuration*100)+"%";
                result = "You spent "+durationPercent+" more time on your phone today. Tap here for more stats.";
            }
        } else if (rnd < 8.0/range && rnd >= 7.0/range) {
            Integer busiestHour = busiestHour();
            if (busiestHour != null) {
                result = "You used your phone the most at "+hourConversion(busiestHour)+". Tap here for more stats.";
            }
        } else if (rnd < 9.0/range && rnd >= 8.0/range) {
            int dur = todayDuration();
            // dur/ONE_MIN is integer division, so the minutes are already truncated before
            // rounding.
            int mins = Math.round(dur/ONE_MIN);
            if (mins != 0) {
                result = "You spent " + mins + " minutes on your phone today. Tap here for more stats.";
            }
        } else if (rnd < 10.0/range && rnd >= 9.0/range) {
            if (todayCount != 0) {
                result = "You turned on your phone "+Math.round(todayCount)+" times today. Tap here for more stats.";
            }
        } else if (rnd < 11.0/range && rnd >= 10.0/range) {
            if (avgDailyCount != null) {
                if (todayCount > avgDailyCount) {
                    result = "You turned on your phone "+ Math.round((todayCount - avgDailyCount)) + " times more today. Tap here for more stats.";
                } else {
                    result = "You unlocked your phone "+ Math.round(avgDailyCount - todayCount) + " times less today. Tap here for more stats.";
                }
            }
        }
        return result;
    }

    /**
     * Returns rows whose hour falls in the seven days ending now, excluding the exact start,
     * oldest first. The daily averages depend on this order.
     */
    private static List<PhoneStat> getStats() {
        Time now = new Time();
        now.setToNow();

        long past = now.toMillis(false) - (ONE_DAY*7);
        return new Select()
                        .from(PhoneStat.class)
                        .where("timeHour <= ? AND timeHour > ?", now.toMillis(false), past)
                        .orderBy("timeHour ASC")
                        .execute();
    }

    /**
     * Returns rows from local midnight today up to now, with no ordering requested. Callers only
     * sum them or group them by hour.
     */
    private static List<PhoneStat> getTodayStats() {
        Time now = new Time();
        now.setToNow();

        Time zero = new Time();
        zero.setToNow();
        zero.hour = 0;
        zero.minute = 0;
        zero.second = 0;

        long from = zero.toMillis(false);
        long to = now.toMillis(false);
        return new Select()
                        .from(PhoneStat.class)
                        .where("timeHour <= ? AND timeHour >= ?", to, from)
                        .execute();
    }

    /**
     * For each hour of day, returns the mean unlock total over that hour's rows in the seven-day
     * window, always as 24 entries. Days with no row for the hour are not counted. Rows for hour 9
     * with totals 4 and 6 give 5.0, and hours without rows give 0.
     */
    public static List<Float> hourByHourCount() {
        List<PhoneStat> stats = getStats();
        Map<Integer, Integer> hours = new HashMap<>();
        Map<Integer, Integer> rowCount = new HashMap<>();
        for (PhoneStat stat : stats) {
            int hour = stat.timeHour.hour;
            if (hours.containsKey(hour) == false) {
                hours.put(hour, stat.total);
            } else {
                hours.put(hour, hours.get(hour) + stat.total);
            }
            if (rowCount.containsKey(hour) == false) {
                rowCount.put(hour, 1);
            } else {
                rowCount.put(hour, rowCount.get(hour) + 1);
            }
        }
        List<Float> result = new ArrayList<>();
        for (int j=0; j<24; j++) {
            if (hours.containsKey(j)) {
                float hourNTotal = hours.get(j);
                float hourNRows = rowCount.get(j);
                // A count in rowCount is at least 1 whenever hours has the key, so this branch is not
                // reached.
                if (hourNRows == 0) {
                    result.add(0.0f);
                } else{
                    result.add(hourNTotal / hourNRows);
                }
            } else {
                result.add(0.0f);
            }
        }
        return result;
    }

    /**
     * Turns an hour from 0 to 23 into a 12-hour label: 0 gives "12am", 12 gives "12pm" and 13
     * gives "1pm". Null gives "N/A".
     */
    private static String hourConversion(Integer hour) {
        if (hour == null) {
            return "N/A";
        } else {
            String postfix;
            if (hour < 12) {
                postfix = "am";
            } else {
                postfix = "pm";
            }
            if (hour >= 12) {
                hour -= 12;
            }
            if (hour == 0) hour = 12;
            return hour + postfix;
        }
    }

    /**
     * Returns the largest of today's 24 cumulative entries, or 0 when there is no duration today.
     */
    public static int maxDuration() {
        List<Integer> durations = cumulativeDurationByHour();
        int maxDur = 0;
        for (int j=0; j<24; j++) {
            int dur = durations.get(j);
            if (dur > maxDur) {
                maxDur = dur;
            }
        }

        return maxDur;
    }
    /**
     * Returns the largest hourly mean from hourByHourCount, rounded to whole unlocks.
     */
    public static int maxUnlock() {
        List<Float> unlocks = hourByHourCount();
        float maxUnlock = 0;
        for (int j=0; j<24; j++) {
            float unlock = unlocks.get(j);
            if (unlock > maxUnlock) {
                maxUnlock = unlock;
            }
        }
        return Math.round(maxUnlock);
    }


    private static void openSettings(Context context) {
        try {
            Intent intent = new Intent(context, SettingsStatsActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not itself an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Runs only after startActivity returns, so an ActivityNotFoundException skips this
            // config change.
            Config config = App.get().getConfig();
            if (config.shouldLockScreenActivate() == false) {
                config.setLockScreenShouldActivate(true);
                BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
            }

        } catch (ActivityNotFoundException e) {
        }


    }
    /**
     * Runs the same seven-day selection as getStats and discards the rows.
     */
    public static void query() {
        Time now = new Time();
        now.setToNow();

        long past = now.toMillis(false) - (ONE_DAY*7);
        new Select()
                .from(PhoneStat.class)
                .where("timeHour <= ? AND timeHour > ?", now.toMillis(false), past)
                .execute();
    }

    /**
     * Returns false and shows nothing when getInterestingStats yields no message. Otherwise it
     * shows the message for 3500 ms using the application context and returns true.
     */
    public static boolean showToast(final Context context) {
        String msg = getInterestingStats();
        if (msg == null) {
            return false;
        } else {
            final SuperToast superToast = new SuperToast(context.getApplicationContext());
            superToast.setDuration(3500);
            superToast.setColor(Style.blue().color);
            superToast.setTextSize(16);
            superToast.setTextColor(Color.WHITE);
            superToast.setTypefaceStyle(Typeface.NORMAL);
            superToast.setText(msg);
            superToast.setAnimations(1);
            superToast.setOnDismissListener(new SuperToast.OnDismissListener() {
                @Override
                public void onDismiss(View view, Parcelable token) {
                    superToast.setText("");
                }
            });
            superToast.show();
        }
        return true;
    }

    /**
     * Counts unlocks since local midnight; returns 0 when there are no rows today.
     */
    public static int todayCount() {
        List<PhoneStat> stats = getTodayStats();
        int todayCount = 0;
        for (PhoneStat stat : stats) {
            todayCount += stat.total;
        }
        return todayCount;
    }

    /**
     * Sums duration in milliseconds since local midnight; returns 0 when there are no rows today.
     */
    public static int todayDuration() {
        List<PhoneStat> stats = getTodayStats();
        int todayDuration = 0;
        for (PhoneStat stat : stats) {
            todayDuration += stat.duration;
        }
        return todayDuration;
    }
}
