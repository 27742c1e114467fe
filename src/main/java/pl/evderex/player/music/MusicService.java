/*
 * Runs background audio playback as a started service around a single MediaPlayer. Intent actions
 * arrive in onStartCommand and change a PlayerState machine: playNextSong loads a URL or the next
 * or previous favourites item and moves to Preparing, onPrepared moves to Playing and starts the
 * player, and onCompletion advances again. The same state drives the foreground notification, the
 * lock-screen remote control client, audio focus, the Wifi lock, "BackgroundAudioService.*"
 * broadcasts and gamification events. A Timer posts progress events on the event bus while a file
 * item plays. The current item is shared through SharedBackgroundAudioData, which the notification
 * and metadata code read back.
 */
package pl.evderex.player.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.jakewharton.notificationcompat2.NotificationCompat2;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.evderex.player.R;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedAppData;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.data.json.FileStreamData;
import pl.evderex.player.events.GoToPositionEvent;
import pl.evderex.player.events.RefreshRemoteControlClientEvent;
import pl.evderex.player.events.UpdateProgressEvent;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.BusProvider;
import pl.evderex.player.utils.LolipopUtils;

/**
 * The MediaPlayer callbacks and the MusicFocusable callbacks (onGainedAudioFocus,
 * onLostAudioFocus) all land on this one instance, so they share mState, mPlayer and currentItem
 * with the request handlers.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MusicFocusable, MediaPlayer.OnBufferingUpdateListener {
    public static final int BACKGROUND_AUDIO_STATUS = 1;
    final static String TAG = "MusicService";
    /**
     * Action strings that onStartCommand dispatches on; the stop button in the notification sends
     * ACTION_STOP, and ACTION_URL expects a serializable PlaylistItem under the "playlistItem"
     * extra.
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "pl.evderex.player.music.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "pl.evderex.player.music.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "pl.evderex.player.music.musicplayer.action.PAUSE";
    public static final String ACTION_STOP = "pl.evderex.player.music.musicplayer.action.STOP";
    public static final String ACTION_SKIP = "pl.evderex.player.music.musicplayer.action.SKIP";
    public static final String ACTION_REWIND = "pl.evderex.player.music.musicplayer.action.REWIND";
    public static final String ACTION_URL = "pl.evderex.player.music.musicplayer.action.URL";
    /**
     * Retrieving is only the initial value; onCreate calls onMusicRetrieverPrepared and moves to
     * Stopped. Preparing lasts from prepareAsync until onPrepared or onError.
     */
    public enum PlayerState { Retrieving, Stopped, Preparing, Playing, Paused }
    final static String PRLock = "EvdeRexWiFiLock";
    /**
     * Period of the progress timer in milliseconds, so about ten progress events per second.
     */
    public static final int TIME_INTERVAL = 100;

    /**
     * Volume used on both channels when focus is lost but ducking is allowed, a tenth of the full
     * 1.0.
     */
    public static final float DUCK_VOLUME = 0.1f;
    /**
     * Static counters outlive a single service instance in the same process; updateCount grows by
     * one on every timer tick and only feeds the log line.
     */
    static int updateCount = 0;
    private static PlaylistItem lastTrackedItem = null;
    /**
     * Set back to -1 whenever the progress timer is stopped.
     */
    private static long lastTime = -1;
    private static long lastPosition = -1;
    private static double bestCoef = 0;
    private static long sampleNumber = 0;

    /**
     * Used only by GetFileStreamDataTask to fetch the stream variants for an item.
     */
    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    
    /**
     * Null until createMediaPlayerIfNeeded runs and again after relaxResources(true); the timer
     * thread also reads it, so it can change under UpdateTask.
     */
    private MediaPlayer mPlayer=null;
    private Timer progressTimer = null;


    /**
     * Stays null below Froyo, where tryToGetAudioFocus and giveUpAudioFocus then do nothing and
     * focus is treated as always held.
     */
    AudioFocusHelper mAudioFocusHelper = null;
    PlayerState mState = PlayerState.Retrieving;
    /**
     * Set when play is requested during Retrieving; onMusicRetrieverPrepared then starts playback
     * with mWhatToPlayAfterRetrieve, or the next playlist item if that is null.
     */
    boolean mStartPlayingAfterRetrieve = false;
    /**
     * Set when a pause arrives while preparing; onPrepared then stops instead of starting.
     */
    boolean mStopAfterPrepare = false;
    Uri mWhatToPlayAfterRetrieve = null;
    enum PauseReason {
        UserRequest, FocusLoss,
    };

    PauseReason mPauseReason = PauseReason.UserRequest;
    /**
     * configAndStartMediaPlayer maps these to pause, volume 0.1 and full volume.
     */
    enum AudioFocus {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    };

    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    String mSongTitle = "";
    /**
     * Governs the Wifi lock only; playNextSong sets it to true before every prepare, so the lock
     * is taken for every item. It is separate from isStreaming below.
     */
    boolean mIsStreaming = false;

    WifiManager.WifiLock mWifiLock =  null;

    /**
     * Shared by startForeground and notify, so updateNotification replaces the text of the
     * foreground notification instead of adding a second one.
     */
    final int NOTIFICATION_ID = 1;

    /**
     * Created lazily by the first playNextSong that reaches the preparing step, then reused for
     * the life of the service.
     */
    RemoteControlClientCompat mRemoteControlClientCompat = null;
    Bitmap mDummyAlbumArt = null;
    ComponentName mMediaButtonReceiverComponent = null;
    AudioManager mAudioManager = null;
    NotificationManager mNotificationManager = null;
    Notification mNotification = null;
    SharedBackgroundAudioData data = null;
    PlaylistItem currentItem = null;
    SharedFavouritesContentData articlesPlaylist = null;
    SharedFavouritesProgramsData programsPlaylist = null;
    SharedAppData appData = null;
    /**
     * Last URL chosen by processAddRequestStreamUrl.
     */
    String streamUrl;
    /**
     * Set by configAndStartMediaPlayer from the prepared duration; processStopRequest reads it to
     * choose the stream or audio stopped event.
     */
    boolean isStreaming = false;

    public MusicService() {
        super();
    }

    /**
     * The first call creates the player with a partial wake lock, so the CPU keeps running while
     * audio plays with the screen off, and registers this service for all four callbacks. Later
     * calls reset the player to the idle state, which setDataSource requires.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        } else
            mPlayer.reset();
    }

    @Override
    public void onCreate() {
        data = SharedBackgroundAudioData.getInstance(getApplicationContext());
        // Registers the @Subscribe handlers below; onDestroy unregisters them.
        BusProvider.getInstance().register(this);

        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // The lock is only created here; playNextSong and a resume from Paused acquire it, and
        // relaxResources releases it.
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, PRLock);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio focus exists from Froyo on; older devices get Focused at once so
        // configAndStartMediaPlayer never pauses for focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        else
            mAudioFocus = AudioFocus.Focused;

        mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.pr);

        // Used both to register for media buttons and as the target of the remote control client's
        // pending intent.
        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
        articlesPlaylist = SharedFavouritesContentData.getInstance(getApplicationContext());
        programsPlaylist = SharedFavouritesProgramsData.getInstance(getApplicationContext());
        appData = SharedAppData.getInstance(getApplicationContext());
        // Moves the state from Retrieving to Stopped; mStartPlayingAfterRetrieve is still false
        // here, so nothing starts playing.
        onMusicRetrieverPrepared();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's action is compared with each known string; an action matching none of them
        // is ignored. "BackgroundAudioService.IS_PLAYING" is a query answered with the current
        // state.
        String action = intent.getAction();
        if (action.equals("BackgroundAudioService.IS_PLAYING"))
            processIsPlayingAction();
        else if (action.equals(ACTION_TOGGLE_PLAYBACK)) processTogglePlaybackRequest();
        else if (action.equals(ACTION_PLAY)) processPlayRequest();
        else if (action.equals(ACTION_PAUSE)) processPauseRequest();
        else if (action.equals(ACTION_SKIP)) processSkipRequest();
        else if (action.equals(ACTION_STOP)) processStopRequest();
        else if (action.equals(ACTION_REWIND)) processRewindRequest();
        else if (action.equals(ACTION_URL)) processAddRequest(intent);

        // With START_NOT_STICKY the system does not restart a killed service on its own, so
        // onStartCommand is not re-entered with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * The "isPlaying" extra holds the PlayerState enum itself, not a boolean, so receivers get one
     * of the five states.
     */
    void processIsPlayingAction() {
        Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
        respIntent.putExtra("isPlaying", mState);
        sendBroadcast(respIntent);
    }

    /**
     * Paused and Stopped start playback; Playing, Preparing and Retrieving are routed to a pause.
     */
    void processTogglePlaybackRequest() {
        if (mState == PlayerState.Paused || mState == PlayerState.Stopped) {
            processPlayRequest();
        }
        else {
            processPauseRequest();
        }
    }

    void processPlayRequest() {
        if (mState == PlayerState.Retrieving) {
            // If we are still retrieving media, just set the flag to start playing when we're
            // ready
            mWhatToPlayAfterRetrieve = null;
            mStartPlayingAfterRetrieve = true;
            return;
        }

        tryToGetAudioFocus();
        // Clearing mStopAfterPrepare cancels a pause that arrived during preparation, so
        // onPrepared will start playback.
        if (mState == PlayerState.Preparing) {
            // Preparing, act as if onPrepared() was called.
            mStopAfterPrepare = false;
            if(currentItem != null && currentItem.isFile)
                startProgressUpdate();
            setUpAsForeground(mSongTitle);
        }
        else if (mState == PlayerState.Stopped) {
            // If we're stopped, just go ahead to the next song and start playing
            playNextSong(null, false);
        }
        else if (mState == PlayerState.Paused) {
            // If we're paused, just continue playback and restore the 'foreground service' state
            // and the Wifi lock that pausing released.
            mState = PlayerState.Playing;
            if (mIsStreaming) mWifiLock.acquire();
            if(currentItem != null && currentItem.isFile)
                startProgressUpdate();
            setUpAsForeground(mSongTitle);
            configAndStartMediaPlayer();
        }
        // The Playing broadcast and remote control state are sent whatever branch ran, including
        // when already playing.
        Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
        respIntent.putExtra("isPlaying", PlayerState.Playing);
        sendBroadcast(respIntent);
        if (mRemoteControlClientCompat != null)
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
    }

    void processPauseRequest() {
        if (mState == PlayerState.Retrieving) {
            // If we are still retrieving media, just clear the flag so playback doesn't start
            // when we're ready
            mStartPlayingAfterRetrieve = false;
            return;
        }

        // relaxResources(false) drops the foreground notification and the Wifi lock but keeps the
        // player, so a later resume continues from the same position.
        if (mState == PlayerState.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = PlayerState.Paused;
            stopProgressUpdate();
            mPlayer.pause();
            relaxResources(false); // while paused, we always retain the MediaPlayer
            // do not give up audio focus
        }

        // A separate check, not an else: after the block above the state is Paused, so this only
        // runs when the request arrived during Preparing.
        if (mState == PlayerState.Preparing) {
            // Still preparing, so stop as soon as preparation completes.
            mStopAfterPrepare = true;
            stopProgressUpdate();
            relaxResources(false);
        }

        // The Paused broadcast goes out even when the state was Stopped and nothing changed.
        Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
        respIntent.putExtra("isPlaying", PlayerState.Paused);
        sendBroadcast(respIntent);
        if (mRemoteControlClientCompat != null)
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    }

    /**
     * Only in Playing or Paused; rewind=true makes playNextSong step the favourites playlist
     * backwards.
     */
    void processRewindRequest() {
        if (mState == PlayerState.Playing || mState == PlayerState.Paused) {
            tryToGetAudioFocus();
            playNextSong(null, true);
        }
    }

    void processSkipRequest() {
        if (mState == PlayerState.Playing || mState == PlayerState.Paused) {
            tryToGetAudioFocus();
            playNextSong(null, false);
        }
    }

    /**
     * Delegates with force=true, so this stops from any state, including Stopped and Preparing.
     */
    void processStopRequest() {
        processStopRequest(true);
    }

    void processStopRequest(boolean force) {
        // With force false only Playing or Paused stop; the service is stopped with stopSelf at
        // the end, and onDestroy then finds the player already null.
        if (mState == PlayerState.Playing || mState == PlayerState.Paused || force) {
            mState = PlayerState.Stopped;
            stopProgressUpdate();
            
            // The stopped event uses the string form of the id for streams and the int id for
            // files, chosen by isStreaming from the last start.
            if(currentItem != null)
            {
                if(isStreaming)
                {
                    GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildStreamStoppedInfo(getApplicationContext(), Integer.toString(currentItem.id)));
                }
                else
                {
                    GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildAudioStoppedInfo(getApplicationContext(), currentItem.id));
                }
            }

            // let go of all resources...
            relaxResources(true);
            giveUpAudioFocus();

            if (mRemoteControlClientCompat != null)
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

            Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
            respIntent.putExtra("isPlaying", PlayerState.Stopped);
            sendBroadcast(respIntent);

            // Clearing the restore flag is done before stopSelf, so a stopped player is not marked
            // for restore.
            appData.saveRestorePlayer(false);
            stopSelf();
        }
    }

    /**
     * Always removes the foreground notification. The player is released only on request, and the
     * Wifi lock is checked with isHeld first because releasing a reference-counted lock that is
     * not held throws.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        stopForeground(true);

        if (releaseMediaPlayer && mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    /**
     * The state changes only when the helper reports that focus was abandoned.
     */
    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Expects mPlayer prepared and currentItem non-null. In NoFocusNoDuck the return comes before
     * the gamification block, so no started event is sent while paused for focus.
     */
    void configAndStartMediaPlayer() {
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause, even if mState
            // is State.Playing. But we stay in the Playing state so that we know we have to resume
            // playback once we get the focus back.
            if (mPlayer.isPlaying()) mPlayer.pause();
            return;
        }
        else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
        }
        else {
            mPlayer.setVolume(1.0f, 1.0f); // we can be loud
        }

        // Starting only when not already playing lets focus changes call this to adjust volume
        // without restarting the track.
        if (!mPlayer.isPlaying()) mPlayer.start();

		// isStreaming is decided here on every start, not when the item is chosen: true when the
		// prepared player reports no positive duration (a live stream), false for a file. It then
		// picks the start event here and the stopped event in processStopRequest. This runs again
		// on each focus regain or duck change, so a started event is sent each time. currentItem
		// must be non-null by now.
		if(mPlayer.getDuration() <= 0)
        {
            isStreaming = true;
            GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildStreamStartedInfo(getApplicationContext(), Integer.toString(currentItem.id)));
        }
        else
        {
            isStreaming = false;
            GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildAudioStartedInfo(getApplicationContext(), currentItem.id));
        }
    }

    void processAddRequest(Intent intent) {
        // user wants to play a song.
        PlaylistItem item = (PlaylistItem)intent.getSerializableExtra("playlistItem");
        // A missing "playlistItem" extra gives null and the request is ignored.
        if(item != null)
        {
            // With a stream-data URL, the variant is chosen in the background and playback goes on
            // in GetFileStreamDataTask.postExecuteWork. Otherwise audioUrl is played at once.
            // currentItem is replaced only when playNextSong takes the request.
            if(item.audioStreamUrl != null)
            {
                new GetFileStreamDataTask(this, item.audioStreamUrl, intent, item.audioUrl).execute();
            }
            else
            {
                processAddRequestStreamUrl(intent, item.audioUrl);
            }
        }
    }

    void processAddRequestStreamUrl(Intent intent, String streamUrl)
    {
        this.streamUrl = streamUrl;
        Log.d(TAG, this.streamUrl + " will be played.");
        if (mState == PlayerState.Retrieving) {
            // If we are still retrieving media, just set the flag to start playing when we're
            // ready
            mWhatToPlayAfterRetrieve = intent.getData();
            mStartPlayingAfterRetrieve = true;
            return;
        }

        // Preparing is not in this list, so a URL arriving while another item prepares only
        // updates streamUrl and is not played.
        if (mState == PlayerState.Playing || mState == PlayerState.Paused || mState == PlayerState.Stopped) {
            tryToGetAudioFocus();
            // Must come before playNextSong, which reads the saved item back into currentItem at
            // its start.
            saveAudioData(intent);
            playNextSong(this.streamUrl, false);
        }
    }

    /**
     * The state becomes Focused only when the helper reports the request granted.
     */
    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    /**
     * manualUrl non-null plays that URL as the saved item; null asks the favourites playlist of
     * the saved item's type for the next or previous entry. Any exception from setDataSource
     * before the state change leaves the service Stopped with the notification already removed.
     */
    void playNextSong(String manualUrl, boolean rewind) {
        mState = PlayerState.Stopped;
        stopProgressUpdate();
        // Always true here, so the Wifi lock branch at the end always acquires.
        mIsStreaming = true;
        relaxResources(false);

        currentItem = data.getPlaylistItem();

        try {
            if (manualUrl != null) { // set the source of the media player a a specific URL
                createMediaPlayerIfNeeded();
                mPlayer.setDataSource(manualUrl);
            }
            else {
                // no URL, so a request to prepare a new song!
                PlaylistItem toBePlayed = null;
                // If the first answer has the same audioUrl as the item just played, the playlist
                // is asked once more. Example: current item B, getNextItem returns B, so the
                // second call's result is used.
                if(currentItem.type == FavouriteType.Article)
                {
                    if(rewind)
                    {
                        toBePlayed = articlesPlaylist.getPreviousItem();
                        if(toBePlayed != null && toBePlayed.audioUrl != null
                                && toBePlayed.audioUrl.equals(currentItem.audioUrl))
                            toBePlayed = articlesPlaylist.getPreviousItem();
                    }
                    else
                    {
                        toBePlayed = articlesPlaylist.getNextItem();
                        if(toBePlayed != null && toBePlayed.audioUrl != null
                                && toBePlayed.audioUrl.equals(currentItem.audioUrl))
                            toBePlayed = articlesPlaylist.getNextItem();
                    }
                }
                else if(currentItem.type == FavouriteType.Program)
                {
                    if(rewind)
                    {
                        toBePlayed = programsPlaylist.getPreviousItem();
                        if(toBePlayed != null && toBePlayed.audioUrl != null
                                && toBePlayed.audioUrl.equals(currentItem.audioUrl))
                            toBePlayed = programsPlaylist.getPreviousItem();
                    }
                    else
                    {
                        toBePlayed = programsPlaylist.getNextItem();
                        if(toBePlayed != null && toBePlayed.audioUrl != null
                                && toBePlayed.audioUrl.equals(currentItem.audioUrl))
                            toBePlayed = programsPlaylist.getNextItem();
                    }
                }

                currentItem = toBePlayed;

                // Reached at the end or start of a playlist, or when the saved item's type is
                // neither Article nor Program; playback then stops for good and the service stops
                // itself.
                if(currentItem == null)
                {
                    appData.saveRestorePlayer(false);
                    processStopRequest();
                    return;
                }
				
                // Resets an existing player to idle before the new data source is set.
                createMediaPlayerIfNeeded();
                mPlayer.setDataSource(currentItem.audioUrl);
                // Saved so setUpAsForeground, getNotification and the remote control see the new
                // item.
                saveAudioData(currentItem);
            }
            mState = PlayerState.Preparing;
            // The notification title actually comes from the saved item read inside
            // setUpAsForeground.
            setUpAsForeground(currentItem.title + " - wczytywanie.");

            // Use the media button APIs (if available) to register ourselves for media button
            // events

            MediaButtonHelper.registerMediaButtonEventReceiverCompat(
                    mAudioManager, mMediaButtonReceiverComponent);

            // Use the remote control APIs (if available) to set the playback state

            if (mRemoteControlClientCompat == null) {
                // The pending intent broadcasts ACTION_MEDIA_BUTTON to MusicIntentReceiver when
                // the lock-screen controls are used.
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mMediaButtonReceiverComponent);
                mRemoteControlClientCompat =
                        new RemoteControlClientCompat(
                                PendingIntent.getBroadcast(this /*context*/,
                                        0 /*requestCode, ignored*/, intent /*intent*/, 0 /*flags*/));
                RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                        mRemoteControlClientCompat);
            }

            // mState is Preparing here, so the remote control shows playing while the item loads.
            refreshRemoteControl();

            // onPrepared or onError is called later; playback starts only from onPrepared.
            mPlayer.prepareAsync(); // prepare async to not block main thread
            // If we are streaming from the internet, we want to hold a
            // Wifi lock, which prevents the Wifi radio from going to
            // sleep while the song is playing. If, on the other hand,
            // we are *not* streaming, we want to release the lock if we
            // were holding it before.
            if (mIsStreaming) mWifiLock.acquire();
            else if (mWifiLock.isHeld()) mWifiLock.release();
        }
        catch (IOException ex) {
            // Only IOException is caught; the state stays Stopped because it is set to Preparing
            // only after setDataSource succeeds.
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void refreshRemoteControlClientEventHandle(RefreshRemoteControlClientEvent event)
    {
        // Events for any item other than the saved one are ignored; a matching item replaces both
        // the saved copy and currentItem before the metadata is refreshed.
        PlaylistItem currentPlaylistItem = event.getCurrentPlaylistItem();
        if (currentPlaylistItem != null)
        {
            if (currentPlaylistItem.equals(data.getPlaylistItem()))
            {
                data.savePlaylistItem(currentPlaylistItem);
                currentItem = currentPlaylistItem;
                refreshRemoteControl();
            }
        }
    }

    /**
     * Paused is shown as paused and every other state, Stopped and Preparing included, as playing.
     * Requires currentItem non-null. Artwork loads in the background; a malformed image URL makes
     * the metadata be set at once without artwork.
     */
    private void refreshRemoteControl()
    {
        if (mRemoteControlClientCompat != null)
        {
            mRemoteControlClientCompat.setPlaybackState(mState == PlayerState.Paused
                    ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
            mRemoteControlClientCompat.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            
            String imageUrl;
            if(currentItem.wideImageUrl != null)
                imageUrl = currentItem.wideImageUrl;
            else
                imageUrl = currentItem.imageUrl;

            try
            {
                BitmapWorkerTask task = new BitmapWorkerTask(mRemoteControlClientCompat, imageUrl);
                task.secureExecute();
            }
            catch (MalformedURLException e)
            {
                mRemoteControlClientCompat.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentItem.title)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentItem.subtitle)
                        .putBitmap(
                                RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK
                                , null)
                        .apply();
            }
        }
    }

    /**
     * The finished item is kept before playNextSong replaces currentItem, so the ended event names
     * the item that finished, sent after the next item starts preparing or playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we go ahead and start the next.
        PlaylistItem finishedItem = currentItem;
        playNextSong( null , false);

        if(finishedItem != null)
        {
            GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildAudioEndedInfo(getApplicationContext(), finishedItem.id));
        }
    }

    /**
     * The state becomes Playing before the flag is checked; the stop branch then runs a forced
     * stop.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        mState = PlayerState.Playing;

        if(!mStopAfterPrepare)
        {
            // The progress timer runs only for items marked isFile.
            if(currentItem != null && currentItem.isFile)
                startProgressUpdate();
            updateNotification(currentItem.title);

            configAndStartMediaPlayer();

            sendBroadcast(new Intent("BackgroundAudioService.PLAYING"));
            // Marks playback as restorable; every stop path clears this flag again.
            appData.saveRestorePlayer(true);
        }
        else
        {
            mStopAfterPrepare = false;
            processStopRequest();
        }
    }

    /**
     * Needs mNotification from an earlier setUpAsForeground; notifying with the same id replaces
     * the foreground notification's text.
     */
    void updateNotification(String text) {
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), EvdeRexActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(getApplicationContext(), "Polskie Radio", text, pi);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * startForeground keeps the service in the foreground until relaxResources calls
     * stopForeground.
     */
    void setUpAsForeground(String text) {
        PlaylistItem item = data.getPlaylistItem();

        mNotification = getNotification(item.title)
                .addAction(R.drawable.ic_action_stop, "", getStopPendingIntent()).build();

        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Returning true keeps MediaPlayer from calling onCompletion, so an error does not advance the
     * playlist. The player is released and no broadcast is sent; a later play goes through
     * playNextSong from Stopped.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = PlayerState.Stopped;
        stopProgressUpdate();
        relaxResources(true);
        giveUpAudioFocus();
        return true; // true indicates we handled the error
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
        return;
    }

    /**
     * Resumes only in Playing, which covers the focus-loss pause where the state stayed Playing.
     */
    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;

        // restart media player with new focus settings
        if (mState == PlayerState.Playing)
            configAndStartMediaPlayer();
    }

    /**
     * Acts only while the player is audible; a second loss after an earlier pause changes just
     * mAudioFocus.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        if (mPlayer != null && mPlayer.isPlaying())
            configAndStartMediaPlayer();
    }

    public void onMusicRetrieverPrepared() {
        // Done retrieving!
        mState = PlayerState.Stopped;
        // stop progress timer
        stopProgressUpdate();

        // If the flag indicates we should start playing after retrieving, let's do that now.
        if (mStartPlayingAfterRetrieve) {
            tryToGetAudioFocus();
            playNextSong(mWhatToPlayAfterRetrieve == null ?
                            null : mWhatToPlayAfterRetrieve.toString(), false
            );
        }
    }

    /**
     * Returning null makes this a started-only service that cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs after stopSelf or when the system kills the service; the release steps are no-ops if a
     * stop already ran.
     */
    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = PlayerState.Stopped;
        stopProgressUpdate();
        BusProvider.getInstance().unregister(this);
        relaxResources(true);
        giveUpAudioFocus();
    }


    /**
     * Title comes from the caller; content text is the saved item's subtitle and tapping opens the
     * main activity.
     */
    private NotificationCompat2.Builder getNotification(CharSequence title) {
        PlaylistItem item = data.getPlaylistItem();
        return new NotificationCompat2.Builder(this)
                .setSmallIcon(R.drawable.pr)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(item.subtitle)
                .setContentIntent(getPendingIntent());
    }

    private PendingIntent getPendingIntent() {
        Intent i = new Intent(this, EvdeRexActivity.class);
        // CLEAR_TOP reuses an existing EvdeRexActivity at the top of its task instead of stacking
        // another.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, i, 0);
    }

    private PendingIntent getStopPendingIntent() {
        Intent i = new Intent(ACTION_STOP);
        // The ACTION_STOP intent reaches onStartCommand and causes a forced stop.
        return PendingIntent.getService(this, 0, LolipopUtils.createExplicitFromImplicitIntent(this, i), 0);
    }
    
    private PendingIntent getNextPendingIntent() {
        Intent i = new Intent(ACTION_SKIP);
        return PendingIntent.getService(this, 0, i, 0);
    }

    private PendingIntent getPrevPendingIntent() {
        Intent i = new Intent(ACTION_REWIND);
        return PendingIntent.getService(this, 0, i, 0);
    }

    /**
     * Reads the "playlistItem" extra again and saves it; the MEDIA_UPDATE broadcast tells
     * listeners the saved item changed.
     */
    private void saveAudioData(Intent intent) {
        PlaylistItem item = (PlaylistItem)intent.getSerializableExtra("playlistItem");
        data.savePlaylistItem(item);

        Intent notifyIntent = new Intent("BackgroundAudioService.MEDIA_UPDATE");
        sendBroadcast(notifyIntent);
    }

    private void saveAudioData(PlaylistItem item) {
        data.savePlaylistItem(item);

        Intent notifyIntent = new Intent("BackgroundAudioService.MEDIA_UPDATE");
        sendBroadcast(notifyIntent);
    }

    /**
     * A cancelled Timer cannot be reused and cancelling it again has no effect, so
     * startProgressUpdate always creates a new one.
     */
    private void stopProgressUpdate()
    {
        if(progressTimer != null)
        {
            progressTimer.cancel();
            lastTime = -1;
        }
    }

    /**
     * Stopping first keeps at most one timer alive. new Date() makes the first tick run at once,
     * then every 100 ms on the Timer's own thread.
     */
    private void startProgressUpdate()
    {
        stopProgressUpdate();
        final TimerTask task = new UpdateTask();
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(task, new Date(), TIME_INTERVAL);
    }

    /**
     * Runs on the timer thread; an event with position and duration in milliseconds is posted only
     * while the player is playing.
     */
    public class UpdateTask extends TimerTask 
    {
        public void run() 
        {
            // mPlayer is read once: the main thread may release and null it between two reads.
            MediaPlayer player = mPlayer;
            if(player == null) return;
            long currentPosition = player.getCurrentPosition();
            long currentTimeMillis = System.currentTimeMillis();
            long valueToSend = currentPosition;

            Log.e("PR_pos", valueToSend + " " + updateCount + " " + player.getDuration() + " " + bestCoef + " " + sampleNumber);

            updateCount++;

            if(player.isPlaying())
            {
                BusProvider.getInstance().post(new UpdateProgressEvent(valueToSend, player.getDuration()));
            }
        }
    }

    /**
     * With a player, a stopped or paused one is resumed before the seek. Without one, the event's
     * item is replayed through processAddRequest and the requested position is not used.
     */
    @Subscribe
    public void goToPosition(GoToPositionEvent goToPositionEvent)
    {
        if (mPlayer != null)
        {
            if(!mPlayer.isPlaying())
            {
                processPlayRequest();
            }
            mPlayer.seekTo(goToPositionEvent.getPositionToGo());
        }
        else
        {
            Intent i = new Intent(ACTION_URL);
            i.putExtra("playlistItem", goToPositionEvent.getPlaylistItem());
            processAddRequest(i);
        }
    }

    /**
     * Holds the stream-data URL, the original intent and the plain audioUrl used as fallback.
     */
    class GetFileStreamDataTask extends SecureAsyncTask<Void, Void, FileStreamData[]>
    {
        String streamDataUrl;
        Intent intent;
        String streamUrl;

        public GetFileStreamDataTask(Context context, String streamDataUrl, Intent intent, String streamUrl)
        {
            super(context);
            this.streamDataUrl = streamDataUrl;
            this.intent = intent;
            this.streamUrl = streamUrl;
        }

        @Override
        public void preExecuteWork()
        {

        }

        @Override
        public FileStreamData[] backgroundWork(Void... input) throws Exception
        {
            return serviceManager.getFileStreamData(streamDataUrl);
        }

        @Override
        public void postExecuteWork(FileStreamData[] result)
        {
            // getBestFileStreamData picks one variant; null falls back to the item's audioUrl.
            FileStreamData bestStreamUrl = FileStreamData.getBestFileStreamData(result);
            if(bestStreamUrl != null)
            {
                processAddRequestStreamUrl(intent, bestStreamUrl.getPath());
            }
            else
            {
                processAddRequestStreamUrl(intent, streamUrl);
            }
        }

        @Override
        public int getFailureMessageId()
        {
            return 0;
        }

        @Override
        public boolean showFailureToast()
        {
            return false;
        }
    }

    /**
     * item is captured when the task is built, so postExecuteWork can tell whether currentItem
     * changed while the image loaded; the comparison is by reference.
     */
    class BitmapWorkerTask extends SecureAsyncTask<Void, Void, Bitmap> 
    {
        URL url;
        RemoteControlClientCompat client;
        PlaylistItem item = currentItem;

        public BitmapWorkerTask(RemoteControlClientCompat client, String imageUrl) throws MalformedURLException
        {
            super(MusicService.this);
            this.client = client;
            // Throws MalformedURLException to refreshRemoteControl, which then sets metadata
            // without artwork.
            this.url = new URL(imageUrl);
        }

        @Override
        public void preExecuteWork() {
            
        }

        @Override
        public Bitmap backgroundWork(Void... input) throws Exception {
            Bitmap bitmap = null;

            try {
                // IOException and OutOfMemoryError are swallowed, so a failed load yields null and
                // the metadata is applied without artwork.
                bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            } catch (IOException e) {
                
            }
            catch(OutOfMemoryError oer) {
                
            }

            return bitmap;
        }

        @Override
        public void postExecuteWork(Bitmap result) {
            // editMetadata(true) starts from empty metadata. Artwork of an item that is no longer
            // current is dropped.
            if (item != MusicService.this.currentItem) {
                return;
            }
            client
                    .editMetadata(true)
                    .putString(
                            MediaMetadataRetriever.METADATA_KEY_ALBUM, MusicService.this.currentItem.title)
                    .putString(
                            MediaMetadataRetriever.METADATA_KEY_TITLE, MusicService.this.currentItem.subtitle)
                    .putBitmap(
                            RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK
                            , result)
                    .apply();
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() 
        {
            return false;
        }
    }
}
