package pl.evderex.player.music;

/**
 * The interface that used to inform user/activity about local control changes.
 */
public interface MusicFocusable {
	/**
	 * Lost control over local methods.
	 * 
	 * @param canDuck
	 *            depending on this value user/activity can decrease sound
	 *            volume.
	 */
	public void onLostAudioFocus(boolean canDuck);

	/** Received local control. */
	public void onGainedAudioFocus();
}
