/*
 * Keeps hourly notification counters per app package in the NotificationStats table and turns them
 * into summary figures and short messages. The inc methods cut a time down to the start of its
 * hour, look up the row for that hour and package, and either create it or add one to its total or
 * opened count. The read side queries the last seven days, or today since midnight, and derives
 * per-hour, per-day and per-package averages, the busiest and quietest hour, and the open rate.
 * showToast asks getInterestingStats for one of these figures, chosen at random, and shows it in a
 * SuperToast.
 */
package com.obvolia.androscreen.echo.db;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One row counts notifications for one package in one hour: how many arrived and how many were
 * opened, keyed by timeHour and packageID.
 */
@Table(name = "NotificationStats")
public class NotificationStat extends Model {
  /**
   * Millisecond spans: one hour is 3,600,000 and one minute 60,000, while seven days, 604,800,000,
   * sets the lookback window used by analyse and getStats.
   */
  public static int ONE_HOUR = 3600 * 1000;
  public static int ONE_MIN = 60 * 1000;
  public static long SEVEN_DAYS = 7L * 24 * 3600 * 1000;

  /**
   * Start of the hour the counts belong to; every writer here zeroes minute and second before
   * saving, and queries match or range-compare it against millisecond values from toMillis(false).
   */
  @Column(name = "timeHour", notNull = true) public Time timeHour;
  /**
   * total counts notifications seen in that hour and opened those opened; incOpen creates a row
   * with both at 1 when none exists yet.
   */
  @Column(name = "total", notNull = true) public int total;
  @Column(name = "opened", notNull = true) public int opened;
  @Column(name = "packageID", notNull = true) public String packageID;

  /**
   * Figures returned by analyse: sums of total and opened, packages sorted by total descending, 24
   * hour-of-day averages, the busiest and quietest hour as labels such as "3pm", and opened
   * divided by total.
   */
  public static class NotificationStatResult {
    public int total;
    public int open;
    public List<Map.Entry<String, Integer>> apps;
    public List<Float> countByHour;
    public String maxHour;
    public String minHour;
    public float ctr;  // clickthrough rate
  }

  /**
   * Sums rows from the last seven days by hour of day and by package, then picks the busiest and
   * quietest hour and computes the open rate. An empty window gives N/A for both hours, ctr 0 and
   * an empty app list.
   */
  public static NotificationStatResult analyse() {

    NotificationStatResult result = new NotificationStatResult();

    Time nowTime = new Time();
    nowTime.setToNow();

    // The window is from now minus seven days up to now, with the upper bound exclusive.
    long endTime = nowTime.toMillis(false);
    long startTime = nowTime.toMillis(false) - SEVEN_DAYS;

    List<NotificationStat> stats =
        new Select()
            .from(NotificationStat.class)
            .where("timeHour >= ? AND timeHour < ? ", startTime, endTime)
            .execute();

    SimpleLogger.log("stats %d", stats.size());

    // Keyed by hour of day, 0 to 23, across all seven days, so 9am on two different days adds to
    // the same slot; the second map sums totals per package.
    Map<Integer, Integer> total_per_hour = new HashMap<Integer, Integer>();
    Map<String, Integer> total_per_app = new HashMap<String, Integer>();

    int total = 0, opened = 0;

    for (NotificationStat stat : stats) {
      SimpleLogger.log("%s total %d %d", stat.packageID, stat.total, stat.timeHour.hour);

      total += stat.total;
      opened += stat.opened;

      int hour = stat.timeHour.hour;
      if (!total_per_hour.containsKey(hour)) {
        total_per_hour.put(hour, stat.total);
      } else {
        total_per_hour.put(hour, total_per_hour.get(hour) + stat.total);
      }

      String packageID = stat.packageID;
      if (!total_per_app.containsKey(packageID)) {
        total_per_app.put(packageID, stat.total);
      } else {
        int t = total_per_app.get(packageID);
        total_per_app.put(packageID, t + stat.total);
      }
    }

    // Unlike total_per_hour, this holds the mean total per row for each hour of day, with 0 for
    // hours that have no rows.
    result.countByHour = hourByHourCount();

    // -1 and 25 lie outside 0 to 23, so they mark that no hour was picked and turn into N/A below.
    int maxHour = -1;
    int maxTraffic = -1;

    int minHour = 25;
    int minTraffic = Integer.MAX_VALUE;

    for (int i = 0; i < 24; i++) {
      if (!total_per_hour.containsKey(i)) {
        continue;
      }
      int t = total_per_hour.get(i);
      SimpleLogger.log("hour %d %d", i, t);
      // The first hour seen with traffic always takes max, because maxTraffic starts at -1. Every
      // hour is also checked for min, so with a single active hour it is both.
      if (t > maxTraffic) {
        maxTraffic = t;
        maxHour = i;
      }
      // An hour whose rows sum to 0 is never chosen as the quietest. With 4 at hour 9 and 2 at
      // hour 14, the busiest is 9am and the quietest 2pm.
      if (t > 0 && t < minTraffic) {
        minTraffic = t;
        minHour = i;
      }
    }

    SimpleLogger.log("max hour %d", maxHour);

    if (maxHour == -1) {
      result.maxHour = "N/A";
    } else {
      result.maxHour = hourConversion(maxHour);
    }

    if (minHour == 25) {
      result.minHour = "N/A";
    } else {
      result.minHour = hourConversion(minHour);
    }

    Set<Map.Entry<String, Integer>> set = total_per_app.entrySet();

    List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(set);

    // Sorts packages by summed total, largest first; ties come out in whatever order the HashMap
    // gave them.
    Collections.sort(
        list,
        new Comparator<Map.Entry<String, Integer>>() {
          @Override
          public int compare(Map.Entry<String, Integer> k1, Map.Entry<String, Integer> k2) {
            return (k2.getValue()).compareTo(k1.getValue());
          }
        });

    result.apps = list;
    result.total = total;
    result.open = opened;

    // Avoids dividing by zero when nothing was counted; with 30 total and 6 opened, ctr is 0.2.
    if (total == 0) {
      result.ctr = 0f;
    } else {
      result.ctr = (float) opened / total;
    }

    return result;
  }

