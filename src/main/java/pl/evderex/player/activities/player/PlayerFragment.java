/*
 * Connects the player screen to the background music service. It sends action intents that start,
 * pause, resume or stream playback, or ask for the current state, and it listens for three
 * broadcasts: playback state, end of buffering and a change of the stored item. The current item
 * is kept in a shared store. The view wrapper reads it to fill the titles, artwork and time
 * controls, and the next and previous buttons replace it from the article or program favourites.
 * Receivers update the mirrored `state` field and the play toggle, and toggling that button
 * chooses which intent to send based on `state`. For program items a timer re-fetches the channel
 * schedule once a minute, and seeking and progress travel over the event bus.
 */
package pl.evderex.player.activities.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.evderex.player.R;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.events.GoToPositionEvent;
import pl.evderex.player.events.UpdateProgressEvent;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.BusProvider;
import pl.evderex.player.utils.FormatHelper;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;

/**
 * Fragment class representing player layout and all the communication between
 * MusicService and player layout elements.
 */
public class PlayerFragment extends Fragment {

    private static final String TAG = PlayerFragment.class.getSimpleName();

    /**
     * Kept from onAttach so checkIfServicePlaying still has an Activity to send its intent through
     * when getActivity() returns null.
     */
    private Activity mActivity;

    private RestServiceManager serviceManager = RestServiceManager.getInstance();
    private PlayerViewWrapper player = null;

    private SharedBackgroundAudioData audioData = null;
    private ImageLoader imageLoader = null;

    /**
     * Each filter pairs with the receiver in the same position below, and each receiver checks the
     * same action string again before acting.
     */
    private IntentFilter filter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
    private IntentFilter progressFilter = new IntentFilter("BackgroundAudioService.PLAYING");
    private IntentFilter mediaUpdateFilter = new IntentFilter("BackgroundAudioService.MEDIA_UPDATE");

    private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
    private MusicProgressActionsReceiver progressReceiver = new MusicProgressActionsReceiver();
    private MediaUpdateReceiver mediaUpdateReceiver = new MediaUpdateReceiver();

    private SharedFavouritesContentData articlesPlaylist = null;
    private SharedFavouritesProgramsData programsPlaylist = null;

    /**
     * Last state reported by the service through the IS_PLAYING broadcast. It stays Stopped until
     * the first reply, so a toggle pressed before any reply goes down the startPlaying path.
     */
    private MusicService.PlayerState state = MusicService.PlayerState.Stopped;

    /**
     * Drives the once-a-minute schedule refresh. It is null until a program item first starts it,
     * and each new run of startPeriodicPlayerUpdate cancels the previous one.
     */
    private Timer timer = null;

