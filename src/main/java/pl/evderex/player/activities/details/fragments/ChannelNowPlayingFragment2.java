/*
 * Shows a radio channel's on-air entry and schedule, and lets the user start or pause the
 * channel's stream through intents sent to MusicService. onActivityCreated reads the channel id,
 * stream URL and image from the arguments, runs GetDataTask once, and schedules UpdateDataTask
 * every minute. It also registers two broadcast receivers and asks the service to report its
 * state. The playerState field is the shared state: MusicStateActionsReceiver writes it, and the
 * play toggle listener and startStreaming read it. The views are built in onCreateView and must
 * exist before the tasks post results; onDestroy unregisters the receivers and cancels the timer.
 */
package pl.evderex.player.activities.details.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.evderex.player.R;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.adapters.ChannelOldPlaylistAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;
import pl.evderex.player.views.ShowAllListView;

public class ChannelNowPlayingFragment2 extends Fragment {
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Stays -1 until onActivityCreated copies the "programId" argument; every schedule request
	 * uses this value.
	 */
	private int channelId = -1;
	private String streamUrl = null;
	private String channelImage = null;
	
	private ChannelViewWrapper channelWrapper = null;
	private PlaylistViewWrapper playlistWrapper = null;
	
	private ImageLoader imageLoader = null;
	
	/**
	 * Matches only the PLAYING broadcast, which MusicServiceActionsReceiver uses to hide the
	 * action-bar spinner.
	 */
	private IntentFilter filter = new IntentFilter("BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	
	/**
	 * Catches the service's reply to checkIfServicePlaying and any later state broadcasts with the
	 * same action.
	 */
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	
	private SharedBackgroundAudioData playerStreamData = null;
	
	/**
	 * Defaults to Stopped until the first state broadcast arrives, so before that a toggle tap
	 * always loads the stream afresh.
	 */
	private MusicService.PlayerState playerState = MusicService.PlayerState.Stopped;
	
	private View content = null;
	private View progressView = null;
	
	protected FrameLayout adContainer = null;
	
	/**
	 * TimerTask.run executes on this timer's own thread, not the UI thread, and UpdateDataTask
	 * instances are created from there.
	 */
	private Timer timer = new Timer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity().getApplicationContext());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
		
		// getArguments() must carry these three keys; a missing int yields 0 and a missing string
		// yields null.
		channelId = getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");
		
