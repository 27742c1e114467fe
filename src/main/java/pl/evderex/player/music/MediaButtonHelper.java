package pl.evderex.player.music;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons to a broadcast receiver.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
			ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