  /**
   * Logs the row count of the whole table and each row's package, total and hour in milliseconds;
   * it returns nothing.
   */
  public static void query() {
    Time nowTime = new Time();
    nowTime.setToNow();
    nowTime.minute = 0;
    nowTime.second = 0;

    List<NotificationStat> stats = new Select().from(NotificationStat.class).execute();

    SimpleLogger.log("stats %d", stats.size());

    for (NotificationStat stat : stats) {
      SimpleLogger.log("%s total %d %d", stat.packageID, stat.total, stat.timeHour.toMillis(false));
    }
  }

  /**
   * One package and its share of all notifications in the seven-day window, as a fraction from 0
   * to 1.
   */
  private static class AppPercentage {
    public String packageID;
    public float percentage;

    public AppPercentage() {}
  }

  /**
   * Sums totals per package over the seven-day window and returns up to the five largest with
   * their share of the overall total, largest first, or null when there are no rows. With totals
   * 6, 3 and 1, the shares are 0.6, 0.3 and 0.1.
   */
  public static List<AppPercentage> appCount() {
    List<NotificationStat> stats = getStats();

    Map<String, Integer> total_per_app = new HashMap<String, Integer>();
    int total = 0, total_opened = 0;
    for (NotificationStat stat : stats) {
      total += stat.total;
      total_opened += stat.opened;

      String packageID = stat.packageID;
      if (!total_per_app.containsKey(packageID)) {
        total_per_app.put(packageID, stat.total);
      } else {
        int t = total_per_app.get(packageID);
        total_per_app.put(packageID, t + stat.total);
      }
    }

    Set<Map.Entry<String, Integer>> set = total_per_app.entrySet();
    List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(set);
    Collections.sort(
        list,
        new Comparator<Map.Entry<String, Integer>>() {
          @Override
          public int compare(Map.Entry<String, Integer> k1, Map.Entry<String, Integer> k2) {
            return (k2.getValue()).compareTo(k1.getValue());
          }
        });
    if (list.size() == 0) {
      return null;
    }

    List<AppPercentage> result = new ArrayList<AppPercentage>();
    for (int i = 0; i < Math.min(list.size(), 5); i++) {
      Map.Entry<String, Integer> entry = list.get(i);

      AppPercentage p = new AppPercentage();
      p.packageID = entry.getKey();
      // total covers every package, not only the five kept, so the returned shares can add up to
      // less than 1.
      p.percentage = (float) entry.getValue() / total;

      result.add(p);
    }
    return result;
  }

  /**
   * One day in milliseconds, 86,400,000, used as the gap that separates daily runs.
   */
  public static long ONE_DAY = 24L * 3600 * 1000;

