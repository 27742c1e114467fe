package pl.evderex.player.events;

import pl.evderex.player.data.PlaylistItem;

/**
 * Otto event asking the player to seek to a position (milliseconds) of the given item.
 */
public class GoToPositionEvent {

	private int positionToGo;
	private PlaylistItem playlistItem;

	public GoToPositionEvent(int positionToGo, PlaylistItem playlistItem) {
		this.positionToGo = positionToGo;
		this.playlistItem = playlistItem;
	}

	public int getPositionToGo() {
		return positionToGo;
	}

	public PlaylistItem getPlaylistItem() {
		return playlistItem;
	}
}