		// The one-off load swaps the spinner for content and installs the toggle listener; later
		// refreshes only update the text.
		new GetDataTask(getActivity()).secureExecute();
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				new UpdateDataTask(getActivity()).secureExecute();
			}
		};
		
		// Starts at the current time with a 60000 ms period, so the first refresh runs alongside
		// the initial GetDataTask.
		timer.scheduleAtFixedRate(task, new Date(), 60 * 1000);
		
		// Both receivers are registered on the activity and must be unregistered on that same
		// activity in onDestroy.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
		
		// Sent after the receivers are registered so that the service's reply is delivered to
		// musicStateReceiver.
		checkIfServicePlaying();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_now,
				container, false);
		
		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		
		channelWrapper = new ChannelViewWrapper(view);
		playlistWrapper = new PlaylistViewWrapper(view);
		
		adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
		AdHelper.addStandardBanner(adContainer, getActivity());
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
		
		// A cancelled Timer cannot be rescheduled; a new fragment instance gets a fresh one.
		timer.cancel();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an ad video that finished with RESULT_OK starts the stream; any other result leaves
		// playback alone.
		if (requestCode == VideoActivity.AD_REQUEST && resultCode == Activity.RESULT_OK) {
			startStreaming();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends PLAY to resume when the service is paused on this channel's own stream; otherwise
	 * sends URL with a new PlaylistItem and shows the action-bar spinner, which the PLAYING
	 * broadcast later hides.
	 */
	private void startStreaming() {
		if (playerState == MusicService.PlayerState.Paused && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)) {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PLAY");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
		} else {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
			// The title and subtitle are read back from the text views, so they are whatever
			// setPlayerData last displayed.
			i.putExtra("playlistItem", new PlaylistItem(null, null, streamUrl, null, channelWrapper.getTitle(), channelWrapper.getSubTitle(), channelId, channelImage, null, FavouriteType.Program, false));
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	/**
	 * Stops current playback first, then opens VideoActivity for a result, and onActivityResult
	 * calls startStreaming when it returns OK.
	 */
	private void startAdVideo() {
		if (playerState == MusicService.PlayerState.Playing) {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), VideoActivity.class);
		intent.putExtra(VideoActivity.IS_AD, true);
		startActivityForResult(intent, VideoActivity.AD_REQUEST);
	}
	
	/**
	 * Uses an explicit intent to MusicService; the answer arrives as an IS_PLAYING broadcast
	 * carrying a PlayerState.
	 */
	private void checkIfServicePlaying() {
		Intent audioIntent = new Intent(getActivity(), MusicService.class);
		audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
		getActivity().startService(audioIntent);
	}
	
	/**
	 * Periodic refresh: it fetches the full schedule (false) and the on-air entry (true), then
	 * updates the list and header without touching visibility or listeners.
	 */
	class UpdateDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {
		public UpdateDataTask(Context context) {
			super(context);
		}
		
		@Override
		public void preExecuteWork() {}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			// Calls setPlayerData rather than setData so that the toggle listener is not installed
			// again on every tick.
			playlistWrapper.setData(result.scheduleItems, result.currentItem);
			channelWrapper.setPlayerData(result.currentItem);
		}

		@Override
		public boolean showFailureToast() {
			// Failures stay silent; the next timer tick simply tries again.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
	
	/**
	 * Initial load: it fetches the same two schedules as UpdateDataTask, then reveals the content
	 * and wires up the play button.
	 */
	class GetDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {
		public GetDataTask(Context context) {
			super(context);
		}
		
		@Override
		public void preExecuteWork() {}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			progressView.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			
			playlistWrapper.setData(result.scheduleItems, result.currentItem);
			// The toggle listener is installed only here, so taps before the first load finishes
			// send nothing to the service.
			channelWrapper.setData(result.currentItem);
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
	
	class PlaylistViewWrapper {
		private ChannelOldPlaylistAdapter adapter = null;
		private ShowAllListView channelPlayList = null;
		
		public PlaylistViewWrapper(View view) {
			channelPlayList = (ShowAllListView) view.findViewById(R.id.channelPlayList);
			adapter = new ChannelOldPlaylistAdapter(getActivity());
			channelPlayList.setAdapter(adapter);
		}
		
		/**
		 * A null schedule leaves the list as it was; current must then be non-null, as its index 0
		 * marks the played item; with nothing on air no item is marked.
		 */
		public void setData(ChannelSchedule dataItems, ChannelSchedule current) {
			if (dataItems != null) {
				adapter.setItems(dataItems.playlist);
				adapter.setPlayedItem(current.playlist.isEmpty() ? null : current.playlist.get(0).title);
			}
		}
	}
	
	/**
	 * Carries both schedules from the background thread to postExecuteWork; scheduleItems fills
	 * the list and currentItem supplies entry 0.
	 */
	class ResultWrapper {
		public ChannelSchedule scheduleItems = null;
		public ChannelSchedule currentItem = null;
	}
	
	class ChannelViewWrapper {
		private final int ON_AIR = 0;
		
		private TextView timeline = null;
		private TextView onAirTitle = null;
		private TextView channelTitle = null;
		private ImageView channelLogo = null;
		
		/**
		 * Holds the image URL of the last on-air entry and stays null while the playlist is empty.
		 */
		private String channelLogoUrl = null;
		
		private ToggleButton playToggleBtn = null;
		
		public ChannelViewWrapper(View view) {
			timeline = (TextView) view.findViewById(R.id.timeline);
			onAirTitle = (TextView) view.findViewById(R.id.onAirTitle);
			channelTitle = (TextView) view.findViewById(R.id.channelTitle);
			channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
			
			playToggleBtn = (ToggleButton) view.findViewById(R.id.playToggleBtn);
		}
		
		public void setData(ChannelSchedule channelSchedule) {
			setPlayerData(channelSchedule);
			
			// Fires for user taps and for setPlayBtnState calls made by the state receiver; when
			// it is set to checked while the service already plays or prepares this URL, it
			// returns without sending anything.
			playToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						boolean currentItemPlaying = playerStreamData.getPlaylistItem() != null && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl);
						if (currentItemPlaying &&
							(playerState == MusicService.PlayerState.Playing || playerState == MusicService.PlayerState.Preparing)) {
							return;
						}
						
						// When playback is not allowed, the button is unchecked again, which
						// re-enters this listener with false and sends PAUSE.
						if (NetworkUtils.canPlay(getActivity())) {
							setPlayBtnState(true);
							// Both branches call startStreaming, which makes the choice between
							// resuming and loading by itself.
							if (playerState == MusicService.PlayerState.Paused && playerStreamData.getPlaylistItem() != null && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)) {
								startStreaming();
							} else {
								startStreaming();
							}
						} else {
							setPlayBtnState(false);
						}
					} else {
						// Unchecking, whether by the user or by the state receiver, pauses the
						// service and hides the action-bar spinner.
						setPlayBtnState(false);
						
						Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PAUSE");
	    				getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
	    				((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
					}
				}
			});
		}
		
		/**
		 * Everything but the channel's title comes from playlist entry 0; with nothing on air only
		 * the title is set.
		 */
		public void setPlayerData(ChannelSchedule channelSchedule) {
			channelTitle.setText(channelSchedule.channel.title);
			if (channelSchedule.playlist.isEmpty()) {
				return;
			}
			imageLoader.displayImage(channelSchedule.playlist.get(0).image, channelLogo, ImageLoaderHelper.getDisplayImageOptions());
			onAirTitle.setText(channelSchedule.playlist.get(0).vocalist);
			timeline.setText(channelSchedule.playlist.get(0).title);
			
			channelLogoUrl = channelSchedule.playlist.get(0).image;
		}
		
		/**
		 * Returns what the view currently shows, which is the layout's own text until data has
		 * arrived.
		 */
		public String getTitle() {
			return channelTitle.getText().toString();
		}
		
		public String getSubTitle() {
			return onAirTitle.getText().toString();
		}
		
		public String getImageUrl() {
			return channelLogoUrl;
		}
		
		/**
		 * CompoundButton calls the listener only when the checked state actually changes, so
		 * setting the same value has no effect.
		 */
		public void setPlayBtnState(boolean isChecked) {
			playToggleBtn.setChecked(isChecked);
		}
		
		public boolean getPlayBtnState() {
			return playToggleBtn.isChecked();
		}
	}
	
	/**
	 * PLAYING hides the action-bar spinner and BUFFERING shows it; other actions are ignored.
	 */
	class MusicServiceActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BackgroundAudioService.PLAYING")) {
				((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
			} else if (action.equals("BackgroundAudioService.BUFFERING")) {
				((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
	
	/**
	 * Stores the reported PlayerState and syncs the toggle with it, but only when the shared
	 * playlist item is this channel's stream; for any other stream the toggle is forced unchecked,
	 * e.g. Playing on another channel leaves it off.
	 */
	class MusicStateActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
				// playerState is stored before the URL check, so it reflects the service even when
				// another stream is loaded; readers pair it with their own URL comparison.
				playerState = (MusicService.PlayerState)intent.getSerializableExtra("isPlaying");
				
				if (playerStreamData.getPlaylistItem() != null && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)) {
					switch (playerState) {
					case Stopped:
					case Retrieving:
						if (channelWrapper.getPlayBtnState()) {
							channelWrapper.setPlayBtnState(false);
						}
						break;
					case Preparing:
					case Playing:
						if (!channelWrapper.getPlayBtnState()) {
							channelWrapper.setPlayBtnState(true);
						}
						break;
					case Paused:
						if (channelWrapper.getPlayBtnState()) {
							channelWrapper.setPlayBtnState(false);
						}
						break;
					}
				} else {
					if (channelWrapper.getPlayBtnState()) {
						channelWrapper.setPlayBtnState(false);
					}
				}
			}
		}
	}
}
