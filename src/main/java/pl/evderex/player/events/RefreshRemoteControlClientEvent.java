package pl.evderex.player.events;

import pl.evderex.player.data.PlaylistItem;

/**
 * Otto event carrying a fresher copy of the playing item for the lock-screen controls.
 */
public class RefreshRemoteControlClientEvent {

	private PlaylistItem currentPlaylistItem;

	public RefreshRemoteControlClientEvent(PlaylistItem currentPlaylistItem) {
		this.currentPlaylistItem = currentPlaylistItem;
	}

	public PlaylistItem getCurrentPlaylistItem() {
		return currentPlaylistItem;
	}
}
