/*
 * Action strings for intents. Six of them start with the BackgroundAudioService. prefix, while
 * ACTION_STREAM_STARTED has no prefix.
 */
package pl.mivelio.evderex.data;

public class IntentTypes
{
	public static final String PLAYING_ACTION = "BackgroundAudioService.PLAYING";

	public static final String BUFFERING_ACTION = "BackgroundAudioService.BUFFERING";

	public static final String PLAY_ACTION = "BackgroundAudioService.PLAY";
	
	public static final String STOP_ACTION = "BackgroundAudioService.STOP";
	
	public static final String MEDIA_UPDATE_ACTION = "BackgroundAudioService.MEDIA_UPDATE";

	/**
	 * The action text ends in IS_PLAYING, not in the constant's own name.
	 */
	public static final String GET_PLAYER_STATE_ACTION = "BackgroundAudioService.IS_PLAYING";
	
	public static final String ACTION_STREAM_STARTED = "STREAM_STARTED";
}