    /**
     * Checked state of the play toggle, held on the fragment because the wrapper and the state
     * receiver both read and set it.
     */
    private boolean isPlayerChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so updateProgress gets
        // UpdateProgressEvent for the fragment's whole life, including while it is stopped.
        BusProvider.getInstance().register(this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();

        // Receivers stay registered from onCreate to onDestroy, so broadcasts also arrive while
        // the fragment is stopped. They all use `player`, which onCreateView sets.
        getActivity().registerReceiver(streamStartedReceiver, filter);
        getActivity().registerReceiver(progressReceiver, progressFilter);
        getActivity().registerReceiver(mediaUpdateReceiver, mediaUpdateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_player, container, false);

        // Both must be set before PlayerViewWrapper is built, because its constructor calls
        // refreshPlayerData, which reads audioData and imageLoader.
        imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity().getApplicationContext());
        audioData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());

        player = new PlayerViewWrapper(view);

        // The playlists are only read by the next and previous click handlers, so setting them
        // after the wrapper is built is enough.
        articlesPlaylist = SharedFavouritesContentData.getInstance(getActivity().getApplicationContext());
        programsPlaylist = SharedFavouritesProgramsData.getInstance(getActivity().getApplicationContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the service to broadcast its state on every resume, so the toggle catches up with
        // playback that changed while the fragment was hidden.
        checkIfServicePlaying();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which cancels the timer, so no schedule requests run while the
        // fragment is not started.
        startPeriodicPlayerUpdate();
    }

    @Override
    public void onStop(){
        super.onStop();

        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        getActivity().unregisterReceiver(streamStartedReceiver);
        getActivity().unregisterReceiver(progressReceiver);
        getActivity().unregisterReceiver(mediaUpdateReceiver);
        // A media update received while stopped starts a new timer, which ends with the fragment.
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // startAdVideo launches the ad with AD_REQUEST after sending STOP. Only a RESULT_OK return
        // streams the stored item; any other result leaves playback stopped.
        if (requestCode == VideoActivity.AD_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startStreaming();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // start streaming the currently stored playlist item
    private void startStreaming() {

        // The whole stored item goes to the service in the "playlistItem" extra. The spinner shown
        // below stays until the PLAYING broadcast hides it or the toggle is unchecked.
        PlaylistItem item = audioData.getPlaylistItem();

        Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
        i.putExtra("playlistItem", item);
        getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
        player.getProgressBar().setVisibility(View.VISIBLE);
    }

    /**
     * Stops current playback first, then opens VideoActivity in ad mode; the outcome comes back
     * through onActivityResult.
     */
    private void startAdVideo() {
        Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
        getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));

        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra(VideoActivity.IS_AD, true);
        startActivityForResult(intent, VideoActivity.AD_REQUEST);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Falls back to the cached activity because this also runs from MediaUpdateReceiver. The
     * service answers with the IS_PLAYING broadcast, which MusicServiceActionsReceiver turns into
     * `state` and the toggle.
     */
    private void checkIfServicePlaying() {
        Activity activity;
        if (getActivity() == null) {
            activity = mActivity;
        } else {
            activity = getActivity();
        }

        Intent audioIntent = new Intent(activity, MusicService.class);
        audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
        activity.startService(LolipopUtils.createExplicitFromImplicitIntent(activity, audioIntent));
    }

    private void startPeriodicPlayerUpdate() {
        // With no stored item the running timer is left alone. With any stored item it is
        // cancelled first, and only a Program item gets a new one.
        final PlaylistItem item = audioData.getPlaylistItem();
        if (item != null) {

            if (timer != null) {
                timer.cancel();
            }

            if (item.type == FavouriteType.Program) {
                TimerTask doAsynchronousTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread. It uses the item id as the channel id and
                        // captures the item at scheduling time, so a changed item needs another
                        // call here, which refreshPlayerData makes.
                        new UpdateDataTask(getActivity(), item.id).secureExecute();
                    }
                };
                timer = new Timer();
                // The first run is immediate (new Date()), then every 60 × 1000 = 60000 ms;
                // fixed-rate scheduling catches up on runs delayed by a busy thread.
                timer.scheduleAtFixedRate(doAsynchronousTask, new Date(), 60 * 1000);
            }

        }
    }

    @Subscribe
    public void updateProgress(UpdateProgressEvent updateProgressEvent) {
        // Event times are in milliseconds. The labels divide by 1000, so 125000 becomes 125
        // seconds for FormatHelper. The seek bar keeps raw milliseconds cast to int, which is the
        // same scale the seek listener posts back in GoToPositionEvent.
        player.currentTime.setText(FormatHelper.secondsToDuration(updateProgressEvent.getCurrentTime() / 1000));
        player.lengthTime.setText(FormatHelper.secondsToDuration(updateProgressEvent.getLengthTime() / 1000));
        player.songProgressBar.setMax((int) updateProgressEvent.getLengthTime());
        player.songProgressBar.setProgress((int) updateProgressEvent.getCurrentTime());
    }

    /**
     * Inner class responsible for wrapping player layout views into one object
     * in order to make handling player layout easier.
     */
    class PlayerViewWrapper {
        public View playerView = null;
        public View emptyView = null;
        public TextView subtitle = null;
        public TextView title = null;
        public ImageView playingImage = null;
        public ProgressBar progressBar = null;
        public ImageView playToggleBtn = null;
        public Button nextBtn = null;
        public Button prevBtn = null;

        public TextView currentTime = null;
        public TextView lengthTime = null;

        public SeekBar songProgressBar = null;

        public PlayerViewWrapper(View view) {
            playerView = view.findViewById(R.id.playerView);
            emptyView = view.findViewById(R.id.emptyView);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            title = (TextView) view.findViewById(R.id.title);
            playingImage = (ImageView) view.findViewById(R.id.playingImage);
            progressBar = (ProgressBar) view.findViewById(R.id.bufferProgress);
            // Hidden until startStreaming shows it for buffering.
            progressBar.setVisibility(View.INVISIBLE);
            playToggleBtn = (ImageView) view.findViewById(R.id.playToggleBtn);
            prevBtn = (Button) view.findViewById(R.id.prevBtn);
            nextBtn = (Button) view.findViewById(R.id.nextBtn);

            currentTime = (TextView) view.findViewById(R.id.currentTime);
            lengthTime = (TextView) view.findViewById(R.id.lengthTime);

            songProgressBar = (SeekBar) view.findViewById(R.id.songProgressBar);
            songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls from updateProgress also reach this listener, with
                    // fromUser false. Filtering on fromUser means only user drags post a seek, and
                    // the position is not echoed back to the service.
                    if (fromUser) {
                        BusProvider.getInstance().post(new GoToPositionEvent(progress, audioData.getPlaylistItem()));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Must come after every findViewById above, since refreshPlayerData writes into these
            // views and may start the schedule timer.
            refreshPlayerData();

            initializeOnClickListener();
        }

        public void refreshPlayerData() {
            // check whether a playlist item is stored and if so,
            // initialize layout with it (download images, set texts, etc.)
            PlaylistItem item = audioData.getPlaylistItem();
            // With an item, the player view replaces the empty view. The time labels and seek bar
            // appear only for items marked isFile; the others use GONE, so they take no space.
            if (item != null) {
                title.setText(item.title);
                title.requestFocus();
                subtitle.setText(item.subtitle);
                imageLoader.displayImage(item.imageUrl, playingImage);

                playerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);

                if (item.isFile) {
                    currentTime.setVisibility(View.VISIBLE);
                    lengthTime.setVisibility(View.VISIBLE);
                    songProgressBar.setVisibility(View.VISIBLE);
                } else {
                    currentTime.setVisibility(View.GONE);
                    lengthTime.setVisibility(View.GONE);
                    songProgressBar.setVisibility(View.GONE);
                }

                // Restarting here points the schedule timer at the new item's id after a next or
                // previous click or a media update.
                startPeriodicPlayerUpdate();

            } else {
                playerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        public void setPlayerData(ChannelSchedule data) {
            // Shows the channel title and the first schedule entry; the caller has already checked
            // that the playlist is not empty. With lyricist "X" and title "Y" the subtitle reads
            // "X - Y"; a null or empty lyricist shows "Y" alone.
            title.setText(data.channel.title);
            title.requestFocus();
            String lyricist = data.playlist.get(0).lyricist;
            if (lyricist != null && lyricist.length() > 0) {
                subtitle.setText(lyricist + " - " + data.playlist.get(0).title);
            } else {
                subtitle.setText(data.playlist.get(0).title);
            }

            imageLoader.displayImage(data.playlist.get(0).image, playingImage);

            playerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        public void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        public void setPlayBtnState(boolean isChecked) {
            // The field is set before playOnCheckChange reads it. Every call also sends a command,
            // so callers that only want the icon to match should call only when the state differs,
            // as the receivers do.
            isPlayerChecked = isChecked;
            playToggleBtn.setImageResource(isChecked ? R.drawable.ic_av_pause : R.drawable.ic_av_play_arrow);
            playOnCheckChange();
        }

        public boolean getPlayBtnState() {
            return isPlayerChecked;
        }

        private void playOnCheckChange() {
            // Checked and Paused resumes with PLAY. Preparing, Retrieving and Playing count as
            // already started and send nothing. Stopped or any other state starts a fresh stream.
            // Unchecked always sends PAUSE and hides the spinner.
            if (isPlayerChecked) {
                if (state == MusicService.PlayerState.Paused) {
                    resumePlaying();
                } else if (state != MusicService.PlayerState.Preparing && state != MusicService.PlayerState.Retrieving && state != MusicService.PlayerState.Playing) {
                    startPlaying();
                }
            } else {
                Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PAUSE");
                getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        private void initializeOnClickListener() {
            playToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayBtnState(!isPlayerChecked);
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the matching playlist's cursor forward. If the returned item has the
                    // same audio URL as the current one (for example, the cursor was still on it),
                    // it moves once more to skip the repeat. A null result leaves the stored item
                    // unchanged. An item of any other type is saved again as it is.
                    PlaylistItem currentItem = audioData.getPlaylistItem();
                    if (currentItem != null) {
                        PlaylistItem toBePlayed = null;
                        if (currentItem.type == FavouriteType.Article) {
                            toBePlayed = articlesPlaylist.getNextItem();
                            if (toBePlayed != null && toBePlayed.audioUrl != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
                                currentItem = articlesPlaylist.getNextItem();
                            } else {
                                currentItem = toBePlayed;
                            }
                        } else if (currentItem.type == FavouriteType.Program) {
                            toBePlayed = programsPlaylist.getNextItem();
                            if (toBePlayed != null && toBePlayed.audioUrl != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
                                currentItem = programsPlaylist.getNextItem();
                            } else {
                                currentItem = toBePlayed;
                            }
                        }

                        if (currentItem != null) {
                            audioData.savePlaylistItem(currentItem);
                            refreshPlayerData();
                            // Restarts playback only while already playing; otherwise the new item
                            // is just stored and shown until the toggle is pressed.
                            if (state == MusicService.PlayerState.Playing) {
                                startPlaying();
                            }
                        }
                    }
                }
            });

            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the next handler using getPreviousItem, with the same repeated-URL
                    // skip and the same null and other-type handling.
                    PlaylistItem currentItem = audioData.getPlaylistItem();
                    if (currentItem != null) {
                        PlaylistItem toBePlayed = null;
                        if (currentItem.type == FavouriteType.Article) {
                            toBePlayed = articlesPlaylist.getPreviousItem();
                            if (toBePlayed != null && toBePlayed.audioUrl != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
                                currentItem = articlesPlaylist.getPreviousItem();
                            } else {
                                currentItem = toBePlayed;
                            }
                        } else if (currentItem.type == FavouriteType.Program) {
                            toBePlayed = programsPlaylist.getPreviousItem();
                            if (toBePlayed != null && toBePlayed.audioUrl != null && toBePlayed.audioUrl.equals(currentItem.audioUrl)) {
                                currentItem = programsPlaylist.getPreviousItem();
                            } else {
                                currentItem = toBePlayed;
                            }
                        }

                        if (currentItem != null) {
                            audioData.savePlaylistItem(currentItem);
                            refreshPlayerData();
                            if (state == MusicService.PlayerState.Playing) {
                                startPlaying();
                            }
                        }
                    }
                }
            });
        }

        private void startPlaying() {
            // When NetworkUtils refuses playback, the toggle is reset through
            // setPlayBtnState(false), which in turn sends PAUSE and hides the spinner.
            if (NetworkUtils.canPlay(getActivity())) {
                PlaylistItem item = audioData.getPlaylistItem();
                if (item.type == FavouriteType.Program) {
                    startStreaming();
                } else {
                    startStreaming();
                }
            } else {
                player.setPlayBtnState(false);
            }
        }

        private void resumePlaying() {
            // Continues paused playback in the service without resending the item, unlike
            // startStreaming.
            Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PLAY");
            getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    /**
     * Receiver that receives BackgroundAudioService.MEDIA_UPDATE intent and
     * refreshes player layout with the stored playlist item (via
     * refreshPlayerData() method).
     *
     */
    class MediaUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the stored item into the layout, then asks for the service state so the
            // toggle matches the new item's playback.
            if (intent.getAction().equals("BackgroundAudioService.MEDIA_UPDATE")) {
                player.refreshPlayerData();
                checkIfServicePlaying();
            }
        }
    }

    /**
     * Receiver that receives BackgroundAudioService.IS_PLAYING intent and
     * checks on the onReceive whether the serve isPlaying or not and sets the
     * play button drawable appropriately.
     * e.g.
     * 1. If Playing then drawable should display 'Pause' icon.
     * 2. If not Playing then drawable should display 'Play' icon.
     *
     */
    class MusicServiceActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
                // The "isPlaying" extra carries a PlayerState, not a boolean. It is stored before
                // the switch so that playOnCheckChange, reached through setPlayBtnState, sees the
                // new state. For example, Playing with an unchecked toggle checks it, and
                // playOnCheckChange sends nothing for Playing, so no command loops back to the
                // service.
                state = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
                switch (state) {
                    case Stopped:
                        // Unchecking here also sends PAUSE to the service as a side effect of
                        // setPlayBtnState.
                        if (player.getPlayBtnState()) {
                            player.setPlayBtnState(false);
                        }
                        break;
                    case Preparing:
                    case Playing:
                    // Retrieving counts as started: unchecking the button would send a pause that
                    // drops the playback just requested, and playOnCheckChange treats it as busy.
                    case Retrieving:
                        if (!player.getPlayBtnState()) {
                            player.setPlayBtnState(true);
                        }
                        break;
                    case Paused:
                        if (player.getPlayBtnState()) {
                            player.setPlayBtnState(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Receiver that receives BackgroundAudioService.PLAYING intent and
     * allows to stop repeatable playing circle progress bar animation.
     *
     */
    class MusicProgressActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackgroundAudioService.PLAYING")) {
                // Playback has begun, so the buffering spinner is removed with GONE.
                player.setProgressVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the schedule for one channel in the background and, when there is at least one
     * entry, overwrites the player title, subtitle and artwork with it.
     */
    class UpdateDataTask extends SecureAsyncTask<Void, Void, ChannelSchedule> {

        private int channelId;

        public UpdateDataTask(Context context, int channelId) {
            super(context);
            this.channelId = channelId;
        }

        @Override
        public ChannelSchedule backgroundWork(Void... params) throws Exception {
            return serviceManager.getScheduleForChannel(channelId, true);
        }

        @Override
        public void postExecuteWork(ChannelSchedule result) {
            // A null result, missing playlist or empty playlist leaves the display as it is; the
            // check is required because setPlayerData reads element 0.
            if (result != null && result.playlist != null && result.playlist.size() > 0) {
                player.setPlayerData(result);
            }
        }

        @Override
        public int getFailureMessageId() {
            // Together with showFailureToast returning false, this keeps a failed refresh silent;
            // the next timer tick simply tries again.
            return 0;
        }

        @Override
        public void preExecuteWork() {
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }
    }
}
