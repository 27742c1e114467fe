/*
 * Shows the audio item saved in SharedBackgroundAudioData and drives a separate music service
 * through start-service intents (URL, PLAY, PAUSE and an IS_PLAYING query). The service reports
 * back through three broadcasts, whose receivers update the shared `state` field, the play toggle,
 * the buffering spinner and the displayed item. The fragment registers those receivers in
 * onCreate, builds the view wrapper in onCreateView, asks for the service state in onResume and
 * starts a per-minute schedule refresh in onStart. The timer is cancelled in onStop and onDestroy,
 * and the receivers are unregistered in onDestroy.
 */
package pl.mivelio.evderex.activities.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SharedFavouritesContentData;
import pl.mivelio.evderex.data.SharedFavouritesProgramsData;
import pl.mivelio.evderex.data.json.ChannelSchedule;
import pl.mivelio.evderex.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class PlayerFragment extends SherlockFragment {

	private static final String TAG = PlayerFragment.class.getSimpleName();

	private RestServiceManager serviceManager = RestServiceManager.getInstance();

	private PlayerViewWrapper player = null;

	/**
	 * Holds the currently selected playlist item. The display, the streaming request, the timer
	 * and the next/prev handlers all read it, and next/prev write it.
	 */
	private SharedBackgroundAudioData audioData = null;

	private ImageLoader imageLoader = null;

	// player service
	private IntentFilter filter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
	/**
	 * Each receiver checks its intent action against the same string again, so the action in a
	 * filter must match the one tested in its receiver.
	 */
	private IntentFilter progressFilter = new IntentFilter("BackgroundAudioService.PLAYING");
	private IntentFilter mediaUpdateFilter = new IntentFilter("BackgroundAudioService.MEDIA_UPDATE");

	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private MusicProgressActionsReceiver progressReceiver = new MusicProgressActionsReceiver();
	private MediaUpdateReceiver mediaUpdateReceiver = new MediaUpdateReceiver();
	
	/**
	 * Next/prev ask these for neighbouring items; which one is used depends on the type of the
	 * current item.
	 */
	private SharedFavouritesContentData articlesPlaylist = null;
	private SharedFavouritesProgramsData programsPlaylist = null;

	/**
	 * Last state reported by the service; it stays Stopped until the first IS_PLAYING broadcast
	 * arrives. The toggle listener reads it to choose between resume, start or doing nothing.
	 */
	private MusicService.PlayerState state = MusicService.PlayerState.Stopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				return null;
			}

		}.execute();

		// Registered against the activity for the fragment's whole lifetime, matching the
		// unregister calls in onDestroy. The receivers use `player`, which exists only once
		// onCreateView has run.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(progressReceiver, progressFilter);
		getActivity().registerReceiver(mediaUpdateReceiver, mediaUpdateFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_player, container, false);

		// imageLoader and audioData must be assigned before the wrapper is built, because its
		// constructor calls refreshPlayerData, which uses both. The playlists are read only later,
		// from click handlers.
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity().getApplicationContext());
		audioData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
		player = new PlayerViewWrapper(view);
		articlesPlaylist = SharedFavouritesContentData.getInstance(getActivity().getApplicationContext());
		programsPlaylist = SharedFavouritesProgramsData.getInstance(getActivity().getApplicationContext());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The reply comes back asynchronously as an IS_PLAYING broadcast and sets the toggle to
		// match the service.
		checkIfServicePlaying();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// For Program items this starts a refresh that runs at once and then every minute.
		startPeriodicPlayerUpdate();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Stops further schedule refreshes while the fragment is not visible; onStart schedules
		// them again.
		if (timer != null)
		{
			timer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(progressReceiver);
		getActivity().unregisterReceiver(mediaUpdateReceiver);
		
		if (timer != null)
		{
			timer.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An ad video that finished with RESULT_OK leads straight into streaming the saved item;
		// any other result is ignored here.
		if (requestCode == VideoActivity.AD_REQUEST && resultCode == Activity.RESULT_OK) {
			startStreaming();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startStreaming() {
		// Sends the whole saved item to the service. The spinner shown here stays up until the
		// service broadcasts PLAYING, or until the user pauses.
		PlaylistItem item = audioData.getPlaylistItem();

		Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
		i.putExtra("playlistItem", item);
		getActivity().startService(i);
		
		player.getProgressBar().setVisibility(View.VISIBLE);
	}

	private void startAdVideo() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), VideoActivity.class);
		intent.putExtra(VideoActivity.IS_AD, true);
		// The result comes back in onActivityResult under AD_REQUEST.
		startActivityForResult(intent, VideoActivity.AD_REQUEST);
	}

	private void checkIfServicePlaying() {
		// Uses the IS_PLAYING action as a query. The service answers with a broadcast carrying its
		// PlayerState under the "isPlaying" extra.
		Intent audioIntent = new Intent(getActivity(), MusicService.class);
		audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
		getActivity().startService(audioIntent);
	}
	
	/**
	 * At most one timer is kept: every call below cancels the previous one before it creates a
	 * replacement.
	 */
	private Timer timer = null;	
	private void startPeriodicPlayerUpdate()
	{
		PlaylistItem item = audioData.getPlaylistItem();
		// Does nothing when no item is saved. For a non-Program item the old timer is cancelled
		// and no new one is made.
		if (item != null)
		{
			if (timer != null)
			{
				timer.cancel();
			}
	
			if (item.type == FavouriteType.Program)
			{
				TimerTask task = new TimerTask()
				{
					
					@Override
					public void run()
					{
						// getActivity() can be null if the fragment is detached between timer
						// ticks. onStop and onDestroy cancel the timer to prevent ticks while the
						// fragment is stopped or gone.
						new UpdateDataTask(getActivity(), item.id).execute();
					}
				};
				
				timer = new Timer();
				// Starts now and then repeats every 60*1000 = 60,000 ms, which is one minute. The
				// task always fetches the schedule for the id of the item captured at scheduling
				// time.
				timer.scheduleAtFixedRate(task, new Date(), 60*1000); 			
			}
		}		
	}

	/**
	 * Caches the player's child views and wires the controls. Its methods read and write the
	 * fragment's state, audioData and the playlists directly.
	 */
	class PlayerViewWrapper {

		public View playerView = null;
		public View emptyView = null;
		public TextView subtitle = null;
		public TextView title = null;
		public ImageView playingImage = null;
		public ProgressBar progressBar = null;
		public ToggleButton playToggleBtn = null;
		public Button nextBtn = null;
		public Button prevBtn = null;

		public PlayerViewWrapper(View view) {
			playerView = view.findViewById(R.id.playerView);

			emptyView = view.findViewById(R.id.emptyView);
			subtitle = (TextView) view.findViewById(R.id.subtitle);
			title = (TextView) view.findViewById(R.id.title);
			playingImage = (ImageView) view.findViewById(R.id.playingImage);
			progressBar = (ProgressBar) view.findViewById(R.id.bufferProgress);
			progressBar.setVisibility(View.INVISIBLE);
			playToggleBtn = (ToggleButton) view.findViewById(R.id.playToggleBtn);
			prevBtn = (Button) view.findViewById(R.id.prevBtn);
			nextBtn = (Button) view.findViewById(R.id.nextBtn);

			// Fills the views from the saved item before the listeners are attached.
			refreshPlayerData();

			initializeOnClickListener();
		}

		public void refreshPlayerData() {
			PlaylistItem item = audioData.getPlaylistItem();
			if (item != null) {
				title.setText(item.title);
				title.requestFocus();

				subtitle.setText(item.subtitle);

				imageLoader.displayImage(item.imageUrl, playingImage);

				playerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				
				// Refreshing the display also reschedules the per-minute update, so the timer
				// follows the newly chosen item.
				startPeriodicPlayerUpdate();
			}
			else {
				playerView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Precondition: data.playlist has at least one entry, which UpdateDataTask checks before
		 * calling this. Only entry 0 is shown, with the channel title as the heading.
		 */
		public void setPlayerData(ChannelSchedule data) {
			title.setText(data.channel.title);
			title.requestFocus();
			
			String lyricist = data.playlist.get(0).lyricist;
			// A lyricist "A" and a title "B" give the subtitle "A - B"; a null or empty lyricist
			// gives just "B".
			if (lyricist != null && lyricist.length() > 0)
			{
				subtitle.setText(lyricist + " - " + data.playlist.get(0).title);
			}
			else
			{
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
			playToggleBtn.setChecked(isChecked);
		}

		public boolean getPlayBtnState() {
			return playToggleBtn.isChecked();
		}

		private void initializeOnClickListener() {
			playToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// setPlayBtnState also triggers this listener, so the receiver's programmatic
					// changes pass through here too. Because the receiver stores `state` before it
					// sets the toggle, a checked change for Playing, Preparing or Retrieving does
					// nothing.
					if (isChecked) {
						// check if playing
						if (state == MusicService.PlayerState.Paused) {
							resumePlaying();
						} else if (state != MusicService.PlayerState.Preparing && 
								state != MusicService.PlayerState.Retrieving &&
								state != MusicService.PlayerState.Playing) {
							// Reached for Stopped or any other state not listed, so a new stream
							// is requested.
							startPlaying();
						}
					} else {
						// pause playing
						Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PAUSE");
						// Also sent when the receiver unchecks the toggle for Paused or Stopped,
						// and when startPlaying finds no usable network.
						getActivity().startService(i);
						
						// Uses INVISIBLE rather than GONE, so the layout keeps the spinner's
						// space.
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			});

			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a current item the button does nothing.
					PlaylistItem currentItem = audioData.getPlaylistItem();
					
					if (currentItem != null)
					{
						PlaylistItem toBePlayed;
						
						if (currentItem.type == FavouriteType.Article)
						{
							toBePlayed = articlesPlaylist.getNextItem();
							// If the playlist first returns the item that is already loaded (same
							// audioUrl), a second call moves one step further so the button really
							// changes track.
							if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl))
							{
								currentItem = articlesPlaylist.getNextItem();
							}
							else
							{
								currentItem = toBePlayed;
							}
						}
						else if (currentItem.type == FavouriteType.Program)
						{
							toBePlayed = programsPlaylist.getNextItem();
							if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl))
							{
								currentItem = programsPlaylist.getNextItem();
							}
							else
							{
								currentItem = toBePlayed;
							}
						}
						
						// A null from the playlist leaves the saved item untouched. A type other
						// than Article or Program keeps the current item, which is then saved and
						// shown again.
						if (currentItem != null)
						{
							audioData.savePlaylistItem(currentItem);

							refreshPlayerData();

							// While playing, the new item replaces the stream; in any other state
							// only the display changes.
							if (state == MusicService.PlayerState.Playing) {
								startPlaying();
							}
						}
					}
				}
			});

			prevBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirrors the next handler, walking backwards with getPreviousItem and the
					// same same-audioUrl skip.
					PlaylistItem currentItem = audioData.getPlaylistItem();
					
					if (currentItem != null)
					{
						PlaylistItem toBePlayed;
						
						if (currentItem.type == FavouriteType.Article)
						{
							toBePlayed = articlesPlaylist.getPreviousItem();
							if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl))
							{
								currentItem = articlesPlaylist.getPreviousItem();
							}
							else
							{
								currentItem = toBePlayed;
							}
						}
						else if (currentItem.type == FavouriteType.Program)
						{
							toBePlayed = programsPlaylist.getPreviousItem();
							if (toBePlayed != null && toBePlayed.audioUrl.equals(currentItem.audioUrl))
							{
								currentItem = programsPlaylist.getPreviousItem();
							}
							else
							{
								currentItem = toBePlayed;
							}
						}
						
						if (currentItem != null)
						{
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
			// Both branches below start the same streaming request.
			if (NetworkUtils.canPlay(getActivity())) {
				PlaylistItem item = audioData.getPlaylistItem();
				
				if (item.type == FavouriteType.Program)
				{
					startStreaming();
				}
				else
				{
					startStreaming();
				}
			} else {
				// No connection stop playing and inform the user
				Toast.makeText(getActivity(), R.string.edge_disabled, Toast.LENGTH_SHORT).show();

				// Unchecking fires the toggle listener, which also sends a PAUSE intent and hides
				// the spinner.
				player.setPlayBtnState(false);
			}
		}

		private void resumePlaying() {
			// Continues the paused stream inside the service without sending the item again.
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PLAY");
			getActivity().startService(i);
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}		
	}

	class MediaUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.MEDIA_UPDATE")) {
				// Redraws from the item the service saved, then asks again for the current state
				// so the toggle matches it.
				player.refreshPlayerData();
				checkIfServicePlaying();
			}
		}
	}

	class MusicServiceActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
				// Stored before the toggle is changed so that the listener, which the change
				// triggers, sees the new state.
				state = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
				switch (state) {
				case Paused:
					if (player.getPlayBtnState()) {
						player.setPlayBtnState(false);
					}
					break;
				case Playing:
				case Preparing:
				case Retrieving:
					if (!player.getPlayBtnState()) {
						player.setPlayBtnState(true);
					}
					break;
				case Stopped:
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

	class MusicProgressActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.PLAYING")) {
				// Buffering has finished, so the spinner is removed from the layout.
				player.setProgressVisibility(View.GONE);
			}
		}

	}

	class UpdateDataTask extends SecureAsyncTask<Void, Void, ChannelSchedule>
	{
		private int channelId;
		
		public UpdateDataTask(Context context, int channelId)
		{
			super(context);
			
			this.channelId = channelId;
		}
		
		@Override
		public ChannelSchedule backgroundWork(Void... params) throws Exception
		{
			// Runs in the background; the result goes to postExecuteWork.
			return serviceManager.getScheduleForChannel(channelId, true);
		}

		@Override
		public void postExecuteWork(ChannelSchedule result)
		{
			// Null or empty results leave the current display unchanged, which also keeps
			// setPlayerData's index 0 in range.
			if (result != null &&
					result.playlist != null && result.playlist.size() > 0)
			{
				player.setPlayerData(result);
			}
		}

		@Override
		public void preExecuteWork()	{}

		@Override
		public boolean showFailureToast() {	return false; }

		@Override
		public int getFailureMessageId() { return 0; }		
	}
}
