/*
 * Drives a channel's live-stream screen. It loads the channel's full schedule and its on-air
 * entry, fills the playlist list and the host's header, and repeats the load once a minute on a
 * Timer. Play clicks from the host DetailsHeaderFragmentActivity flip a local button flag and send
 * play, URL or pause intents to the music service. Two broadcast receivers follow the service's
 * progress and its reported PlayerState, and they keep the button in step only while the shared
 * audio item's URL is this channel's stream. The host must be both a DetailsHeaderFragmentActivity
 * and an ActionBarActivity, since both casts are used.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.generic.DetailsHeaderFragmentActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.adapters.ChannelPlaylistAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.events.RefreshRemoteControlClientEvent;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.BusProvider;
import pl.evderex.player.utils.FormatHelper;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;
import pl.evderex.player.views.ShowAllListView;

public class ChannelNowPlayingFragment extends Fragment implements DetailsHeaderFragmentActivity.OnPlayClickListener {

	public static final String INSIDE_A_SCROLLVIEW = "INSIDE_A_SCROLLVIEW";
	
	private RestServiceManager		serviceManager = RestServiceManager.getInstance();
	
	/**
	 * channelSchedule is the full schedule and currentItem the on-air answer; setPlayerData sets
	 * both and getCurrentPlaylistItem reads them, needing channelSchedule when nothing is on air.
	 */
	private ChannelSchedule		channelSchedule, currentItem;	
	private int						channelId = -1;
	private String					activityTitle = null;
	private String					channelImage = null;
	private String					streamUrl = null;
	private LinearLayout 			scheduleLay;
	private PlaylistViewWrapper		playlist = null;
	private ImageLoader 			imageLoader = null;
	/**
	 * stateFilter matches the action that checkIfServicePlaying sends and that
	 * MusicStateActionsReceiver handles; filter matches the PLAYING action for
	 * MusicServiceActionsReceiver.
	 */
	private IntentFilter			stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
	private IntentFilter			filter = new IntentFilter("BackgroundAudioService.PLAYING");
	
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	private SharedBackgroundAudioData playerStreamData = null;
	/**
	 * The last state the service reported, Stopped until the first state broadcast arrives;
	 * playClicked and startStreaming choose between resuming and starting a new stream from it.
	 */
	private MusicService.PlayerState playerState = MusicService.PlayerState.Stopped;
	
	private View content = null;
	private View progressView = null;
	private View emptyView = null;
	protected FrameLayout					adContainer = null;
	
	/**
	 * One Timer for the fragment's lifetime; onDestroy cancels it.
	 */
	private Timer						timer = new Timer();
	/**
	 * Local mirror of the header's play button; true means playback is wanted.
	 */
	private boolean 					playButtonState = false;
	private final int					ON_AIR = 0;
	
	private boolean						insideAScrollview = true;
	
	/**
	 * The flag is flipped first and the new value decides the branch. Turning on starts a stream
	 * only if the service is not already playing or preparing this URL. For example, with the
	 * state Playing and a shared audioUrl equal to streamUrl, nothing is sent and the button stays
	 * on. Turning off sends the pause action and hides the spinner.
	 */
	@Override
	public void playClicked() {
		playButtonState = !playButtonState;
		
		if (playButtonState) {
			
			// True when there is no shared item, it has no URL, it is another stream, or the
			// service is neither Playing nor Preparing.
			if (playerStreamData.getPlaylistItem() == null || playerStreamData.getPlaylistItem().audioUrl == null || !playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)
					|| (playerState != MusicService.PlayerState.Playing && playerState != MusicService.PlayerState.Preparing)) {
								
				// When NetworkUtils.canPlay refuses, the button is switched back off both here and
				// in the header.
				if (NetworkUtils.canPlay(getActivity())) {
					startStreaming();
					((DetailsHeaderFragmentActivity)getActivity()).setPlaying(true);
					
					if (playerState == MusicService.PlayerState.Paused && playerStreamData.getPlaylistItem() != null
							&& playerStreamData.getPlaylistItem().audioUrl != null
							&& !playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl))
					{
					}
				} else {
					setPlayBtnState(false);
				}
			}
		} else {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PAUSE");
			// From Android 5 on, services must be started with explicit intents, so the action
			// intent is passed through LolipopUtils before startService.
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			
			((DetailsHeaderFragmentActivity)getActivity()).setPlaying(false);
			
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	
	/**
	 * Updates only the local flag, whereas setPlayBtnState also updates the host's header.
	 */
	@Override
	public void setPlayButtonState(boolean state) {
		
		playButtonState = state;
	}
	
	

	public void setPlayBtnState(boolean isChecked) {
		playButtonState = isChecked;
		((DetailsHeaderFragmentActivity)getActivity()).setPlaying(isChecked);
	}	
	
	public boolean getPlayBtnState() {
		return playButtonState;
	}
	

	/**
	 * Stores both answers. The header is changed only when something is on air and the fragment is
	 * attached; the isAdded check guards the getActivity and getString calls. The header gets the
	 * first entry's image and title, the channel title and a duration label.
	 */
	public void setPlayerData(ChannelSchedule channelSchedule, ChannelSchedule playedItem)
	{
		this.channelSchedule = channelSchedule;
		this.currentItem = playedItem;
		
		if (isOnAir(playedItem) && isAdded()) {
			
			((DetailsHeaderFragmentActivity)getActivity()).setHeaderData(playedItem.playlist.get(0).image, channelSchedule.channel.title,
					playedItem.playlist.get(0).title,
					getString(R.string.duration_time) + FormatHelper.secondsToDuration(playedItem.playlist.get(0).duration));
		}
   
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built from the application context, so the loader is not tied to this activity.
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity().getApplicationContext());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The shared item the service is playing; its audioUrl is compared with streamUrl to tell
		// whether this channel is the one playing.
		playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
		
		channelId = getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");

		channelId = getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");
		
		// The first load shows either the content or the empty view in place of the progress view.
		new GetDataTask(getActivity()).secureExecute();

		TimerTask updateTimer = new TimerTask() {
			/* Creation of the timer to update next and now played songs */
			@Override
			public void run() {
				new UpdateDataTask(getActivity()).secureExecute();
			}      
		};
		
		// The first run starts immediately, so an UpdateDataTask runs alongside the first
		// GetDataTask; the period is 1000 * 60 * 1 = 60000 ms.
		timer.scheduleAtFixedRate(updateTimer, new Date(), (1000 * 60) * 1);
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
		
		// Asks the service for its state so that MusicStateActionsReceiver can set playerState and
		// the button on screen entry.
		checkIfServicePlaying();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_layout_channel_now, container, false);

		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);

		scheduleLay = (LinearLayout)view.findViewById(R.id.full_schedule);
	
		insideAScrollview = getArguments().getBoolean(INSIDE_A_SCROLLVIEW, false);
		
		playlist = new PlaylistViewWrapper(view);
		
		adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
		// AdHelper places the standard banner into adContainer.
		AdHelper.addStandardBanner(adContainer, getActivity());
		
		((DetailsHeaderFragmentActivity)getActivity()).setOnPlayClickListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregisters the receivers registered in onActivityCreated and stops further minute
		// refreshes.
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
		timer.cancel();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of VideoActivity started with AD_REQUEST; only RESULT_OK starts the
		// stream.
		if (requestCode == VideoActivity.AD_REQUEST) {

			if (resultCode == Activity.RESULT_OK) {
				startStreaming();
			} 
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startStreaming() {
		
		// Resumes with the play action only when the service is Paused on this same URL. Otherwise
		// the URL action carries a fresh PlaylistItem, and the spinner stays visible until a
		// PLAYING broadcast hides it.
		if (playerState == MusicService.PlayerState.Paused && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)) {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PLAY");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			
		} else {
		
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");

			// getCurrentPlaylistItem needs the loaded schedule, so this must follow a successful
			// data load.
			i.putExtra("playlistItem", getCurrentPlaylistItem());
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	private PlaylistItem getCurrentPlaylistItem() {
		
		// The first playlist entry is taken as the one now playing; its image fills both image
		// arguments. With nothing on air the item carries the channel's title and picture alone.
		if (!isOnAir(currentItem)) {
			return new PlaylistItem(null, null, streamUrl, null, channelSchedule.channel.title, null,
					 channelId, channelImage, channelImage, FavouriteType.Program, false);
		}
		return new PlaylistItem(null, null, streamUrl, null, currentItem.channel.title, currentItem.playlist.get(0).title,
				 channelId, currentItem.playlist.get(0).image, currentItem.playlist.get(0).image, FavouriteType.Program, false);
	}
	
	/**
	 * Stops playback if the service is playing, then opens VideoActivity flagged as an ad; its
	 * result returns through onActivityResult.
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
	
	/** Whether the current-entry answer holds an entry on air. */
	private static boolean isOnAir(ChannelSchedule current) {
		// A null answer, a null playlist and an empty playlist all count as nothing on air.
		return current != null && current.playlist != null && current.playlist.size() > 0;
	}
	
	private void checkIfServicePlaying() {
		
		Intent audioIntent = new Intent(getActivity(), MusicService.class);
		// Uses the same action string that stateFilter listens for.
		audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
		
		getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), audioIntent));
	}
	
	
	
	
	/**
	 * Binds the list view in the inflated layout to a ChannelPlaylistAdapter; setData replaces its
	 * items and marks the played title.
	 */
	class PlaylistViewWrapper {
		
		private ChannelPlaylistAdapter     adapter = null;
		private ShowAllListView			   channelPlayList = null;
		private int					       playedItem = 0;
		
		public PlaylistViewWrapper(View view) {
			
			channelPlayList = (ShowAllListView)view.findViewById(R.id.channelPlayList);
			adapter = new ChannelPlaylistAdapter(getActivity(), true);
			
			channelPlayList.setAdapter(adapter);
		}
		
		/**
		 * The first title of currentItem marks the played row; with nothing on air no row is
		 * marked.
		 */
		public void setData(ChannelSchedule dataItems, ChannelSchedule currentItem) {
			
			adapter.setItems(dataItems);
			adapter.setPlayedItem(isOnAir(currentItem) ? currentItem.playlist.get(0).title : null);
			adapter.notifyDataSetChanged();
		}
		
	}	
	
	/**
	 * Holds the two answers from one refresh: the full schedule and the on-air entry.
	 */
	class ResultWrapper {
		public ChannelSchedule scheduleItems = null;
		public ChannelSchedule currentItem = null;
	}
	
	/* Periodically refreshes the schedule and the playlist */
	
	class UpdateDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {

		public UpdateDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			
			ResultWrapper resultWrapper = new ResultWrapper();
			
			// false asks for the full schedule and true for the on-air entry. The two are fetched
			// one after the other; only a null schedule counts as failure, while a null current
			// item just means nothing is on air.
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			if (result.scheduleItems != null) {
				
				playlist.setData(result.scheduleItems, result.currentItem);
				setPlayerData(result.scheduleItems, result.currentItem);
				
				// Posts a RefreshRemoteControlClientEvent carrying the current item; this needs
				// channelSchedule, which setPlayerData has just set.
				BusProvider.getInstance().postAsync(new RefreshRemoteControlClientEvent(getCurrentPlaylistItem()));
				
				progressView.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);				
			} else {
				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void preExecuteWork() { }
	}	
	
	/**
	 * Runs the same fetch as UpdateDataTask but posts no bus event, and on an exception replaces
	 * the progress view with the empty view.
	 */
	class GetDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {

		public GetDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			
			ResultWrapper resultWrapper = new ResultWrapper();
			
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			if (result.scheduleItems != null) {
				
				playlist.setData(result.scheduleItems, result.currentItem);
				setPlayerData(result.scheduleItems, result.currentItem);
				
				progressView.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);

			} else {
				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

		@Override
		public void preExecuteWork() { }
		
		@Override
		public void onError(Exception exception) {
			// A failed first load hides the progress view and shows the empty view.
			super.onError(exception);
			progressView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		
	}	
	
	/**
	 * Shows the host's indeterminate progress on BUFFERING and hides it on PLAYING.
	 */
	class MusicServiceActionsReceiver  extends BroadcastReceiver {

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
	 * Stores the reported state. If the shared item plays this channel's stream, Paused, Stopped
	 * and Retrieving turn the button off and Playing and Preparing turn it on. The flag is changed
	 * only when it differs, so the header is not updated for nothing.
	 */
	class MusicStateActionsReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
        	
			String action = intent.getAction();
			
			if (action.equals("BackgroundAudioService.IS_PLAYING")) {
				// The "isPlaying" extra carries a serialized PlayerState, not a boolean.
				playerState = (MusicService.PlayerState)intent.getSerializableExtra("isPlaying");
	    			
				if (playerStreamData.getPlaylistItem() != null && playerStreamData.getPlaylistItem().audioUrl != null && playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)) {
			       		
	        		switch (playerState) {
					case Paused:
		        		if (getPlayBtnState()) {
		        			setPlayBtnState(false);
		        		}
		        		
		        		
						break;

					case Playing: case Preparing:
		        		if (!getPlayBtnState()) {
		        			setPlayBtnState(true);
		        		}
		        		
		        		
						break;
	
					case Stopped: case Retrieving:
		        		if (getPlayBtnState()) {
		        			setPlayBtnState(false);
		        		}
		        		
		        		
						break;
					default:
						break;
					
					}
				}
				else {
					// No shared item or another stream means this channel is not playing, so the
					// button is turned off.
					if (getPlayBtnState()) {
	        			setPlayBtnState(false);
	        		}					
				}
			}
        }
	}	
	
	
}
