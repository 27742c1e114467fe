/*
 * Posts a status bar notification that shows the given text under the app name, uses lights and
 * sound, and opens EvdeRexActivity when tapped.
 */
package pl.evderex.player.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import pl.evderex.player.R;
import pl.evderex.player.activities.main.EvdeRexActivity;

public class NotificationUtils {

	/**
	 * Wyświetlenie powiadomienia w pasku powiadomień
	 */
	public static void showStatusbarNotification(Context context, CharSequence text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
		notification.ledARGB = Color.RED;
		// The very long on time with zero off time keeps the LED lit instead of blinking.
		notification.ledOnMS = 1000000000;
		notification.ledOffMS = 0;
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		CharSequence contentTitle = context.getText(R.string.app_name);
		CharSequence contentText = text;
		Intent notificationIntent = new Intent(context, EvdeRexActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// The notification id is fixed at 0, so each call replaces the previous notification
		// instead of adding another.
		nm.notify(0, notification);
	}

}