  /**
   * Averages the notification totals of the day-long runs found in the seven-day window; returns
   * null when there are no rows.
   */
  public static Float avgDailyCount() {
    List<NotificationStat> stats = getStats();
    List<Integer> counts = new ArrayList<Integer>();
    if (stats.size() == 0) {
      return null;
    }

    // Days are split by gaps from the first row of each run, not by calendar midnight; the row
    // that starts a new run counts towards it. getStats returns the rows oldest first.
    long lastTime = stats.get(0).timeHour.toMillis(false);
    int count = 0;
    for (NotificationStat stat : stats) {
      long nextTime = stat.timeHour.toMillis(false);
      // A gap of 24 hours or more closes the current run and resets the anchor to this row. With
      // rows at hour 0 (3), hour 5 (2) and the next day at hour 1 (4), the runs hold 5 and 4, so
      // the average is 4.5.
      if (nextTime - lastTime >= ONE_DAY) {
        counts.add(count);
        count = 0;
        lastTime = nextTime;
      }
      count += stat.total;
    }

    // The last run is never closed inside the loop, so it is added here, which leaves counts with
    // at least one entry.
    counts.add(count);
    int c = counts.size();
    if (c == 0) return null;

    float result = 0f;
    for (Integer i : counts) {
      result += i;
    }

    return result / c;
  }

  /**
   * Same run split as avgDailyCount but sums opened instead of total, so for the same rows both
   * divide by the same number of runs.
   */
  public static Float avgDailyOpen() {
    List<NotificationStat> stats = getStats();
    List<Integer> counts = new ArrayList<Integer>();
    if (stats.size() == 0) {
      return null;
    }

    long lastTime = stats.get(0).timeHour.toMillis(false);
    int count = 0;
    for (NotificationStat stat : stats) {
      long nextTime = stat.timeHour.toMillis(false);
      if (nextTime - lastTime >= ONE_DAY) {
        counts.add(count);
        count = 0;
        lastTime = nextTime;
      }
      count += stat.opened;
    }

    counts.add(count);
    int c = counts.size();
    if (c == 0) return null;

    float result = 0f;
    for (Integer i : counts) {
      result += i;
    }

    return result / c;
  }

  /**
   * Mean notifications per hour that has any row in the seven-day window, or null when there are
   * none. Rows at 9am with 2 and 3 and one at 10am with 1 give 6 over 2 hours, 3.0.
   */
  public static Float avgHourlyCount() {
    List<NotificationStat> stats = getStats();

    int total = 0;
    float avg = 0;
    // Starts at -1 so the first row opens the first hour.
    long lastHour = -1;
    for (NotificationStat stat : stats) {
      // Each row is one package for one hour, and the rows come in time order, so a row counts
      // a new hour only when its hour differs from the row before. Hours with no notifications
      // have no row, so they do not lower the average.
      if (stat.timeHour.toMillis(false) != lastHour) total += 1;
      lastHour = stat.timeHour.toMillis(false);
      avg += stat.total;
    }

    if (total == 0) {
      return null;
    }

    return avg / total;
  }

  /**
   * Same hour counting as avgHourlyCount, summing opened; an hour with rows but no opens still
   * counts in the divisor.
   */
  public static Float avgHourlyOpen() {
    List<NotificationStat> stats = getStats();

    int total = 0;
    float avg = 0;
    long lastHour = -1;
    for (NotificationStat stat : stats) {
      if (stat.timeHour.toMillis(false) != lastHour) total += 1;
      lastHour = stat.timeHour.toMillis(false);
      avg += stat.opened;
    }

    if (total == 0) {
      return null;
    }

    return avg / total;
  }

  /**
   * Rows from the last seven days up to now, oldest first; the daily and hourly averages rely on
   * this order when they compare each row with the one before.
   */
  public static List<NotificationStat> getStats() {
    Time nowTime = new Time();
    nowTime.setToNow();

    long endTime = nowTime.toMillis(false);
    long startTime = nowTime.toMillis(false) - SEVEN_DAYS;

    return new Select()
        .from(NotificationStat.class)
        .where("timeHour >= ? AND timeHour < ? ", startTime, endTime)
        .orderBy("timeHour ASC")
        .execute();
  }

  /**
   * Rows from local midnight to now, both bounds inclusive, with no order requested; midnight is a
   * fresh setToNow with hour, minute and second zeroed.
   */
  private static List<NotificationStat> getTodayStats() {
    Time nowTime = new Time();
    nowTime.setToNow();

    Time midnight = new Time();
    midnight.setToNow();
    midnight.hour = 0;
    midnight.minute = 0;
    midnight.second = 0;

    long start = midnight.toMillis(false);
    long end = nowTime.toMillis(false);

    return new Select()
        .from(NotificationStat.class)
        .where("timeHour <= ? AND timeHour >= ?", end, start)
        .execute();
  }

