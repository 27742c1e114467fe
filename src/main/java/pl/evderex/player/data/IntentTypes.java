/*
 * Action name strings used to tell broadcast or intent actions apart. Most of them carry the same
 * "BackgroundAudioService." prefix.
 */
package pl.evderex.player.data;

public class IntentTypes {

    public static final String PROGRESS_UPDATE_ACTION = "BackgroundAudioService.PROGRESS_UPDATE_ACTION";
    public static final String PLAY_ACTION = "BackgroundAudioService.PLAY";
    public static final String STOP_ACTION = "BackgroundAudioService.STOP";
    public static final String PLAYING_ACTION = "BackgroundAudioService.PLAYING";
    public static final String BUFFERING_ACTION = "BackgroundAudioService.BUFFERING";
    /**
     * The value ends in IS_PLAYING rather than echoing the constant name.
     */
    public static final String GET_PLAYER_STATE_ACTION = "BackgroundAudioService.IS_PLAYING";
    /**
     * This is the only action without the service prefix.
     */
    public static final String ACTION_STREAM_STARTED = "STREAM_STARTED";
    public static final String MEDIA_UPDATE_ACTION = "BackgroundAudioService.MEDIA_UPDATE";
}
