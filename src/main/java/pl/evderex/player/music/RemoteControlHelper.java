/*
 * Takes the platform client out of a RemoteControlClientCompat and registers it with the given
 * AudioManager in one static call.
 */
package pl.evderex.player.music;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the audio manager.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(
				remoteControlClient.getActualRemoteControlClientObject());
	}
}