  /**
   * Returns 24 values, index 0 for midnight through 23, each the summed total of rows at that hour
   * of day divided by how many such rows there were. Rows for every package and day count
   * separately, so two packages at 9am with 4 and 2 give 3.0, not 6.
   */
  public static List<Float> hourByHourCount() {
    List<NotificationStat> stats = getStats();

    Map<Integer, Integer> totalPerHour = new HashMap<Integer, Integer>();
    Map<Integer, Integer> countPerHour = new HashMap<Integer, Integer>();

    for (NotificationStat s : stats) {
      int hour = s.timeHour.hour;
      if (!totalPerHour.containsKey(hour)) {
        totalPerHour.put(hour, s.total);
      } else {
        totalPerHour.put(hour, totalPerHour.get(hour) + s.total);
      }
      if (!countPerHour.containsKey(hour)) {
        countPerHour.put(hour, 1);
      } else {
        countPerHour.put(hour, countPerHour.get(hour) + 1);
      }
    }

    List<Float> avgList = new ArrayList<Float>();
    for (int i = 0; i < 24; i++) {
      if (totalPerHour.containsKey(i)) {
        int total = totalPerHour.get(i);
        int count = countPerHour.get(i);
        if (count != 0) {
          avgList.add((float) total / count);
        } else {
          avgList.add(0f);
        }
      } else {
        avgList.add(0f);
      }
    }

    return avgList;
  }

  /**
   * Returns the largest of the 24 hour-of-day averages, rounded to a whole number, not the hour
   * where it occurs; 0 when there are no rows, since max starts at 0.
   */
  public static int maxHour() {
    List<Float> countByHour = hourByHourCount();

    float max = 0;
    for (int i = 0; i < 24; i++) {
      max = countByHour.get(i) > max ? countByHour.get(i) : max;
    }
    return Math.round(max);
  }

  /**
   * Turns a 24-hour value into a 12-hour label: 0 gives 12am, 12 gives 12pm and 13 gives 1pm.
   */
  private static String hourConversion(int hour) {
    String ampm;
    if (hour < 12) ampm = "am";
    else ampm = "pm";
    if (hour >= 12) hour -= 12;
    if (hour == 0) hour = 12;
    return hour + ampm;
  }

  /**
   * Builds and saves a new row; every caller passes a Time already cut to the start of the hour.
   */
  private static void createStatEntry(Time timeHour, String packageID, int total, int opened) {
    NotificationStat stat = new NotificationStat();
    stat.timeHour = timeHour;
    stat.packageID = packageID;
    stat.total = total;
    stat.opened = opened;
    stat.save();
  }

  /**
   * Adds one to the current hour's total for the given package, creating the row with total 1 and
   * opened 0 when it is missing.
   */
  public static void incTotalForLoop(String packageID) {
    Time time = new Time();
    time.setToNow();
    // Zeroing minute and second maps every notification in the hour to the same timeHour key;
    // without it each call would miss the existing row and create its own.
    time.minute = 0;
    time.second = 0;

    SimpleLogger.log("time is %d", time.toMillis(false));

    NotificationStat stat =
        new Select()
            .from(NotificationStat.class)
            .where("timeHour = ? AND packageID = ?", time.toMillis(false), packageID)
            .executeSingle();
    if (stat == null) {
      createStatEntry(time, packageID, 1, 0);
    } else {
      stat.total++;
      stat.save();
    }
  }

  /**
   * Same find-or-create step as incTotalForLoop, but the hour comes from entry.getTime() rather
   * than the current time.
   */
  public static void incTotal(NotificationEntry entry) {
    Time time = new Time();
    time.set(entry.getTime());
    time.minute = 0;
    time.second = 0;

    SimpleLogger.log("time is %d", time.toMillis(false));

    NotificationStat stat =
        new Select()
            .from(NotificationStat.class)
            .where("timeHour = ? AND packageID = ?", time.toMillis(false), entry.packageID)
            .executeSingle();
    if (stat == null) {
      createStatEntry(time, entry.packageID, 1, 0);
    } else {
      stat.total++;
      stat.save();
    }
  }

