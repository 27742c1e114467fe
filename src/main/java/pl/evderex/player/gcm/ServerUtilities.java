package pl.evderex.player.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import pl.evderex.player.NotificationsManager;
import pl.evderex.player.http.HttpUtils;

/**
 * Registers the device's push id with the notifications server.
 */
public final class ServerUtilities {

	/** Base URL of the notification server. */
	private static final String SERVER_URL = "http://mobileapi.radio-app.example/api/notifications/default.aspx";

	private static final String TAG = "ServerUtilities";

	/**
	 * POSTs regId, platform=android and, when not null, userId to the server (form encoded). On
	 * success the id is marked as registered on the server.
	 *
	 * @return true if the server accepted the registration
	 */
	public static boolean register(Context context, String regId, String userId) {
		try {
			String body = "regId=" + URLEncoder.encode(regId, "UTF-8") + "&platform=android";
			if (userId != null) {
				body += "&userId=" + URLEncoder.encode(userId, "UTF-8");
			}
			HttpUtils.postWtihUrlConnection(SERVER_URL, body,
					"application/x-www-form-urlencoded", "application/json");
		} catch (IOException e) {
			Log.e(TAG, "registration on server failed: " + e);
			return false;
		}
		NotificationsManager.getInstance(context).setRegisteredOnServer(true);
		return true;
	}
}
