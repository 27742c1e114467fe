/*
 * Shows what a radio channel is playing now and the channel's schedule, and drives a background
 * music service from a play toggle. onActivityCreated reads the arguments, runs GetDataTask once
 * to fill both views and reveal the content or empty view, and starts a Timer that repeats the
 * same fetch through UpdateDataTask to refresh only the texts and list. The player state arrives
 * by broadcast: checkIfServicePlaying asks the service to report, and MusicStateActionsReceiver
 * stores the state in playerState and syncs the toggle. The toggle listener and startStreaming
 * read that state to choose between PLAY, URL and PAUSE intents. onDestroy unregisters both
 * receivers and cancels the Timer.
 */
package pl.mivelio.evderex.activities.details.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.mivelio.evderex.activities.details.ProgramDetailsFragmentActivity;
import pl.mivelio.evderex.activities.login.LoginActivity;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.adapters.ProgramPlaylistAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.LoginType;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.json.ChannelSchedule;
import pl.mivelio.evderex.data.json.ScheduleItem;
import pl.mivelio.evderex.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class ProgramNowPlayingFragment extends SherlockFragment {

	/**
	 * Shared REST client; both data tasks call it from their background work.
	 */
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	
	/**
	 * Filled in onActivityCreated: programId comes from the "serviceId" argument and drives the
	 * schedule request and the button check in ProgramViewWrapper.setData, while channelId comes
	 * from the "programId" argument and selects the channel data and the playlist item.
	 */
	private int programId = -1;
	private int channelId = -1;
	private String channelImage = null;
	/**
	 * Compared with the service's current playlist item audioUrl to tell whether the service is
	 * playing this fragment's stream or another one.
	 */
	private String streamUrl = null;
	
	private ProgramViewWrapper program = null;
	private PlaylistViewWrapper playlist = null;
	
	private ImageLoader imageLoader = null;
	
	/**
	 * stateFilter delivers player-state reports to musicStateReceiver, and filter delivers the
	 * stream-started signal to streamStartedReceiver.
	 */
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
	private IntentFilter filter = new IntentFilter("BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	private SharedBackgroundAudioData playerStreamData = null;
	/**
	 * Stays Stopped until the first IS_PLAYING broadcast arrives, so the toggle logic treats the
	 * player as idle before then.
	 */
	private MusicService.PlayerState playerState = MusicService.PlayerState.Stopped;
	
	private View content = null;
	private View progressView = null;
	private View emptyView = null;
	
	/**
	 * A single Timer per fragment; once cancelled in onDestroy it cannot be scheduled again.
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
		
		// Holds the playlist item the music service last loaded; the receivers and toggle read it
		// to match audioUrl against streamUrl.
		playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
		programId = getArguments().getInt("serviceId");
		channelId = getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");
		
		// The first load; it is the only path that wires the toggle and buttons and switches the
		// progress view to content or empty.
		new GetDataTask(getActivity()).execute();
		
		// The start time is now, so the first UpdateDataTask runs at once alongside GetDataTask
		// and then repeats every 120000 ms.
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				new UpdateDataTask(getActivity()).execute();
			}
		};
		
		// refresh the schedule every two minutes
		timer.scheduleAtFixedRate(task, new Date(), 2 * 60 * 1000);
		
		// Registered on the activity, so the same activity must unregister them in onDestroy or
		// the receivers outlive the fragment.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
		
		// Makes the service broadcast its current state so the toggle reflects playback that
		// started elsewhere.
		checkIfServicePlaying();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before onActivityCreated, so the view wrappers exist before either data task posts
		// its result.
		View view = inflater.inflate(R.layout.fragment_layout_now, container, false);
		
		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);
		
		program = new ProgramViewWrapper(view);
		playlist = new PlaylistViewWrapper(view);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
		
		// Stops further schedule refreshes; a task already running is not interrupted.
		timer.cancel();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code of the ad video activity
		if ((requestCode == VideoActivity.AD_REQUEST) 
				&& (resultCode == Activity.RESULT_OK)) {
			
			// Playback starts only after the ad activity reports RESULT_OK; any other result
			// leaves the player as it is.
			startStreaming();
		} 
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * If the service is paused on this same stream, it is resumed with PLAY; otherwise a URL
	 * intent carries a new PlaylistItem. The spinner shown then stays visible until the PLAYING
	 * broadcast hides it.
	 */
	private void startStreaming() {
		if (
				(playerState == MusicService.PlayerState.Paused) 
			&&	(playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl))
		) {
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PLAY");
			getActivity().startService(i);
		} else {
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
			// The titles come from the on-screen text views, so they are empty strings until
			// GetDataTask has filled them.
			i.putExtra("playlistItem", new PlaylistItem(null, 
					streamUrl, program.getTitle(), program.getSubTitle(), channelId, channelImage,
					null, FavouriteType.Program));
			
			getActivity().startService(i);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	private void startAdVideo() {
		
		// Stops current playback before the ad plays; the result comes back in onActivityResult.
		if (playerState == MusicService.PlayerState.Playing) {
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.STOP");
			getActivity().startService(i);
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), VideoActivity.class);
		intent.putExtra(VideoActivity.IS_AD, true);
		startActivityForResult(intent, VideoActivity.AD_REQUEST);
	}

	/**
	 * Owns the schedule list; tapping a row opens the details screen for that schedule item.
	 */
	class PlaylistViewWrapper {
		
		private ProgramPlaylistAdapter adapter = null;
		private ListView channelPlayList = null;
		/**
		 * The index of the current schedule entry, as returned by the adapter; getPlayedItem reads
		 * it.
		 */
		private int playedItem = 0;
		private TextView title = null;
		
		public PlaylistViewWrapper(View view) {
			channelPlayList = (ListView) view.findViewById(R.id.channelPlayList);
			adapter = new ProgramPlaylistAdapter(getActivity());
			channelPlayList.setAdapter(adapter);
			channelPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int pos, long id) {
					ScheduleItem item = adapter.getItem(pos);
					
					Intent intent = new Intent(getActivity(), 
							ProgramDetailsFragmentActivity.class);
					intent.putExtra("title", item.name);
					// The item's programmeId is passed under the "serviceId" key.
					intent.putExtra("serviceId", item.programmeId);
					intent.putExtra("newsType", NewsType.audycja);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					
				}
				
			});
			title = (TextView) view.findViewById(R.id.channelPlayListTitle);
			title.setText("Ramówka");
		}
		
		/**
		 * Replaces the rows, lets the adapter mark the entry playing now and return its position,
		 * then scrolls there. For example, a returned position of 4 scrolls to row 4, and
		 * getPlayedItem returns that row.
		 */
		public void setData(List<ScheduleItem> dataItems) {
			adapter.setItems(dataItems);
			
			playedItem = adapter.setPlayedItem();
			channelPlayList.smoothScrollToPosition(playedItem);
		}
		
		public ScheduleItem getPlayedItem() {
			return adapter.getItem(playedItem);
		}
	}
	
	class ProgramViewWrapper {
		
		/**
		 * Index 0: the first entry of the channel playlist is treated as the item on air.
		 */
		private final int ON_AIR = 0;
		private TextView timeline = null;
		private TextView onAirTitle = null;
		private TextView channelTitle = null;
		private ImageView channelLogo = null;
		private String channelLogoUrl = null;
		private ToggleButton playToggleBtn = null;
		private Button lp3Btn = null;
		private View lp3BtnView = null;
		
		public ProgramViewWrapper(View view) {
			timeline = (TextView) view.findViewById(R.id.timeline);
			onAirTitle = (TextView) view.findViewById(R.id.onAirTitle);
			channelTitle = (TextView) view.findViewById(R.id.channelTitle);
			channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
			playToggleBtn = (ToggleButton) view.findViewById(R.id.playToggleBtn);
			lp3Btn = (Button) view.findViewById(R.id.lp3Btn);
			lp3BtnView = view.findViewById(R.id.buttonsControl);
		}
		
		/**
		 * Refreshes only the texts and logo, so both the first load and each timer refresh can
		 * call it.
		 */
		public void setPlayerData(ChannelSchedule channelSchedule, ScheduleItem playedItem) {
			channelTitle.setText(channelSchedule.channel.title);
			// The callers check only the schedule list for size, so an empty channel playlist
			// leaves the on-air views as they were.
			if (!channelSchedule.playlist.isEmpty()) {
				channelLogoUrl = channelSchedule.playlist.get(ON_AIR).image;
				imageLoader.displayImage(channelSchedule.playlist.get(ON_AIR).image, 
						channelLogo, ImageLoaderHelper.getDisplayImageOptions());
				onAirTitle.setText(channelSchedule.playlist.get(ON_AIR).title);
			}
			timeline.setText(playedItem.name);
		}
		
		/**
		 * Called only from GetDataTask, so the listeners below are attached once per load.
		 */
		public void setData(ChannelSchedule channelSchedule, ScheduleItem playedItem) {
			setPlayerData(channelSchedule, playedItem);
			// setChecked from the state receiver also fires this listener. Checking it while the
			// service already plays or prepares this URL sends nothing, while unchecking sends
			// PAUSE.
			playToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if (isChecked) {
						
						// Streaming starts only when no item is loaded, a different URL is loaded,
						// or the state is neither Playing nor Preparing. For example, if another
						// channel is Playing, the second clause holds and startStreaming sends a
						// URL intent.
						if (
								(playerStreamData.getPlaylistItem() == null) 
								||	(!playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl))
								||	
								(
									(playerState != MusicService.PlayerState.Playing) 
									&&	(playerState != MusicService.PlayerState.Preparing)
								)
							) {
							// When NetworkUtils.canPlay refuses, a toast is shown and the toggle
							// is reset, which runs the PAUSE branch below.
							if (NetworkUtils.canPlay(getActivity())) {
								if (
									(playerState == MusicService.PlayerState.Paused) 
								&&	(playerStreamData.getPlaylistItem() != null)
								&&	(playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl))
								) {
									startStreaming();
								} else {
									startStreaming();
								}
							} else {
								Toast.makeText(getActivity(), R.string.edge_disabled, Toast.LENGTH_SHORT).show();
								setPlayBtnState(false);
							}
						}
					} else {
						Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PAUSE");
						getActivity().startService(i);
						getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
					}
				}
			});
			
			// Only when programId equals 3 is the extra button block shown and wired to open
			// LoginActivity with LoginType.LP3.
			if (programId == 3) {
				lp3BtnView.setVisibility(View.VISIBLE);
				lp3Btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("loginType", LoginType.LP3);
						startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
						getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
					}
				});
			}
		}
		
		public String getTitle() {
			return channelTitle.getText().toString();
		}
		
		public String getSubTitle() {
			return onAirTitle.getText().toString();
		}
		
		public String getImageUrl() {
			return channelLogoUrl;
		}
		
		public void setPlayBtnState(boolean isChecked) {
			playToggleBtn.setChecked(isChecked);
		}
		
		public boolean getPlayBtnState() {
			return playToggleBtn.isChecked();
		}
	}
	
	/**
	 * Repeats GetDataTask's fetch but only refreshes the list and texts; it never changes view
	 * visibility and ignores incomplete results.
	 */
	class UpdateDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {

		public UpdateDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			// The two REST calls run one after the other; a failure in either means no result is
			// posted.
			resultWrapper.scheduleItems = serviceManager.getProgramSchedule(programId);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}

		@Override
		public void preExecuteWork() {
			
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			// Updates only when the schedule is non-empty and the channel data is present;
			// otherwise the previous content stays on screen.
			if (result.scheduleItems != null && result.scheduleItems.size() > 0 && result.currentItem != null) {
				playlist.setData(result.scheduleItems);
				program.setPlayerData(result.currentItem, playlist.getPlayedItem());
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
		
	}
	
	/**
	 * The first load: on success it fills the views and shows the content; on empty data or an
	 * error it shows the empty view instead.
	 */
	class GetDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {
	
		public GetDataTask(Context context) {
			super(context);
		}
	
		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager.getProgramSchedule(programId);
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			
			return resultWrapper;
		}
	
		@Override
		public void preExecuteWork() {
			
		}
	
		@Override
		public void postExecuteWork(ResultWrapper result) {
			if (result.scheduleItems != null && result.scheduleItems.size() > 0 && result.currentItem != null) {
				playlist.setData(result.scheduleItems);
				// Uses setData rather than setPlayerData so the toggle and button listeners get
				// attached.
				program.setData(result.currentItem, playlist.getPlayedItem());
				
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
		public void onError(Exception exception) {
			// The empty view is shown on failure too, so the progress view never stays up.
			super.onError(exception);
			progressView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Carries both fetch results from background work to postExecuteWork.
	 */
	class ResultWrapper {
		public List<ScheduleItem> scheduleItems = null;
		public ChannelSchedule currentItem = null;
	}
	
	/**
	 * Hides the progress spinner that startStreaming showed once the service reports PLAYING.
	 */
	class MusicServiceActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("BackgroundAudioService.PLAYING")) {
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			} else if(action.equals("BackgroundAudioService.BUFFERING")) {
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}

	class MusicStateActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("BackgroundAudioService.IS_PLAYING")) {
				// The stored state is read later by the toggle listener and startStreaming.
				playerState = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
				// The state is mirrored only when the service holds this fragment's stream; for
				// any other stream the toggle is unchecked.
				if (
						(playerStreamData.getPlaylistItem() != null)
						&&	(playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl))
				) {
					switch(playerState) {
						case Playing:
						case Preparing:
							// Checking before setting skips needless calls when the toggle already
							// matches the state.
							if (!program.getPlayBtnState()) {
								program.setPlayBtnState(true);
							}
							break;
						case Paused:
						case Retrieving:
						case Stopped:
							if (program.getPlayBtnState()) {
								program.setPlayBtnState(false);
							}
							break;
						default:
							break;
					}
				} else {
					if (program.getPlayBtnState()) {
						program.setPlayBtnState(false);
					}
				}
			}
		}
	}
	
	/**
	 * An explicit intent with the IS_PLAYING action; the service answers with a broadcast that
	 * musicStateReceiver handles.
	 */
	private void checkIfServicePlaying() {
		Intent audioIntent = new Intent(getActivity(), MusicService.class);
		audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
		getActivity().startService(audioIntent);
	}
}