  /**
   * Counts one notification for the current hour under the fixed package string that
   * getInterestingStats also checks, with the same find-or-create step.
   */
  public static void incTotalForEchoNotifications() {
    Time time = new Time();
    time.setToNow();
    time.minute = 0;
    time.second = 0;

    SimpleLogger.log("time is %d", time.toMillis(false));

    NotificationStat stat =
        new Select()
            .from(NotificationStat.class)
            .where(
                "timeHour = ? AND packageID = ?",
                time.toMillis(false),
                "com.obvolia.androscreen.echo")
            .executeSingle();
    if (stat == null) {
      createStatEntry(time, "com.obvolia.androscreen.echo", 1, 0);
    } else {
      stat.total++;
      stat.save();
    }
  }

  /**
   * Adds one to opened for the entry's hour and package; when no row exists it creates one with
   * total 1 as well as opened 1, so a new row never has more opens than notifications.
   */
  public static void incOpen(NotificationEntry entry) {
    Time time = new Time();
    time.set(entry.getTime());
    time.minute = 0;
    time.second = 0;
    NotificationStat stat =
        new Select()
            .from(NotificationStat.class)
            .where("timeHour = ? AND packageID = ?", time.toMillis(false), entry.packageID)
            .executeSingle();
    if (stat == null) {
      createStatEntry(time, entry.packageID, 1, 1);
    } else {
      stat.opened++;
      stat.save();
    }
  }

  /**
   * Returns the installed app's label for a package name, or the package name itself when the
   * package manager does not know it.
   */
  public static String getAppNamebyPkg(Context ctx, String packageName) {
    PackageManager pm = ctx.getApplicationContext().getPackageManager();
    ApplicationInfo ai;
    try {
      ai = pm.getApplicationInfo(packageName, 0);
    } catch (final PackageManager.NameNotFoundException e) {
      ai = null;
    }
    return (ai != null ? pm.getApplicationLabel(ai) : packageName).toString();
  }

  /**
   * Width of each slot that the random draw in getInterestingStats falls into.
   */
  private static final double PROBABILITY = 0.1;

  /**
   * Draws one number in [0, 1) and uses its tenth to choose which figure to report, returning null
   * when that figure is missing or too small to mention. A draw from 0.5 to just under 0.6 matches
   * no branch and also returns null.
   */
  private static String getInterestingStats(final Context context) {

    double rand = Math.random();
    if (rand < PROBABILITY) {
      Float avg = avgHourlyCount();
      if (avg == null || avg <= 0) {
        return null;
      }
      // avg unboxes and is compared exactly with 1, so 1.4 rounds to 1 but still takes the plural
      // wording.
      if (avg == 1) {
        return "You receive " + Math.round(avg) + " notification/hour. Tap here for more stats.";
      } else {
        return "You receive " + Math.round(avg) + " notifications/hour. Tap here for more stats.";
      }
    } else if (rand < PROBABILITY * 2 && rand >= PROBABILITY) {
      Float avg = avgHourlyOpen();
      if (avg == null || avg <= 0) {
        return null;
      }

      if (avg == 1) {
        return "You open " + Math.round(avg) + " notification/hour. Tap here for more stats.";
      } else {
        return "You open " + Math.round(avg) + " notifications/hour. Tap here for more stats.";
      }
    } else if (rand < PROBABILITY * 3 && rand >= PROBABILITY * 2) {

      Float avg = avgDailyCount();
      if (avg == null || avg <= 0) {
        return null;
      }
      if (avg == 1) {
        return "You receive "
            + Math.round(avg)
            + " notification each day. Tap here for more stats.";
      } else {
        return "You receive "
            + Math.round(avg)
            + " notifications each day. Tap here for more stats.";
      }
    } else if (rand < PROBABILITY * 4 && rand >= PROBABILITY * 3) {

      Float avg = avgDailyOpen();
      // This branch needs an average above 1, not just above 0, before it reports anything.
      if (avg == null || avg <= 1) {
        return null;
      }
      return "You open on average "
          + Math.round(avg)
          + " notifications every day. Tap here for more stats.";

    } else if (rand < PROBABILITY * 5 && rand >= PROBABILITY * 4) {

      Float avg = avgDailyCount();
      if (avg != null) {
        // The value is compared with a fixed 30 notifications per day. For example, an average of
        // 45 gives value 1.5 and "50% more". An average of 15 gives "50% less".
        float avgNumber = 30f;
        float value = avg / avgNumber;

        float more = Math.abs(value - 1) * 100;
        String formatted = String.format("%.0f%%", more);

        if (value > 1) {
          return "You receive "
              + formatted
              + " more notifications than the average user. Tap here for more stats.";
        } else {
          return "You receive "
              + formatted
              + " less notifications than the average user. Tap here for more stats.";
        }
      } else {
        return null;
      }
    } else if (rand < PROBABILITY * 7 && rand >= PROBABILITY * 6) {

      Float avg = avgDailyCount();
      // The message appears only when today is more than 20% above the daily average; 40 against
      // an average of 30 passes, since 40 exceeds 36, and is reported as 10 more.
      float today = todayCount();

      if (avg == null || today <= avg * 1.2) {
        return null;
      }
      SimpleLogger.log("avg %f today %f", avg, today);
      return "You received "
          + Math.round(today - avg)
          + " more notifications today than average. Tap here for more stats.";
    } else if (rand < PROBABILITY * 8 && rand >= PROBABILITY * 7) {

      List<AppPercentage> list = appCount();
      if (list == null || list.size() == 0) {
        return null;
      }
      // Picks one of the up to five top packages with equal chance; a share of 0.256 is shown as
      // 26%.
      int pick = (int) (Math.random() * list.size());
      AppPercentage app = list.get(pick);
      return getAppNamebyPkg(context, app.packageID)
          + " sends "
          + Math.round(app.percentage * 100)
          + "% of your notifications. Tap here for more stats.";
    } else if (rand < PROBABILITY * 9 && rand >= PROBABILITY * 8) {
      List<AppPercentage> list = appCount();
      if (list == null) {
        return null;
      }
      // appCount returns null rather than an empty list, so after the null check the list has at
      // least one entry.
      AppPercentage top = list.get(0);
      // When the fixed package string leads, this draw shows no message.
      if (top.packageID.equals("com.obvolia.androscreen.echo")) {
        return null;
      } else {
        return getAppNamebyPkg(context, top.packageID)
            + " sends the most notifications. Tap here for more stats.";
      }
    } else if (rand < PROBABILITY * 10 && rand >= PROBABILITY * 9) {
      // Counts since local midnight, with singular wording for exactly one and plural otherwise.
      int cnt = todayCount();
      if (cnt == 0) {
        return "You received no notifications today. Tap here for more stats.";
      } else if (cnt == 1) {
        return "You received " + cnt + " notification today. Tap here for more stats.";
      } else {
        return "You received " + cnt + " notifications today. Tap here for more stats.";
      }
    }
    return null;
  }

