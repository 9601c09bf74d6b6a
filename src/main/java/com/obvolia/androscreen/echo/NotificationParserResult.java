/*
 * Holds one notification's metadata and turns its text into a display title and content, either
 * from stored text lists or from the notification's extras Bundle. organize() merges the lists
 * stored through addData, drops bare integers and repeats, sets a default title, then sends the
 * list to a per-package parser. parseData() takes title and content from the extras, then sends
 * the "android.textLines" array to a per-package "L" parser; for some packages it also sets
 * hasAlerts. Both paths call packageName.equals, so setPackageName must come first, and setAppName
 * should come first because appName is the fallback title.
 */
package com.obvolia.androscreen.echo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;

import com.obvolia.androscreen.echo.parsers.ParserTempResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationParserResult {
    /**
     * Keys for addData; organize reads the regular list, or the brief one if there is no regular
     * list, then appends the detail list.
     */
    public static String INFO_DETAIL = "_info_detail_";
    public static String INFO_REGULAR = "_info_regular_";
    public static String INFO_BRIEF = "_info_brief_";

    /**
     * One text holder per INFO_* key; a second addData with the same key replaces the first.
     */
    private Map<String, ParserTempResultHolder> data = new HashMap<String, ParserTempResultHolder>();
    private PendingIntent intent;
    private Time time;
    private String appName;
    /**
     * title and content are rewritten by the parsers; detail holds the string form of the combined
     * list from organize.
     */
    private String title, content, detail;
    private int smallIcon;
    private String packageName;
    private String tagName;
    private int priority;
    private boolean isOngoing;
    private boolean hasAlerts;
    private boolean isImportant;
    private int notificationID;
    static final long serialVersionUID = 42L;
    private int groupType;


    /**
     * Takes the title from item startHead and builds content as bullet lines from item starContent
     * to the end, with no newline after the last one. For ["Inbox","2 new","A","B"] with (0, 2),
     * title is "Inbox" and content is "• A\n• B". The "\n..." marker depends on the size of the
     * whole list, not on the number of bullets.
     */
    private void emailListParse(List<String> parsedList, int startHead, int starContent) {
        title = parsedList.get(startHead);
        content = "";
        for (int ind = starContent; ind < parsedList.size(); ind++) {
            if (ind == parsedList.size() - 1)
                content += ("• " + parsedList.get(ind));
            else
                content += ("• " + parsedList.get(ind) + "\n");
        }
        if (parsedList.size() > 8)
            content += "\n...";
    }

    /**
     * Accepts an optional leading minus followed only by ASCII digits, since '/' and ':' sit just
     * below and above '0'..'9'. "-12" is true; "-", "", null, "+5" and "1.5" are false. organize
     * uses it to drop bare counts such as "3".
     */
    private static boolean isInteger(String s) {
        if (s == null)
            return false;
        int length = s.length();
        if (length == 0)
            return false;
        int i = 0;
        if (s.charAt(0) == '-') {
            if (length == 1)
                return false;
            i = 1;
        }
        for (; i < length; i++) {
            char c = s.charAt(i);
            if (c <= '/' || c >= ':') {
                return false;
            }
        }
        return true;
    }

    /**
     * Method to handle Android email
     *
     * @param listOfItems
     */
    private void mAndroidEmail(List<String> listOfItems) {
        // Three items are read the default way, more than three get a device-dependent split, and
        // fewer fall through to the default.
        if (listOfItems.size() == 3) {
            mDefaultParsing(listOfItems);
        } else if (listOfItems.size() > 3) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
                String string = listOfItems.get(2);
                // Splits on runs of three whitespace characters; a line without such a run is
                // read the default way.
                String[] strArr = string.split("\\s{3}");
                if (strArr.length > 1) {
                    title = strArr[0].trim();
                    content = strArr[1].trim();
                } else {
                    mDefaultParsing(listOfItems);
                }
            } else {
                // On other devices, item 0 is the title and items from index 2 become bullets.
                emailListParse(listOfItems, 0, 2);
            }
        }
        else
            mDefaultParsing(listOfItems);

    }

    private void mAndroidEmailL(CharSequence[] csl) {

        // A null or empty array leaves title and content unchanged.
        if(csl != null && csl.length > 0) {
            String[] strings;
            String con = csl[0].toString();
            // With limit 2, only the first ": " separates, so "Ann: Re: Lunch" gives title "Ann"
            // and content "Re: Lunch"; a line without ": " keeps appName as title and the whole
            // line as content.
            strings = con.split(": ", 2); // split into maximum 2 strings

            title = appName;
            content = con;

            if(strings.length > 1) {
                title = strings[0].trim();
                content = strings[1].trim();
            }
        }
    }

    /**
     * Four items give title item 0 and content item 1; five to eight items split item 3, and nine
     * or more split item 4, on the first ':'. The parts are not trimmed, and fewer than four items
     * use the default.
     */
    private void mAquaMailParsing(List<String> listOfItems) {
        String string = "";
        if (listOfItems.size() == 4) {
            title = listOfItems.get(0);
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 4 && listOfItems.size() < 9) {
            string = listOfItems.get(3);
            String[] strArr = string.split(":", 2);
            if (strArr.length > 1) {
                title = strArr[0];
                // With limit 2 and more than one part, this is always the text after the first
                // colon.
                content = strArr[(strArr.length - 1)];
            } else {
                mDefaultParsing(listOfItems);
            }
        } else if (listOfItems.size() > 8) {
            string = listOfItems.get(4);
            String[] strArr = string.split(":", 2);
            if (strArr.length > 1) {
                title = strArr[0];
                content = strArr[(strArr.length - 1)];
            } else {
                mDefaultParsing(listOfItems);
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Four or fewer items use the default; more than four items take the title from item 0 and
     * build bullets from index 3.
     */
    private void mCloudMagicEmail(List<String> listOfItems) {
        if (listOfItems.size() == 4) {
            mDefaultParsing(listOfItems);
        } else if (listOfItems.size() > 4) {
            emailListParse(listOfItems, 0, 3);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Sets only content; title keeps whatever the caller already set. organize calls parsers only
     * with two or more items, so here item 1 is normally the content.
     */
    private void mDefaultParsing(List<String> data) {
        if (data.isEmpty()) {
            content = "";
        } else if (data.size() == 1) {
            content = data.get(0).trim();
        } else {
            content = data.get(1).trim();
        }
    }

    /**
     * The last text line is the newest message; title stays as taken from the extras.
     */
    private void mFBMessengerParsingL(CharSequence[] csl) {
        if(csl != null && csl.length > 0) {
            content = csl[csl.length - 1].toString();
        }
    }

    /**
     * Four items: item 2 is split at the first run of three whitespace characters into title and
     * content, otherwise items 0 and 1 are used. More than four: the same split, otherwise content
     * is all of item 2 and title stays as organize set it.
     */
    private void mGmailParsing(List<String> listOfItems) {
        String string = "";
        if (listOfItems.size() == 4) {
            string = listOfItems.get(2);
            String[] strArr = string.split("\\s{3}", 2);
            title = appName;
            content = string;
            if (strArr.length > 1) {
                title = strArr[0];
                content = strArr[1];
            } else {
                title = listOfItems.get(0);
                content = listOfItems.get(1);
            }
        } else if (listOfItems.size() > 4) {
            string = listOfItems.get(2);
            String[] strArr = string.split("\\s{3}", 2);
            if (strArr.length == 2) {
                title = strArr[0];
                content = strArr[1];
            } else {
                // With limit 2 a one-part result means no separator, so this is the whole of item
                // 2.
                content = strArr[(strArr.length - 1)];
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Uses the first text line, split at the first three whitespace characters into title and
     * content, untrimmed; without that separator, title is appName and content is the whole line.
     */
    private void mGmailParsingL(CharSequence[] csl) {

        if(csl != null && csl.length > 0) {
            String[] strings;
            String con = csl[0].toString();
            strings = con.split("\\s{3}", 2); // split into maximum 2 strings

            title = appName;
            content = con;

            if(strings.length > 1) {
                title = strings[0];
                content = strings[1];
            }
        }
    }


    /**
     * Three or fewer items use the default; more than three take the title from item 0 and bullets
     * from index 2.
     */
    private void mGoogleEmailParsing(List<String> listOfItems) {
        if (listOfItems.size() == 3) {
            mDefaultParsing(listOfItems);
        } else if (listOfItems.size() > 3) {
            emailListParse(listOfItems, 0, 2);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Same rule as mGmailParsingL: the first text line is split at three whitespace characters,
     * with appName and the whole line as fallback.
     */
    private void mGoogleEmailParsingL(CharSequence[] csl) {

        if(csl != null && csl.length > 0) {
            String[] strings;
            String con = csl[0].toString();
            strings = con.split("\\s{3}", 2);

            title = appName;
            content = con;

            if(strings.length > 1) {
                title = strings[0];
                content = strings[1];
            }
        }
    }

    private void mGoogleTalkParsing(List<String> listOfItems) {
        String string = "";
        // The pattern matches lines such as "5 new messages"; the last item is the newest message.
        if (listOfItems.get(0).matches("^\\d*( new messages)$")) {
            title = listOfItems.get(1);
            string = listOfItems.get(listOfItems.size() - 1);
            content = string;
        } else if (listOfItems.size() == 2) {
            title = listOfItems.get(0);
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 2) {
            string = listOfItems.get(2);
            // Only a multi-line item 2 is used here; its last line becomes content.
            String[] strArr = string.split("\\r?\\n");
            if (strArr.length > 1) {
                title = listOfItems.get(0);
                content = strArr[(strArr.length - 1)];
            } else {
                mDefaultParsing(listOfItems);
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mGoogleTalkParsingL(CharSequence[] csl) {

        if(csl != null && csl.length > 0) {
            // The last text line becomes content.
            content = csl[csl.length - 1].toString();
        }
    }

    private void mHTCEmail(List<String> listOfItems) {
        // With four items, item 2 must split into exactly two parts on three whitespace
        // characters. If it doesn't, item 3 is tried as two lines: item 2 becomes the title and
        // the first line of item 3 the content. If that fails too, item 2 and item 3 are used
        // whole.
        if (listOfItems.size() == 4) {
            String string = listOfItems.get(2);
            String[] strArr = string.split("\\s{3}");
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                string = listOfItems.get(3);
                strArr = string.split("\\r?\\n");
                if (strArr.length == 2) {
                    title = listOfItems.get(2).trim();
                    content = strArr[0].trim();
                } else {
                    title = listOfItems.get(2);
                    content = listOfItems.get(3).trim();
                }
            }
        } else if (listOfItems.size() > 2) {
            // Without a triple-space separator the items are read the default way.
            String[] strArr = listOfItems.get(2).split("\\s{3}");
            if (strArr.length > 1) {
                title = strArr[0];
                content = strArr[1].trim();
            } else {
                mDefaultParsing(listOfItems);
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Three items: title from item 0, content from the last line of item 2. More than three: the
     * second-to-last item is split on two whitespace characters; for ["Messages","2 new","Ann  Hi
     * there","12:30"] that gives "Ann" and "Hi there".
     */
    private void mHTCParsing(List<String> listOfItems) {
        String string = "";
        String[] strArr;
        if (listOfItems.size() == 3) {
            title = listOfItems.get(0);
            string = listOfItems.get(listOfItems.size() - 1);
            strArr = string.split("\\r?\\n");
            string = strArr[(strArr.length - 1)];
            content = string.trim();
        } else if (listOfItems.size() > 3) {
            strArr = listOfItems.get(listOfItems.size() - 2).split("\\s{2}");
            if (strArr.length > 1) {
                // Parts after the second are dropped.
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                title = listOfItems.get(0).trim();
                content = listOfItems.get(listOfItems.size() - 2).trim();
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Follows the same rules as mGmailParsing: four items try a three-whitespace split of item 2,
     * then fall back to items 0 and 1; more items take the split, or all of item 2 as content.
     */
    private void mInboxParsing(List<String> listOfItems) {
        String str = "";
        if (listOfItems.size() == 4) {
            str = listOfItems.get(2);
            String[] strArr = str.split("\\s{3}", 2);
            title = appName;
            content = str;
            if (strArr.length > 1) {
                title = strArr[0];
                content = strArr[1];
            } else {
                title = listOfItems.get(0);
                content = listOfItems.get(1);
            }
        } else if (listOfItems.size() > 4) {
            str = listOfItems.get(2);
            String[] strArr = str.split("\\s{3}", 2);
            if (strArr.length == 2) {
                title = strArr[0];
                content = strArr[1];
            } else {
                content = strArr[(strArr.length - 1)];
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Three items give title and content from items 0 and 1; four to seven items build bullets
     * from index 2, and eight or more from index 3, so a longer list skips one more leading item.
     */
    private void mK9MailParsing(List<String> parsedList) {
        if (parsedList.size() == 3) {
            title = parsedList.get(0);
            content = parsedList.get(1);
        } else if (parsedList.size() > 3 && parsedList.size() < 8) {
            emailListParse(parsedList, 0, 2);
        } else if (parsedList.size() > 7) {
            emailListParse(parsedList, 0, 3);
        } else {
            mDefaultParsing(parsedList);
        }
    }

    /**
     * For more than three items, item 2 must split into exactly two parts on three whitespace
     * characters; otherwise title comes from item 0 and content is the first part of item 2,
     * trimmed.
     */
    private void mLGEmail(List<String> listOfItems) {
        if (listOfItems.size() > 3) {
            String[] strArr = listOfItems.get(2).split("\\s{3}");
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                title = listOfItems.get(0).trim();
                content = strArr[0].trim();
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * Expects "sender - message" text: "Ann - Hi" gives title "Ann" and content "Hi". When there
     * is more than one hyphen the split gives three parts, so the fallback branch keeps only the
     * text before the first hyphen.
     */
    private void mLGParsing(List<String> listOfItems) {
        String string = "";
        String[] strArr;
        if (listOfItems.size() == 3) {
            string = listOfItems.get(2);
            strArr = string.split("\\r?\\n");
            string = strArr[(strArr.length - 1)];
            strArr = string.split("-");
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                title = listOfItems.get(0).trim();
                content = strArr[0].trim();
            }
        } else if (listOfItems.size() == 2) {
            string = listOfItems.get(1);
            strArr = string.split("-");
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                mDefaultParsing(listOfItems);
            }
        } else if (listOfItems.size() > 3) {
            // Skips non-empty items and reads the item after the first empty one, then stops.
            // Because organize removes repeats, the list holds at most one empty string. Without
            // one, title and content stay as organize set them.
            for (int id = 0; id < listOfItems.size(); id++) {
                if (!listOfItems.get(id).isEmpty()) continue;
                if (listOfItems.get(id + 1) != null) {
                    string = listOfItems.get(id + 1);
                    strArr = string.split("-");
                    String[] strArr2 = listOfItems.get(id + 1).split("\\r?\\n");
                    if (strArr.length == 2) {
                        title = strArr[0].trim();
                        content = strArr[1].trim();
                    } else if (strArr2.length > 1) {
                        title = listOfItems.get(0).trim();
                        content = strArr2[(strArr2.length - 1)].trim();
                    } else {
                        title = listOfItems.get(0).trim();
                        content = (listOfItems.get(id + 1));
                    }
                    break;
                } else {
                    mDefaultParsing(listOfItems);
                }
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    /**
     * The title is always the app name, whatever the item count.
     */
    private void mOutlookParsing(List<String> listOfItems) {
        title = appName;
        if (listOfItems.size() == 3) {
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 3) {
            content = listOfItems.get(2);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mTextraParsing(List<String> listOfItems) {
        if (listOfItems.size() == 2) {
            // Expects "sender- message" in the first item; without "- ", the second item is the
            // content.
            String[] strArr = listOfItems.get(0).split("- ", 2);
            if (strArr.length > 1) {
                title = strArr[0];
                content = strArr[1];
            } else {
                mDefaultParsing(listOfItems);
            }
        } else if (listOfItems.size() == 3) {
            title = listOfItems.get(0);
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 3) {
            title = listOfItems.get(0);
            content = listOfItems.get(2);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mTextraParsingL(CharSequence[] csl) {

        if(csl != null && csl.length > 0) {
            // The first text line becomes content; title stays as taken from the extras.
            content = csl[0].toString();
        }
    }

    /**
     * Two items give title and content directly; with more, item 1 is skipped and item 2 is the
     * content.
     */
    private void mTimelyAppParsing(List<String> listOfItems) {
        if (listOfItems.size() == 2) {
            title = listOfItems.get(0);
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 2) {
            title = listOfItems.get(0);
            content = listOfItems.get(2);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mTumblrParsing(List<String> listOfItems) {
        String string = "";
        // Needs more than three items and a space in item 2.
        if (listOfItems.size() > 3 && listOfItems.get(2).indexOf(' ') >= 0) {
            string = listOfItems.get(2);
            // Text up to the first space is the title; an item without a space is read the
            // default way.
            title = string.substring(0, listOfItems.get(2).indexOf(' '));
            // For "alice liked your post" this gives title "alice" and content "liked your post".
            content = string.substring(string.indexOf(' ') + 1);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mWhatsAppParsing(List<String> listOfItems) {
        // With more than three items, the last item is taken as the newest message.
        if (listOfItems.size() == 3) {
            title = listOfItems.get(0);
            content = listOfItems.get(1);
        } else if (listOfItems.size() > 3) {
            title = listOfItems.get(0);
            content = listOfItems.get(listOfItems.size() - 1);
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mWhatsAppParsingL(CharSequence[] csl) {
        if(csl != null && csl.length > 0) {
            // The last text line becomes content.
            content = csl[csl.length - 1].toString();
        }
    }

    /**
     * Three items: item 0 is split on its first ": ". More than three: item 2 is split on its
     * first ':', and without one the whole of item 2, trimmed, is the content with the title left
     * unchanged.
     */
    private void mYahooParsing(List<String> listOfItems) {
        String str = "";
        if (listOfItems.size() == 3) {
            str = listOfItems.get(0);
            String[] strArr = str.split(": ", 2);
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                title = listOfItems.get(0);
                content = listOfItems.get(1);
            }
        } else if (listOfItems.size() > 3) {
            str = listOfItems.get(2);
            String[] strArr = str.split(":", 2);
            if (strArr.length == 2) {
                title = strArr[0].trim();
                content = strArr[1].trim();
            } else {
                content = strArr[(strArr.length - 1)].trim();
            }
        } else {
            mDefaultParsing(listOfItems);
        }
    }

    private void mYahooParsingL(CharSequence[] csl) {

        if(csl != null && csl.length > 0) {
            // Sample: Yahoo Groups : Members received my document Yahoo Dark ...
            String[] strings;
            String con = csl[0].toString();
            // As in mAndroidEmailL, the first ": " separates title from content, but the parts are
            // not trimmed; without it, appName and the whole line are used.
            strings = con.split(": ", 2);

            title = appName;
            content = con;

            if(strings.length > 1) {
                title = strings[0];
                content = strings[1];
            }
        }
    }

    /**
     * organize reads the textList of the holders stored here under the INFO_* keys.
     */
    public void addData(String type, ParserTempResultHolder holder) {
        this.data.put(type, holder);
    }

    public boolean containsAlerts() {
        return hasAlerts;
    }

    public String getAppName() { return appName; }

    public String getContentText() {
        // Null until a parser or parseData sets it; callers always get a string.
        return content == null ? "" : content;
    }

    public String getDetail() {
        // Null before organize; afterwards the list form, such as "[Gmail, 3, Ann]", including the
        // numbers and repeats that the parsers never see.
        return detail;
    }

    public int getGroupType() {
        return groupType;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public boolean getIsOngoing() {
        return isOngoing;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Loads the posting package's resources through the PackageManager to resolve the stored icon
     * id. If the package's resources can't be loaded, the exception is swallowed and null is
     * returned.
     */
    public Drawable getSmallIcon(Context context) {
        Drawable icon = null;
        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (Exception e) {
            res = null;
        }
        if (res != null) {
            icon = res.getDrawable(smallIcon);
        }
        return icon;
    }

    public int getSmallIconID() {
        return smallIcon;
    }

    public String getTagName() {
        return tagName;
    }

    public Time getTime() {
        return time;
    }

    public String getTitleText() {
        // Null until set; callers always get a string.
        return title == null ? "" : title;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public void organize(Context appContext) {
        List<String> toBeParsed = new ArrayList<String>();
        List<String> mainText = new ArrayList<String>();
        // Only one main list is used: the regular list wins over the brief list when both exist.
        if (data.containsKey(INFO_REGULAR)) {
            ParserTempResultHolder parsedHolder = data.get(INFO_REGULAR);
            toBeParsed.addAll(parsedHolder.textList);
            mainText.addAll(parsedHolder.textList);
        } else if (data.containsKey(INFO_BRIEF)) {
            ParserTempResultHolder parsedHolder = data.get(INFO_BRIEF);
            toBeParsed.addAll(parsedHolder.textList);
            mainText.addAll(parsedHolder.textList);
        }
        if (data.containsKey(INFO_DETAIL))
            toBeParsed.addAll(data.get(INFO_DETAIL).textList);

        // Taken before filtering, so detail keeps integers and repeats.
        detail = toBeParsed.toString();

        // The LinkedHashSet drops repeats while keeping first-seen order, and isInteger drops bare
        // numbers: ["Gmail","3","Ann","Ann"] becomes ["Gmail","Ann"].
        Set<String> dataset = new LinkedHashSet<String>();
        for (String item : toBeParsed) {
            if (isInteger(item) == true)
                continue;
            dataset.add(item);
        }
        List<String> listOfItems = new ArrayList<String>(dataset);

        // Per-package parsers may replace this default title.
        title = listOfItems.size() < 2 ? appName : listOfItems.get(0);

        // Empty and single-item lists are settled here, so every parser below gets at least two
        // items.
        if (listOfItems.isEmpty()) {
            content = "";
        } else if (listOfItems.size() == 1) {
            content = listOfItems.get(0);
        } else if (packageName.equals("com.google.android.gm")) {
            mGmailParsing(listOfItems);
        } else if (packageName.equals("com.yahoo.mobile.client.android.mail")) {
            mYahooParsing(listOfItems);
        } else if (packageName.equals("com.outlook.Z7")) {
            mOutlookParsing(listOfItems);
        } else if (packageName.equals("com.google.android.talk")) {
            mGoogleTalkParsing(listOfItems);
        } else if (packageName.equals("com.whatsapp")) {
            mWhatsAppParsing(listOfItems);
        } else if (packageName.equals("ch.bitspin.timely")) {
            mTimelyAppParsing(listOfItems);
        } else if (packageName.equals("com.textra")) {
            mTextraParsing(listOfItems);
        } else if (packageName.equals("org.kman.AquaMail")) {
            mAquaMailParsing(listOfItems);
        } else if (packageName.equals("com.fsck.k9")) {
            mK9MailParsing(listOfItems);
        } else if (packageName.equals("com.google.android.email")) {
            mGoogleEmailParsing(listOfItems);
        } else if (packageName.equals("com.android.email")) {
            mAndroidEmail(listOfItems);
        } else if (packageName.equals("com.cloudmagic.mail")) {
            mCloudMagicEmail(listOfItems);
        } else if (packageName.equals("com.google.android.apps.inbox")) {
            mInboxParsing(listOfItems);
        } else if (packageName.equals("com.htc.sense.mms")) {
            mHTCParsing(listOfItems);
        } else if (packageName.equals("com.htc.android.mail")) {
            mHTCEmail(listOfItems);
        } else if (packageName.equals("com.lge.email")) {
            mLGEmail(listOfItems);
        } else if (packageName.equals("com.tumblr")) {
            mTumblrParsing(listOfItems);
        } else {
            // Unknown packages keep title from item 0 and take item 1, trimmed, as content.
            mDefaultParsing(listOfItems);
        }
    }

    public void parseData(Bundle extras, Notification notification) {

        String android_title = extras.getCharSequence("android.title", "").toString(); // could be NULL, so set default to ""
        android_title += "";
        CharSequence android_text = extras.getCharSequence("android.text");
        extras.getCharSequence("android.subText");
        extras.getCharSequence("android.infoText");
        CharSequence android_summaryText = extras.getCharSequence("android.summaryText");
        // Text lines hold the lines of an expanded or grouped notification; the "L" parsers read
        // only this array.
        CharSequence[] android_textLines = extras.getCharSequenceArray("android.textLines");


        title = android_title;
        // The first text line wins over android.text; with neither, content keeps its earlier
        // value.
        if(android_textLines != null && android_textLines.length > 0) {
            content = android_textLines[0].toString();
        }
        else if(android_text != null) {
            content = android_text.toString();
        }

        // Start parsing
        if (packageName.equals("com.google.android.gm")) {
            // Every "L" parser leaves title and content unchanged when textLines is null or empty.
            mGmailParsingL(android_textLines);
        } else if (packageName.equals("com.yahoo.mobile.client.android.mail")) {
            mYahooParsingL(android_textLines);
        } else if (packageName.equals("com.whatsapp")) {
            mWhatsAppParsingL(android_textLines);

            // WhatsApp: if: textLines == null and no summaryText, then hasAlerts == false
            if (android_textLines == null && android_summaryText == null) {
                setHasAlerts(false);
            }
            // WhatsApp: otherwise hasAlerts = true
            else {
                setHasAlerts(true);
            }
        } else if (packageName.equals("com.google.android.email")) {
            mGoogleEmailParsingL(android_textLines);
        } else if (packageName.equals("com.android.email")) {
            mAndroidEmailL(android_textLines);
        } else if (packageName.equals("com.textra")) {
            mTextraParsingL(android_textLines);
        } else if (packageName.equals("com.google.android.talk")) {
            mGoogleTalkParsingL(android_textLines);
        } else if (packageName.equals("com.facebook.orca")) {
            // hasAlerts is set to true when text lines are present and is otherwise left as it
            // was.
            mFBMessengerParsingL(android_textLines);
            if(android_textLines != null) {
                setHasAlerts(true);
            }
            // ___________ SPECIAL CASE: SLACK ____________
        } else if (packageName.equals("com.Slack")) {
            // For this package only the alert flag is set; title and content stay as taken from
            // the extras.
            if (android_textLines == null && android_summaryText == null) {
                setHasAlerts(false);
            } else {
                setHasAlerts(true);
            }
        }


    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setHasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }

    public void setImportant(boolean isImportant) {
        this.isImportant = isImportant;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    public void setIsOngoing(boolean isOngoing) {
        this.isOngoing = isOngoing;
    }

    public void setNotificationID(int id) {
        this.notificationID = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Starts from the current time and keeps the given time only when it is non-zero and earlier
     * than now, so 0 or a future timestamp both result in the time of this call.
     */
    public void setTime(long time) {
        this.time = new Time();
        this.time.setToNow();
        if (time < this.time.toMillis(false) && time != 0) {
            this.time.set(time);
        }
    }
}
