package pl.mivelio.evderex.music;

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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.jakewharton.notificationcompat2.NotificationCompat2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import pl.mivelio.evderex.activities.main.EvdeRexActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SharedAppData;
import pl.mivelio.evderex.data.SharedFavouritesContentData;
import pl.mivelio.evderex.data.SharedFavouritesProgramsData;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;
import pl.evderex.player.music.AudioFocusHelper;
import pl.evderex.player.music.MusicFocusable;
import pl.evderex.player.music.MusicIntentReceiver;
import pl.evderex.player.music.SharedBackgroundAudioData;

/**
 * Runs playback as a started service. Requests arrive as Intent actions in onStartCommand, and
 * state changes are broadcast back. mState moves Stopped -> Preparing -> Playing <-> Paused, and
 * any state can return to Stopped.
 */
public class MusicService extends Service implements OnCompletionListener, OnPreparedListener, OnErrorListener,
		MusicFocusable, OnBufferingUpdateListener {

	// indicates the state our service:
	public enum PlayerState {
		Retrieving, // the MediaRetriever is retrieving music
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!). (but the media player may actually be
		// paused in this state if we don't have audio focus. But we stay in this state so
		// that we know we have to resume playback once we get focus back)
		Paused // playback paused (media player ready!)
	};

	// The tag we put on debug messages
	static final String TAG = "MusicService";

	// Tag of the Wifi lock
	static final String PRLock = "EvdeRexWiFiLock";

	// These are the Intent actions that we are prepared to handle.
	public static final String ACTION_TOGGLE_PLAYBACK = "pl.mivelio.evderex.music.musicplayer.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY = "pl.mivelio.evderex.music.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "pl.mivelio.evderex.music.musicplayer.action.PAUSE";
	public static final String ACTION_STOP = "pl.mivelio.evderex.music.musicplayer.action.STOP";
	public static final String ACTION_SKIP = "pl.mivelio.evderex.music.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "pl.mivelio.evderex.music.musicplayer.action.REWIND";
	public static final String ACTION_URL = "pl.mivelio.evderex.music.musicplayer.action.URL";

	// The volume we set the media player to when we lose audio focus, but are allowed to reduce
	// the volume instead of stopping playback.
	public static final float DUCK_VOLUME = 0.1f;

	// do we have audio focus?
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused // we have full audio focus
	}

	// reason for pausing the playback
	enum PauseReason {
		UserRequest, // paused by user request
		FocusLoss, // paused because of audio focus loss
	};

	// Indicates whether we should start playing immediately after the retrieval is done.
	boolean mStartPlayingAfterRetrieve = false;

	// When we start preparing the media player, we also start retrieving the music information
	// for the song that we will play. This is the Uri that represents that music object.
	Uri mWhatToPlayAfterRetrieve = null;

	// reason for pausing the playback
	PauseReason mPauseReason = PauseReason.UserRequest;

	// title of the song we are currently playing
	String mSongTitle = "";

	// whether the song we are playing is streaming from the network
	boolean mIsStreaming = false;

	// Wifi lock that we hold when streaming files from the internet, in order to prevent the
	// device from shutting off the Wifi radio
	WifiLock mWifiLock = null;

	// The ID we use for the notification (the onscreen alert that appears at the notification
	// area at the top of the screen as an icon -- and as text as well if the user expands the
	// notification area).
	final int NOTIFICATION_ID = 1;

	RemoteControlClientCompat mRemoteControlClientCompat = null;

	Bitmap mDummyAlbumArt = null;
	ComponentName mMediaButtonReceiverComponent = null;
	AudioManager mAudioManager = null;
	NotificationManager mNotificationManager = null;
	Notification mNotification = null;
	String streamUrl;

	// our media player
	private MediaPlayer mPlayer = null;

	// our AudioFocusHelper object, if it's available (it's available on SDK level >= 8)
	// If not available, this will be null. Always check for null before using!
	AudioFocusHelper mAudioFocusHelper = null;

	public static final int BACKGROUND_AUDIO_STATUS = 1;

	// Represents the internal state of the player
	PlayerState mState = PlayerState.Retrieving;

	SharedBackgroundAudioData data = null;
	PlaylistItem currentItem = null;
	SharedFavouritesContentData articlesPlaylist = null;
	SharedFavouritesProgramsData programsPlaylist = null;
	SharedAppData appData = null;

	// artwork shown on the remote control client
	Bitmap bigBitmap = null;

	// whether the started audio was reported as a stream
	boolean isStreaming = false;

	// What audio focus are we using?
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	/** Called when the service is created. */
	@Override
	public void onCreate() {
		// The stored PlaylistItem here is what setUpAsForeground and getNotification read, so an
		// item must be saved before the notification is built.
		data = SharedBackgroundAudioData.getInstance(getApplicationContext());

		// Create the Wifi lock (this does not acquire the lock, this just creates it)
		mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
				PRLock);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Create the audio focus helper, if the Android version we're running on supports it
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		} else {
			// Staying Focused means configAndStartMediaPlayer never pauses or ducks on these
			// versions.
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
		}

		mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.pr);

		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

		articlesPlaylist = SharedFavouritesContentData.getInstance(getApplicationContext());
		programsPlaylist = SharedFavouritesProgramsData.getInstance(getApplicationContext());
		appData = SharedAppData.getInstance(getApplicationContext());

		// let player know that it can start now
		onMusicRetrieverPrepared();
	}

	/**
	 * Called when we receive an Intent. When we receive an intent sent to us via startService(),
	 * this is the method that gets called. So here we react appropriately depending on the
	 * Intent's action, which specifies what is being requested of us.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();

		// Status replies use this same action string, carrying the PlayerState enum (Serializable)
		// in the "isPlaying" extra.
		if (action.equals("BackgroundAudioService.IS_PLAYING")) {
			processIsPlayingAction();
		}
		else if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
			processTogglePlaybackRequest();
		}
		else if (action.equals(ACTION_PLAY)) {
			processPlayRequest();
		}
		else if (action.equals(ACTION_PAUSE)) {
			processPauseRequest();
		}
		else if (action.equals(ACTION_SKIP)) {
			processSkipRequest();
		}
		else if (action.equals(ACTION_STOP)) {
			processStopRequest();
		}
		else if (action.equals(ACTION_REWIND)) {
			processRewindRequest();
		}
		else if (action.equals(ACTION_URL)) {
			processAddRequest(intent);
		}

		return START_NOT_STICKY; // Means we started the service, but don't want it to
									// restart in case it's killed.
	}

	void processIsPlayingAction() {
		Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
		respIntent.putExtra("isPlaying", mState);
		sendBroadcast(respIntent);
	}

	void processTogglePlaybackRequest() {
		// Preparing and Playing both go to the pause branch. In Preparing, that branch changes
		// only the remote control state.
		if (mState == PlayerState.Paused || mState == PlayerState.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	void processPlayRequest() {
		if (mState == PlayerState.Retrieving) {
			// If we are still retrieving media, just set the flag to start playing when we're
			// ready
			mWhatToPlayAfterRetrieve = null; // play the default
			mStartPlayingAfterRetrieve = true;
			return;
		}

		tryToGetAudioFocus();

		// From Stopped this moves to the neighbouring playlist item of the stored item's type. It
		// does not replay the stored item.
		if (mState == PlayerState.Stopped) {
			// If we're stopped, just go ahead to the next song and start playing
			playNextSong(null, false);
		} else if (mState == PlayerState.Paused) {
			// If we're paused, just continue playback and restore the 'foreground service' state
			// and the Wifi lock that pausing released.
			mState = PlayerState.Playing;
			setUpAsForeground(mSongTitle);
			if (mIsStreaming)
				mWifiLock.acquire();
			configAndStartMediaPlayer();
		}

		Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
		respIntent.putExtra("isPlaying", PlayerState.Playing);
		sendBroadcast(respIntent);

		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
	}

	void processPauseRequest() {
		if (mState == PlayerState.Retrieving) {
			// If we are still retrieving media, clear the flag to start playing when we're
			// ready
			mStartPlayingAfterRetrieve = false;
			return;
		}

		if (mState == PlayerState.Playing) {
			// Pause media player and cancel the 'foreground service' state.
			mState = PlayerState.Paused;
			mPlayer.pause();
			// Passing false drops foreground status and the Wifi lock but keeps the paused player,
			// so resuming needs no new prepare.
			relaxResources(false); // while paused, we always retain the MediaPlayer
			Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
			respIntent.putExtra("isPlaying", PlayerState.Paused);
			sendBroadcast(respIntent);
		}
		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	void processRewindRequest() {
		// If we are playing or paused, start playing the previous item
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

	void processStopRequest() {
		processStopRequest(true);
	}

	/**
	 * With force set, any state stops, including Preparing and Stopped. The no-argument overload
	 * always forces, so ACTION_STOP ends the service whatever the state.
	 */
	void processStopRequest(boolean force) {
		if (mState == PlayerState.Playing || mState == PlayerState.Paused || force) {
			mState = PlayerState.Stopped;
			
			if (currentItem != null) {
				// isStreaming was set by the last configAndStartMediaPlayer call. Stream events
				// send the id as a String, audio events as an int.
				if (isStreaming) {
					GamificationUtils.sendGamificationInfo(getApplicationContext(),
							GamificationInfoBuilder.buildStreamStoppedInfo(getApplicationContext(),
									Integer.toString(currentItem.id)));
				} else {
					GamificationUtils.sendGamificationInfo(getApplicationContext(),
							GamificationInfoBuilder.buildAudioStoppedInfo(getApplicationContext(),
									currentItem.id));
				}
			}

			// let go of all resources...
			relaxResources(true);
			giveUpAudioFocus();

			if (mRemoteControlClientCompat != null) {
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			}

			Intent respIntent = new Intent("BackgroundAudioService.IS_PLAYING");
			respIntent.putExtra("isPlaying", PlayerState.Stopped);
			sendBroadcast(respIntent);
			
			// onPrepared writes true and this writes false, so the flag records whether the player
			// should be restored.
			appData.saveRestorePlayer(false);
			// onDestroy repeats relaxResources and giveUpAudioFocus. Both are no-ops the second
			// time because of their null, isHeld and Focused checks.
			stopSelf();
		}
	}

	/**
	 * Releases resources used by the service for playback. This includes the "foreground service"
	 * status, the wake locks and possibly the MediaPlayer.
	 * 
	 * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

		// we can also release the Wifi lock, if we're holding it
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * Gives up audio focus, if we hold it.
	 */
	void giveUpAudioFocus() {
		// Focus is abandoned only when fully held. After a loss or duck, mAudioFocus keeps that
		// value.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/**
	 * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This
	 * method starts/restarts the MediaPlayer respecting the current audio focus state. So if we
	 * have focus, it will play normally; if we don't have focus, it will either leave the
	 * MediaPlayer paused or set it to a low volume, depending on what is allowed by the current
	 * focus settings. This method assumes mPlayer != null, so if you are calling it, you have to
	 * do so from a context where you are sure this is the case.
	 */
	void configAndStartMediaPlayer() {
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck, we have to pause,
			// even if mState is State.Playing. But we stay in the Playing state
			// so that we know we have to resume playback once we get the focus back.
			if (mPlayer.isPlaying())
				mPlayer.pause();
			// Returning here also skips the started events below, so a start without focus is not
			// reported.
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
			// 0.1f is 10% of full volume on each channel.
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be relatively quiet
		} else {
			mPlayer.setVolume(1.0f, 1.0f); // we can be loud
		}

		// Calls made after focus changes must not restart a player that is already running.
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}

		// A live stream has no known duration, while a file of known length is audio.
		int duration = mPlayer.getDuration();
		if (duration <= 0) {
			isStreaming = true;
			GamificationUtils.sendGamificationInfo(getApplicationContext(),
					GamificationInfoBuilder.buildStreamStartedInfo(getApplicationContext(),
							Integer.toString(currentItem.id)));
		}
		else {
			isStreaming = false;
			GamificationUtils.sendGamificationInfo(getApplicationContext(),
					GamificationInfoBuilder.buildAudioStartedInfo(getApplicationContext(),
							currentItem.id));
		}
	}

	/**
	 * Called when the currently playing song has ended. This will signal MediaPlayer to advance
	 * to the next song and start playing.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// The finished item is reported before currentItem moves on.
		if (currentItem != null) {
			GamificationUtils.sendGamificationInfo(getApplicationContext(),
					GamificationInfoBuilder.buildAudioEndedInfo(getApplicationContext(),
							currentItem.id));
		}

		// next song
		playNextSong(null, false);
	}

	/** Called when MediaPlayer is ready */
	@Override
	public void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing.
		mState = PlayerState.Playing;
		// currentItem is the item chosen by playNextSong, or the item from the ACTION_URL extra
		// for a manual URL.
		updateNotification(currentItem.title);
		configAndStartMediaPlayer();
		sendBroadcast(new Intent("BackgroundAudioService.PLAYING"));
		
		appData.saveRestorePlayer(true);
	}

	/**
	 * Updates the notification.
	 */
	void updateNotification(String text) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
		// mNotification is set by setUpAsForeground, which runs before prepareAsync, so it exists
		// when onPrepared gets here.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
				getApplicationContext(), EvdeRexActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(getApplicationContext(), "Polskie Radio", text, pi);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Configures service as a foreground service. A foreground service is a service that's doing
	 * something the user is actively aware of (such as playing music), and must appear to the
	 * user as a notification. That's why we create the notification here.
	 */
	void setUpAsForeground(String text) {
		// The title comes from the stored item, not from the text argument.
		PlaylistItem item = data.getPlaylistItem();
		// TODO nadal wyświetla napis o wczytywaniu nazwy audycji
		mNotification = getNotification(item.title)
				.addAction(R.drawable.ic_action_stop, "", getStopPendingIntent())
				.addAction(R.drawable.ic_action_previous, "", getPrevPendingIntent())
				.addAction(R.drawable.ic_action_next, "", getNextPendingIntent()).build();

		// This uses the same id as updateNotification, so later updates replace the foreground
		// notification.
		startForeground(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Called when there's an error playing media. When this happens, the media player goes to
	 * the Error state. We stop playback and release the media player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mState = PlayerState.Stopped;
		relaxResources(true);
		giveUpAudioFocus();
		// If this returned false, MediaPlayer would go on to call onCompletion and move to another
		// item.
		return true; // true indicates we handled the error
	}

	@Override
	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		// restart media player with new focus settings
		if (mState == PlayerState.Playing)
			configAndStartMediaPlayer();
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// start/restart/pause media player with new focus settings
		if (mPlayer != null && mPlayer.isPlaying())
			configAndStartMediaPlayer();
	}

	/** Called from onCreate when the service is ready to play. */
	public void onMusicRetrieverPrepared() {
		mState = PlayerState.Stopped;

		// If the flag indicates we should start playing after retrieving, let's do that now.
		if (mStartPlayingAfterRetrieve) {
			tryToGetAudioFocus();
			playNextSong(mWhatToPlayAfterRetrieve == null ? null : mWhatToPlayAfterRetrieve
					.toString(), false);
		}
	}

	/** Called when the service is destroyed. */
	@Override
	public void onDestroy() {
		mState = PlayerState.Stopped;
		relaxResources(true);
		giveUpAudioFocus();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private NotificationCompat2.Builder getNotification(CharSequence title) {
		PlaylistItem item = data.getPlaylistItem();
		// The content text is the stored item's subtitle, whatever title is passed in.
		return new NotificationCompat2.Builder(this).setSmallIcon(R.drawable.pr).setTicker(title)
				.setContentTitle(title).setContentText(item.subtitle)
				.setContentIntent(getPendingIntent());
	}

	private PendingIntent getPendingIntent() {
		Intent i = new Intent(this, EvdeRexActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(this, 0, i, 0);
	}

	/**
	 * The three service PendingIntents share request code 0 but differ in action, so each stays a
	 * separate PendingIntent.
	 */
	private PendingIntent getStopPendingIntent() {
		Intent i = new Intent(ACTION_STOP);
		return PendingIntent.getService(this, 0, i, 0);
	}

	private PendingIntent getNextPendingIntent() {
		Intent i = new Intent(ACTION_SKIP);
		return PendingIntent.getService(this, 0, i, 0);
	}

	private PendingIntent getPrevPendingIntent() {
		Intent i = new Intent(ACTION_REWIND);
		return PendingIntent.getService(this, 0, i, 0);
	}

	void tryToGetAudioFocus() {
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	/**
	 * A non-null manualUrl is played as given. Otherwise the next item, or with rewind the
	 * previous one, is taken from the favourites list matching the stored item's type.
	 */
	void playNextSong(String manualUrl, boolean rewind) {
		mState = PlayerState.Stopped;
		// Always true, so every successful call below acquires the Wifi lock.
		// relaxResources(false) just after releases any earlier hold, so at most one acquire is
		// outstanding.
		mIsStreaming = true;
		relaxResources(false); // release everything except MediaPlayer

		currentItem = data.getPlaylistItem();

		try {
			if (manualUrl != null) {
				// set the source of the media player to a manual URL or path
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(manualUrl);
			} else {
				PlaylistItem toBePlayed = null;
				if (currentItem.type == FavouriteType.Article) {
					if (rewind) {
						toBePlayed = articlesPlaylist.getPreviousItem();
						// If the list returns the item already playing (same audio URL), step once
						// more so skip and rewind actually move.
						if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
							toBePlayed = articlesPlaylist.getPreviousItem();
						}
					}
					else {
						toBePlayed = articlesPlaylist.getNextItem();
						if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
							toBePlayed = articlesPlaylist.getNextItem();
						}
					}
				} else if (currentItem.type == FavouriteType.Program) {
					if (rewind) {
						toBePlayed = programsPlaylist.getPreviousItem();
						if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
							toBePlayed = programsPlaylist.getPreviousItem();
						}
					}
					else {
						toBePlayed = programsPlaylist.getNextItem();
						if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
							toBePlayed = programsPlaylist.getNextItem();
						}
					}
				}

				// Types other than Article and Program leave this null, and the method then stops
				// the old player and the service.
				currentItem = toBePlayed;

				if (currentItem == null) {
					// nothing left to play
					appData.saveRestorePlayer(false);
					processStopRequest();
					return;
				}

				// An existing player is reset to Idle, which setDataSource requires.
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(currentItem.audioUrl);

				// Saved before setUpAsForeground so the notification shows the new item.
				saveAudioData(currentItem);
			}

			mState = PlayerState.Preparing;
			setUpAsForeground(currentItem.title + " - wczytywanie.");

			// Use the media button APIs (if available) to register ourselves for media button
			// events
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,
					mMediaButtonReceiverComponent);

			// Use the remote control APIs (if available) to set the playback state
			if (mRemoteControlClientCompat == null) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.setComponent(mMediaButtonReceiverComponent);
				mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent
						.getBroadcast(this, 0, intent, 0));
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,
						mRemoteControlClientCompat);
			}

			mRemoteControlClientCompat
					.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

			mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

			// The wide image is preferred when present.
			String imageUrl = currentItem.wideImageUrl != null ? currentItem.wideImageUrl : currentItem.imageUrl;
			try {
				// If the URL constructor rejects the address, the catch sets the dummy artwork
				// right away instead.
				new BitmapWorkerTask(mRemoteControlClientCompat, imageUrl).execute();
			} catch (MalformedURLException e) {
				mRemoteControlClientCompat.editMetadata(true)
						.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
								currentItem.title)
						.putString(
								MediaMetadataRetriever.METADATA_KEY_TITLE,
								currentItem.subtitle)
						.putBitmap(
								RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
								mDummyAlbumArt).apply();
			}

			// Preparation finishes later in onPrepared, which switches the state to Playing.
			mPlayer.prepareAsync(); // Start download asynchronously

			// If we are streaming from the internet, we want to hold a Wifi lock, which prevents
			// the Wifi radio from going to sleep while the song is playing. If, on the other hand,
			// we are NOT streaming, we want to release the lock if we were holding it before.
			if (mIsStreaming)
				mWifiLock.acquire();
			else if (mWifiLock.isHeld())
				mWifiLock.release();
		}
		catch (IOException ex) {
			// If setDataSource throws, mState is still Stopped because Preparing is set only after
			// it.
			Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
	}

	void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();

			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready preparing, and when it's done
			// playing
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
		} else
			mPlayer.reset();
	}

	/**
	 * Stores the item from the "playlistItem" extra and tells listeners the current media changed.
	 */
	private void saveAudioData(Intent intent) {

		PlaylistItem item = (PlaylistItem) intent.getSerializableExtra("playlistItem");
		data.savePlaylistItem(item);

		intent = new Intent("BackgroundAudioService.MEDIA_UPDATE");
		sendBroadcast(intent);
	}

	private void saveAudioData(PlaylistItem item) {
		data.savePlaylistItem(item);

		Intent intent = new Intent("BackgroundAudioService.MEDIA_UPDATE");
		sendBroadcast(intent);
	}

	/**
	 * A missing extra is ignored. In Preparing the request is dropped and currentItem is kept;
	 * otherwise playNextSong sets currentItem from the saved item.
	 */
	void processAddRequest(Intent intent) {
		// user wants to play a given playlist item; it comes in the "playlistItem" extra
		// of the Intent.
		PlaylistItem item = (PlaylistItem) intent.getSerializableExtra("playlistItem");

		if (item != null) {
			streamUrl = item.audioUrl;
			Log.d("MusicService", streamUrl + " will be played.");

			if (mState == PlayerState.Retrieving) {
				// If we are still retrieving media, just set the flag to start
				// playing when we're
				// ready
				mWhatToPlayAfterRetrieve = intent.getData();
				mStartPlayingAfterRetrieve = true;
			} else if (mState == PlayerState.Playing || mState == PlayerState.Paused
					|| mState == PlayerState.Stopped) {
				// Stop everything that is happening and start playing the
				// selected URL
				tryToGetAudioFocus();
				saveAudioData(intent);
				playNextSong(streamUrl, false);
			}
		}
	}

	/**
	 * Downloads artwork off the main thread. onPostExecute drops the artwork if currentItem is no
	 * longer the item it was requested for.
	 */
	class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		RemoteControlClientCompat client;
		URL url;
		PlaylistItem item = currentItem;

		public BitmapWorkerTask(RemoteControlClientCompat rccc, String url) throws MalformedURLException {
			client = rccc;
			this.url = new URL(url);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				// Any IOException leaves the bitmap null, so the dummy artwork is used.
				bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			}
			catch (IOException e) {}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (item != currentItem) {
				return;
			}
			if (bitmap == null) {
				bitmap = mDummyAlbumArt;
			}

			bigBitmap = bitmap;

			client
			.editMetadata(true)
			.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
					currentItem.title)
			.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
					currentItem.subtitle)
			.putBitmap(
					RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
					bitmap).apply();
		}
	}

}
