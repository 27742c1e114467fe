package pl.evderex.player.music;

import android.content.Context;
import android.media.AudioManager;

/**
 * Handles audio focus changes from {@link Context#AUDIO_SERVICE} and
 * forwards them to a {@link MusicFocusable}.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Obtained once in the constructor and reused for every request and release.
	 */
	AudioManager mAM;
	MusicFocusable mFocusable;

	/** Constructs an instance of this class that reacts to focus changes. */
	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		this.mAM = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		this.mFocusable = focusable;
	}

	/**
	 * Requests permanent focus on the audio stream appropriate for media
	 * playback. Should be called whenever music is about to play.
	 */
	public boolean requestFocus() {
		// True only when focus is granted. A refused request returns false, and the caller should
		// not start playback.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Relinquishes audio focus. Should be called whenever all music stops.
	 */
	public boolean abandonFocus() {
		// Passes the same listener that requestFocus registered, so that registration is released.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.abandonAudioFocus(this);
	}

	/**
	 * The system called this method due to some event that changed audio focus.
	 */
	public void onAudioFocusChange(int focusChange) {
		// With no focusable set, every focus change is ignored.
		if (mFocusable != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			// Permanent and transient losses are both reported as losses that cannot duck. Only
			// CAN_DUCK passes true.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
			// Other codes, such as transient gains, are ignored.
			default:
			}
		}
	}
}
