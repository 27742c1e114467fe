/*
 * Posts one status-bar notification with the given text as both ticker and body under the app
 * name; it plays the default sound, lights the LED red, and opens EvdeRexActivity when tapped.
 */
package pl.mivelio.evderex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import pl.mivelio.evderex.activities.main.EvdeRexActivity;
import pl.evderex.player.R;

/**
 * Helper class for showing status bar notifications.
 * 
 */
public class NotificationUtils {

    /**
     * Displays notification on the status bar.
     * 
     * @param context {@link Context} to use.
     * @param text text to display.
     */
    public static void showStatusbarNotification(Context context, CharSequence text) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nm = (NotificationManager) context.getSystemService(ns);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = text;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        notification.ledARGB = Color.RED;
        // A huge on-time with a zero off-time keeps the LED lit steadily instead of blinking.
        notification.ledOnMS = 1000000000;
        notification.ledOffMS = 0;

        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // FLAG_SHOW_LIGHTS must be set, or the LED fields above have no effect.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        CharSequence title = context.getText(R.string.app_name);
        PendingIntent contentIntent;
        CharSequence contentText = text;

        Intent notificationIntent = new Intent(context, EvdeRexActivity.class);
        // Request code 0 with no flags, so repeated calls for the same activity intent get an
        // equal PendingIntent.
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, title, contentText, contentIntent);
        // The fixed id makes each call replace the previous notification instead of adding
        // another.
        final int NOTIFICATION_ID = 0;

        nm.notify(NOTIFICATION_ID, notification);
    }
}