  /**
   * Sum of total over today's rows for all packages; 0 when there are none.
   */
  public static int todayCount() {
    int cnt = 0;
    List<NotificationStat> stats = getTodayStats();
    for (NotificationStat s : stats) {
      cnt += s.total;
    }
    return cnt;
  }

  /**
   * Sum of opened over today's rows for all packages; 0 when there are none.
   */
  public static int todayOpened() {
    int cnt = 0;
    List<NotificationStat> stats = getTodayStats();
    for (NotificationStat s : stats) {
      cnt += s.opened;
    }
    return cnt;
  }

  /**
   * Starts the stats settings screen as a new task, then, if the lock screen is set not to
   * activate, turns it on and posts a restart event on the bus. If the activity cannot be found it
   * returns before touching the config.
   */
  private static void openSettings(Context context) {
    try {
      Intent intent = new Intent(context, SettingsStatsActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      Config config = App.get().getConfig();
      if (!config.shouldLockScreenActivate()) {
        config.setLockScreenShouldActivate(true);
        BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_RESTART));
      }
    } catch (ActivityNotFoundException e) {
      return;
    }
  }

  /**
   * Shows one randomly chosen figure in a blue toast for 3.5 seconds and returns true, or returns
   * false without showing anything when getInterestingStats gives null.
   */
  public static boolean showToast(Context context) {
    String message = getInterestingStats(context);

    if (message == null) {
      return false;
    }

    final SuperToast superToast = new SuperToast(context.getApplicationContext());
    superToast.setDuration(3500);
    superToast.setColor(Style.blue().color);

    superToast.setTextSize(16);
    superToast.setTextColor(Color.WHITE);
    superToast.setTypefaceStyle(Typeface.NORMAL);
    superToast.setText(message);
    superToast.setAnimations(1);
    // Clears the toast's text once it is dismissed.
    superToast.setOnDismissListener(
        new SuperToast.OnDismissListener() {

          @Override
          public void onDismiss(View view, Parcelable token) {
            superToast.setText("");
          }
        });

    superToast.show();
    return true;
  }
}
