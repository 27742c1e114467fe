package pl.evderex.player.music;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform RemoteControlClient (lock-screen and remote playback controls).
 */
public class RemoteControlClientCompat {

	private final RemoteControlClient mActualRemoteControlClient;

	/**
	 * @param pendingIntent the media button intent the controls send
	 */
	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	public RemoteControlClient getActualRemoteControlClientObject() {
		return mActualRemoteControlClient;
	}

	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	/**
	 * @param startEmpty true to drop the metadata set before
	 */
	public MetadataEditor editMetadata(boolean startEmpty) {
		return new MetadataEditor(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	/**
	 * Collects metadata changes; apply() sends them to the remote controls.
	 */
	public class MetadataEditor {

		private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

		private MetadataEditor(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		public MetadataEditor putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		public MetadataEditor putBitmap(int key, Bitmap bitmap) {
			mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}
}
