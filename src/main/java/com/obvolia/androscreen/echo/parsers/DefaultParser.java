/*
 * Turns a StatusBarNotification into a NotificationParserResult. It copies the icon, id, priority,
 * package, tag, content intent, ongoing flag, time and app label, and records whether the
 * notification alerts by sound or vibration. On API level 21 and up, content comes from the
 * notification's extras through parseData. Below that, each present RemoteViews (big, regular,
 * ticker) is read by getViewData into a ParserTempResultHolder and added under its detail level,
 * and the result is then organized. getViewData reaches the RemoteViews' recorded actions through
 * reflection and parcels each one to recover setText, setTime and setImageResource arguments.
 */
package com.obvolia.androscreen.echo.parsers;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.obvolia.androscreen.echo.NotificationParserResult;
import com.obvolia.androscreen.echo.SimpleLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DefaultParser {
    public static NotificationParserResult extractData(Context context, StatusBarNotification sbn)
    {
        Notification n = sbn.getNotification();
        boolean hasSound = false;
        boolean hasVibrate = false;

        NotificationParserResult finalResult = new NotificationParserResult();

        finalResult.setSmallIcon(n.icon);
        finalResult.setNotificationID(sbn.getId());
        finalResult.setPriority(n.priority);

        // Falls back to the label "Notification" when the package cannot be found.
        finalResult.setAppName(getAppName(context, sbn.getPackageName()));

        finalResult.setPackageName(sbn.getPackageName());
        finalResult.setTagName(sbn.getTag());
        finalResult.setIntent(n.contentIntent);
        finalResult.setIsOngoing(sbn.isOngoing());

        finalResult.setTime(n.when);

        // A sound or vibration default or an explicit sound or pattern counts as an alert.
        if ((n.defaults & Notification.DEFAULT_SOUND) > 0 || n.sound != null)    hasSound = true;
        if ((n.defaults & Notification.DEFAULT_VIBRATE) > 0 || n.vibrate != null)    hasVibrate = true;

        // Example: defaults holds only DEFAULT_VIBRATE and sound is null, so hasSound stays false,
        // hasVibrate is true and hasAlerts is true.
        finalResult.setHasAlerts(hasSound || hasVibrate);

        if (Build.VERSION.SDK_INT >= 21) {
            finalResult.parseData(n.extras, n);
        }
        else {

            // parse detail level record
            if (n.bigContentView != null)
            {
                // Each level is added only when its view exists, so a notification with only
                // contentView yields just an INFO_REGULAR entry; detail is added first, then
                // regular, then brief.
                ParserTempResultHolder holder = getViewData(n.bigContentView, n);
                finalResult.addData(NotificationParserResult.INFO_DETAIL, holder);
            }

            // parse normal level record
            if (n.contentView != null)
            {
                ParserTempResultHolder holder = getViewData(n.contentView, n);
                finalResult.addData(NotificationParserResult.INFO_REGULAR, holder);
            }

            // parse brief level record
            if (n.tickerView != null)
            {
                ParserTempResultHolder holder = getViewData(n.tickerView, n);
                finalResult.addData(NotificationParserResult.INFO_BRIEF, holder);
            }

            // organize runs only on this older-platform path, after every present level has been
            // added.
            finalResult.organize(context);
        }

        return finalResult;
    }

    private static String getAppName(Context context, String pname)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try
        {
            // Flags 0 asks for no extra metadata; a missing package throws NameNotFoundException,
            // caught below.
            info = pm.getApplicationInfo((pname), 0);
        }
        catch (final PackageManager.NameNotFoundException ignored)
        {
            info = null;
        }
        return (info != null ? pm.getApplicationLabel(info) : "Notification").toString();
    }

    /**
     * Returns texts, image ids and times in the order their actions appear in the RemoteViews. On
     * any failure the lists gathered so far are returned, so the result may be partial or empty
     * but is never null.
     */
    private static ParserTempResultHolder getViewData(RemoteViews views, Notification n)
    {
        final List<Integer> imgs = new ArrayList<Integer>();
        final List<String> txts = new ArrayList<String>();
        final List<Long> dates = new ArrayList<Long>();

        try
        {
            // mActions is a private field of RemoteViews, so access must be forced; if it is
            // absent, the exception is caught below and all three lists come back empty.
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                // Rewinds so the reads start at what writeToParcel wrote first.
                parcel.setDataPosition(0);

                // The tag tells which type of action it is
                int tag = parcel.readInt();
                // Only actions tagged 2 are read; the reads below assume their order: view id,
                // method name, a type int, then the value.
                if (tag != 2) continue;

                // View ID
                parcel.readInt();
                String methodName = parcel.readString();
                if (methodName == null) continue;
                else if (methodName.equals("setText")) {
                    // Parameter "type"; is not needed
                    parcel.readInt();
                    // The value to set
                    CharSequence charSequence = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                    // Trimmed before storing, so "  Hello " is kept as "Hello".
                    String text = charSequence.toString().trim();

                    txts.add(text);
                }
                // Parameter "type"; is not needed
                else if (methodName.equals("setTime")) {
                    parcel.readInt();

                    // The setTime value is read as a long and kept unconverted.
                    long time = parcel.readLong();
                    dates.add(time);
                }
                else if (methodName.equals("setImageResource"))
                {
                    // Parameter "type"; is not needed
                    parcel.readInt();
                    Integer imageId = parcel.readInt();

                    // Unboxing compares values: with icon 5, setImageResource(5) is dropped and
                    // setImageResource(7) is kept, so the small icon never appears in the image
                    // list.
                    if (imageId != n.icon)
                        imgs.add(imageId);
                }

                parcel.recycle();
            }
        } catch (Exception e) {
            // Any exception, from reflection or parcel reads, is logged with its stack trace
            // instead of being thrown.
            SimpleLogger.log("parser exception %s", Log.getStackTraceString(e));
        }

        return new ParserTempResultHolder(txts, imgs, dates);
    }
}
