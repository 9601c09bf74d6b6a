/*
 * Hands the notification to DefaultParser.extractData and returns its result unchanged; the
 * priority and intents read into locals before that call do not affect the result.
 */
package com.obvolia.androscreen.echo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.obvolia.androscreen.echo.parsers.DefaultParser;

public class NotificationParser {

	public static NotificationParserResult parse(Context context, StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		int priority = notification.priority;
		PendingIntent contentIntent = notification.contentIntent;
		PendingIntent deleteIntent = notification.deleteIntent;
		PendingIntent fullScreenIntent = notification.fullScreenIntent;

		return DefaultParser.extractData(context, sbn);
	}

}
