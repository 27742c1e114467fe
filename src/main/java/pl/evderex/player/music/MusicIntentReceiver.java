/*
 * Handles three broadcasts: audio becoming noisy, headset plug, and media button. Each is answered
 * by starting the player service with one of MusicService's action intents, passed through
 * LolipopUtils first. The receiver keeps no state between broadcasts.
 */
package pl.evderex.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import pl.evderex.player.utils.LolipopUtils;

/**
 * Turns system audio broadcasts into intents for the player service, made explicit through the
 * service's intent filter, which must declare every action string used here.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	private final static String TAG = MusicIntentReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction must be non-null here, since equals is called on its result. Audio going noisy
		// always maps to a pause.
		if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Intent i = new Intent(MusicService.ACTION_PAUSE);
			context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, i));

		} else if (intent.getAction().equals(
				Intent.ACTION_HEADSET_PLUG) && intent.getIntExtra("state", 0) == 1) {
			// Only plugging headphones in resumes; unplugging is handled as becoming noisy.
			Intent i = new Intent(MusicService.ACTION_PLAY);
			context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, i));

		} else if (intent.getAction().equals(
				Intent.ACTION_MEDIA_BUTTON)) {
			// A media-button broadcast is expected to carry its KeyEvent under EXTRA_KEY_EVENT;
			// the next line needs it non-null.
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// A single press delivers both a down and an up event. Acting only on ACTION_DOWN
			// keeps one press from sending two commands, which would toggle playback twice.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (keyEvent.getKeyCode()) {
			// The headset hook falls through to play/pause, so a one-button headset toggles
			// playback too.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				Log.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_TOGGLE_PLAYBACK)));
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				Log.d(TAG, "KEYCODE_MEDIA_PLAY");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_PLAY)));
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				Log.d(TAG, "KEYCODE_MEDIA_PAUSE");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_PAUSE)));
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				Log.d(TAG, "KEYCODE_MEDIA_STOP");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_STOP)));
				break;
			// Next maps to ACTION_SKIP and previous maps to ACTION_REWIND.
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Log.d(TAG, "KEYCODE_MEDIA_NEXT");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_SKIP)));
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Log.d(TAG, "KEYCODE_MEDIA_PREVIOUS");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, new Intent(
						MusicService.ACTION_REWIND)));
				break;

			// Any other key code is ignored and starts no service.
			default:
				break;
			}
		}

	}

}
