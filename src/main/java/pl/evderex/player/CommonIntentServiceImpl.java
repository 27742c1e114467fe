package pl.evderex.player;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.gcm.ServerUtilities;
import pl.evderex.player.utils.NotificationUtils;

/**
 * What the app does with push callbacks, whatever push channel they come from. The callbacks run
 * on the push service's worker thread.
 */
public class CommonIntentServiceImpl {

	/** Intent extra holding the text of a push message. */
	public static final String EXTRA_MESSAGE = "message";

	private final String tag;

	public CommonIntentServiceImpl(String tag) {
		this.tag = tag;
	}

	/**
	 * Shows the message text in the status bar; a push without text shows nothing.
	 */
	public void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		Log.d(tag, "push message received");
		if (message != null) {
			NotificationUtils.showStatusbarNotification(context, message);
		}
	}

	public void onError(Context context, String errorId) {
		Log.e(tag, "push error: " + errorId);
	}

	/**
	 * Stores the new id and sends it to the notifications server, with the user id when a user is
	 * logged in. On failure the id stays unconfirmed and the main screen tries again on its next
	 * start.
	 */
	public void onRegistered(Context context, String registrationId) {
		Log.d(tag, "push registration id received");
		NotificationsManager.getInstance(context).saveRegistrationId(registrationId);
		int userId = SharedLoginData.getInstance(context.getApplicationContext()).getUserId();
		ServerUtilities.register(context, registrationId,
				userId != -1 ? String.valueOf(userId) : null);
	}

	public void onUnregistered(Context context, String registrationId) {
		Log.d(tag, "push registration dropped");
		NotificationsManager.getInstance(context).clear();
	}
}
