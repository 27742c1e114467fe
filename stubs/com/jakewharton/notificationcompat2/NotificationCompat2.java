// Stand-in for com.jakewharton.notificationcompat2.NotificationCompat2 (not served): its Builder
// hands every call on to the support library's NotificationCompat.Builder.
package com.jakewharton.notificationcompat2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Wraps a support-library NotificationCompat.Builder, passing each setter through and returning
 * this for chaining.
 */
public class NotificationCompat2 {

	public static class Builder {

		private final NotificationCompat.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new NotificationCompat.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
			mBuilder.addAction(icon, title, intent);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
