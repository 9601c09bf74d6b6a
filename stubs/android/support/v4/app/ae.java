// Stand-in for the support library's NotificationCompat (obfuscated name ae): builds through Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ae {

	/** NotificationCompat.Builder */
	public static class d_2 {
		private static final String CHANNEL_ID = "default";
		private final Notification.Builder builder;

		public d_2(Context context) {
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		/** setSmallIcon */
		public d_2 a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** setContentTitle */
		public d_2 a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentText */
		public d_2 b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** setPriority */
		public d_2 b(int priority) {
			builder.setPriority(priority);
			return this;
		}

		/** build */
		public Notification a() {
			return builder.build();
		}
	}
}
