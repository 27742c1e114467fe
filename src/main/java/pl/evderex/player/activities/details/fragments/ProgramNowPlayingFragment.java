/*
 * Shows a program's on-air slot and its schedule, and drives the host activity's play button for
 * the channel stream through MusicService intents. onCreateView builds the views and playlist
 * wrapper before onActivityCreated runs. onActivityCreated then reads ids and the stream URL from
 * the arguments, runs GetDataTask once, and runs UpdateDataTask every minute on a Timer. Both
 * tasks fill the list and push the playing slot into the activity header. Two broadcast receivers
 * follow the service: one keeps playButtonState in step with the player state for this stream, the
 * other toggles the action bar progress spinner.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.evderex.player.R;
import pl.evderex.player.activities.ScheduleActivity;
import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.activities.details.generic.DetailsHeaderFragmentActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.adapters.ProgramPlaylistAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.data.json.Language;
import pl.evderex.player.data.json.ScheduleItem;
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
import pl.evderex.player.utils.PartialLocalizeHelper;
import pl.evderex.player.views.ShowAllListView;

/**
 * getActivity() is cast to both DetailsHeaderFragmentActivity and ActionBarActivity throughout, so
 * the host must be both; onCreateView registers this fragment as the header's play listener.
 */
public class ProgramNowPlayingFragment extends Fragment implements DetailsHeaderFragmentActivity.OnPlayClickListener {

	public static final String INSIDE_A_SCROLLVIEW = "INSIDE_A_SCROLLVIEW";
	/**
	 * Both ids stay at -1 until onActivityCreated; programId comes from the "serviceId" argument
	 * and channelId from the "programId" argument.
	 */
	private int programId = -1, channelId = -1, languageId;

	private RestServiceManager serviceManager = RestServiceManager
			.getInstance();
	
	private TextView dayTextView, dateTextView, fullScheduleTextView;
	private ChannelSchedule channelSchedule;
	private Language language;
	private Button lp3Btn;
	private View lp3BtnView;
	private LinearLayout scheduleLay;
	private String activityTitle = null, channelImage = null, streamUrl = null;
	private PlaylistViewWrapper playlist = null;

	private ImageLoader imageLoader = null;
	/**
	 * Matches the state broadcasts handled by MusicStateActionsReceiver; checkIfServicePlaying
	 * sends the same action string to the service.
	 */
	private IntentFilter stateFilter = new IntentFilter(
			"BackgroundAudioService.IS_PLAYING");
	/**
	 * This filter holds only the PLAYING action, so MusicServiceActionsReceiver is registered for
	 * that action alone.
	 */
	private IntentFilter filter = new IntentFilter(
			"BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	private SharedBackgroundAudioData playerStreamData = null;
	private MusicService.PlayerState playerState = MusicService.PlayerState.Stopped;
	private View content = null, progressView = null, emptyView = null;
	protected FrameLayout adContainer = null;

	/**
	 * One Timer per fragment instance; onDestroy cancels it, which ends all scheduled refreshes.
	 */
	private Timer timer = new Timer();

	/**
	 * Mirrors the header's play button; playClicked flips it and the state receiver resyncs it
	 * from service broadcasts.
	 */
	private boolean playButtonState = false;
	private final int ON_AIR = 0;

	private boolean insideAScrollview = false;
	
	@Override
	public void playClicked() {
		// The flip happens before the branch, so true means the user just asked to play.
		playButtonState = !playButtonState;
		if (playButtonState) {
			// A start is needed only when the service is not already playing or preparing this
			// exact stream: no item, no URL, a different URL, or a state other than
			// Playing/Preparing. For example, the same URL while Preparing sends nothing.
			if ((playerStreamData.getPlaylistItem() == null
					|| playerStreamData.getPlaylistItem().audioUrl == null
					|| !playerStreamData.getPlaylistItem().audioUrl
							.equals(streamUrl) || (playerState != MusicService.PlayerState.Playing && playerState != MusicService.PlayerState.Preparing))) {
				// Without a playable network, the field and the header are reset to off, so the
				// button does not stay pressed.
				if (NetworkUtils.canPlay(getActivity())) {
				
						startStreaming();
						((DetailsHeaderFragmentActivity) getActivity()).setPlaying(true);
						if (playerState == MusicService.PlayerState.Paused) {
							if (playerStreamData.getPlaylistItem() != null
									&& playerStreamData.getPlaylistItem().audioUrl != null
									&& !playerStreamData.getPlaylistItem()
											.audioUrl.equals(streamUrl)) {
		
							}
						}
				} else {
					setPlayBtnState(false);
				}
			}
		} else {
			// The pause goes out as an explicit service intent built by LolipopUtils, and the
			// spinner is hidden because no buffering follows.
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PAUSE");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			((DetailsHeaderFragmentActivity)getActivity()).setPlaying(false);
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	

	@Override
	public void setPlayButtonState(boolean state) {
		// Updates only the field, unlike setPlayBtnState, which also pushes the state to the
		// header.
		playButtonState = state;
	}


	public void setPlayBtnState(boolean isChecked) {
		playButtonState = isChecked;
		((DetailsHeaderFragmentActivity)getActivity()).setPlaying(isChecked);
	}
	public boolean getPlayBtnState() {
		return playButtonState;
	}

	
	private String dateFormat = new String("yyyy-MM-dd'T'HH:mm:ss");
	private String timeFormat = new String("HH:mm");
	
	public void setPlayerData(ChannelSchedule channelSchedule, ScheduleItem playedItem) {
		this.channelSchedule = channelSchedule;
		// channelSchedule is stored even when detached; the header is only touched while attached
		// and the playlist has an entry, since it reads index 0.
		if (getActivity() != null && isAdded() && channelSchedule.playlist.size() > 0){
			// Start and stop hours are reformatted from dateFormat to HH:mm, so a slot whose times
			// are T14:00:00 and T15:00:00 becomes "<on-air label>: 14:00 - 15:00".
			String time = language.getLabels().getOnTheAir()+": "+FormatHelper.parseToDataFormat(dateFormat, timeFormat, playedItem.startHour)+" - "+FormatHelper.parseToDataFormat(dateFormat, timeFormat, playedItem.stopHour);
			((DetailsHeaderFragmentActivity) getActivity()).setHeaderData(
					channelSchedule.playlist.get(0).image, channelSchedule.channel.title,
					channelSchedule.playlist.get(0).title, time);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoaderHelper
				.getImageLoaderInstance(getActivity().getApplicationContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The shared audio data exposes the playlist item the service currently holds; it is
		// compared with streamUrl to tell whether this stream is the active one.
		playerStreamData = SharedBackgroundAudioData
				.getInstance(getActivity().getApplicationContext());

		programId = getArguments().getInt("serviceId");
		
		channelId = getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");
		activityTitle = getArguments().getString("title");

		// This is the initial load, and it alone toggles the progress, content and empty views.
		new GetDataTask(getActivity())
				.secureExecute(new Void[] {});

		// Runs on the Timer thread, creating a fresh UpdateDataTask with whatever getActivity()
		// returns at that tick.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				new UpdateDataTask(getActivity()).secureExecute(new Void[] {});
			}
		};
		// schedule the task to run starting now and then every minute...
		timer.scheduleAtFixedRate(task, new Date(), 60000);
		// Registered on the activity here and unregistered in onDestroy, so each fragment instance
		// pairs one registration with one removal.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
		// Asks the service for its state up front, so the button reflects an already running
		// stream without waiting for a change.
		checkIfServicePlaying();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_layout_now, container,
				false);

		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);

		scheduleLay = (LinearLayout) view.findViewById(R.id.full_schedule);
		dayTextView = (TextView) view.findViewById(R.id.dayTextView);
		dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		fullScheduleTextView = (TextView) view
				.findViewById(R.id.full_schedule_tv);

		// The language must be resolved here, before the tasks started in onActivityCreated call
		// setPlayerData, which reads its labels.
		languageId = getArguments().getInt("languageId");
		language = PartialLocalizeHelper.getInstance(getActivity()).getLanguage(languageId);

		fullScheduleTextView.setText(language.getLabels()
				.getChannelFullSchedule());
		
		insideAScrollview = getArguments().getBoolean(INSIDE_A_SCROLLVIEW, false);
		if (programId == 3) {}
			
		String day = null;
		// Calendar's DAY_OF_WEEK picks the localized day label; the date line beside it uses
		// dd/MM/yyyy in the default locale.
		int dayNr = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		switch (dayNr) {
		case Calendar.SUNDAY:
			day = language.getLabels().getSunday();
			break;
		case Calendar.MONDAY:
			day = language.getLabels().getMonday();
			break;
		case Calendar.TUESDAY:
			day = language.getLabels().getTuesday();
			break;
		case Calendar.WEDNESDAY:
			day = language.getLabels().getWednesday();
			break;
		case Calendar.THURSDAY:
			day = language.getLabels().getThursday();
			break;
		case Calendar.FRIDAY:
			day = language.getLabels().getFriday();
			break;
		case Calendar.SATURDAY:
			day = language.getLabels().getSaturday();
			break;
		}
		dayTextView.setText(day);
		dateTextView.setText(new SimpleDateFormat("dd/MM/yyyy", Locale
				.getDefault()).format(new Date()));

		playlist = new PlaylistViewWrapper(view);

		scheduleLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full schedule opens with programId, which holds the "serviceId" argument
				// value.
				Intent intent = new Intent(getActivity(),
						ScheduleActivity.class);
				intent.putExtra("programId", programId);
				intent.putExtra("newsType", NewsType.audycja);
				intent.putExtra("title",activityTitle);
				intent.putExtra("languageId",languageId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			}
		});

		// The banner goes into the layout's own container, so a layout without adContainer would
		// pass null here.
		adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
		AdHelper.addStandardBanner(adContainer, getActivity());
		((DetailsHeaderFragmentActivity) getActivity()).setOnPlayClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers are removed through getActivity(), which must still be the activity they were
		// registered on.
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
		timer.cancel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the ad video, launched with AD_REQUEST by startAdVideo,
		// begins streaming.
		if (requestCode == VideoActivity.AD_REQUEST && resultCode == Activity.RESULT_OK) {
			startStreaming();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void startStreaming() {
		
		// Resumes with PLAY when the service is paused on this same URL; otherwise it loads the
		// stream with URL and a new item. The spinner shown in that case is hidden by the PLAYING
		// broadcast.
		if (playerState == MusicService.PlayerState.Paused
				&& playerStreamData.getPlaylistItem().audioUrl != null
				&& playerStreamData.getPlaylistItem().audioUrl
						.equals(streamUrl)) {

			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.PLAY");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
		} else {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
			i.putExtra("playlistItem", getCurrentPlaylistItem());
			getActivity().startService(
					LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
		}

	}

	private PlaylistItem getCurrentPlaylistItem() {
		// Requires channelSchedule to be loaded with a non-empty playlist; the first entry
		// supplies the title and both image fields, and channelId is used as the item id.
		return new PlaylistItem(
			null, null, streamUrl, null,
			channelSchedule.channel.title,
			channelSchedule.playlist.get(0).title,
			channelId, channelSchedule.playlist.get(0).image,
			channelSchedule.playlist.get(0).image, FavouriteType.Program,
			false);
	}
	
	private void startAdVideo() {
		// Playback is stopped first only when it is Playing; the ad starts for a result so that
		// onActivityResult can restart the stream afterwards.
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
	 * Owns the schedule list and its adapter, and remembers the adapter index of the slot on air.
	 */
	class PlaylistViewWrapper {
		private ProgramPlaylistAdapter adapter = null;
		private ShowAllListView channelPlayList = null;
		private int playedItem = 0;

		public PlaylistViewWrapper(View view) {
			channelPlayList = (ShowAllListView) view
					.findViewById(R.id.channelPlayList);
			adapter = new ProgramPlaylistAdapter(getActivity(), true);
			channelPlayList.setAdapter(adapter);
			channelPlayList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int pos, long id) {
							// Each tapped slot opens its details with its id as "serviceId", the
							// same key onActivityCreated reads into programId.
							ScheduleItem item = adapter.getItem(pos);
							Intent intent = new Intent(getActivity(),
									ProgramDetailsFragmentActivity.class);
							intent.putExtra("title",
									item.title);
							intent.putExtra("serviceId", item.id);
							intent.putExtra("newsType", NewsType.audycja);
							intent.putExtra("languageId", languageId);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_left, R.anim.slide_out_left);
						}
					});
		}
		public void setData(List<ScheduleItem> dataItems) {
			adapter.setItems(dataItems);
			// The adapter marks the on-air slot and returns its index, which getPlayedItem reads
			// back; setData must run before getPlayedItem.
			playedItem = adapter.setPlayedItem();
		}
		
		public ScheduleItem getPlayedItem(){
			return adapter.getItem(playedItem);
		}
	}

	/**
	 * Carries both background fetches from backgroundWork to postExecuteWork.
	 */
	class ResultWrapper {
		public List<ScheduleItem> scheduleItems = null;
		public ChannelSchedule currentItem = null;

	}

	class MusicStateActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {

				// The state arrives as a serializable extra named "isPlaying" carrying a
				// MusicService.PlayerState.
				playerState = (MusicService.PlayerState) intent
						.getSerializableExtra("isPlaying");

				// State only maps onto the button when the service holds this stream. Paused,
				// Retrieving and Stopped turn it off; Playing and Preparing turn it on. Any other
				// stream forces it off, and the header is written only when the value changes.
				if (playerStreamData.getPlaylistItem() != null
						&& playerStreamData.getPlaylistItem().audioUrl != null
						&& playerStreamData.getPlaylistItem().audioUrl
								.equals(streamUrl)) {

					switch (playerState) {
					case Paused:
						if (getPlayBtnState()) {
							setPlayBtnState(false);
						}
						break;
					case Playing:
						if (!getPlayBtnState()) {
							setPlayBtnState(true);
						}
						break;
					case Preparing:
						if (!getPlayBtnState()) {
							setPlayBtnState(true);
						}
						break;
					case Retrieving:
						if (getPlayBtnState()) {
							setPlayBtnState(false);
						}
						break;
					case Stopped:
						if (getPlayBtnState()) {
							setPlayBtnState(false);
						}
						break;
					default:
						break;
					}

				} else {
					if (getPlayBtnState()) {
						setPlayBtnState(false);
					}
				}

			}
		}

	}

	class MusicServiceActionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PLAYING ends buffering, so the spinner started by startStreaming is hidden.
			if (action.equals("BackgroundAudioService.PLAYING")) {
				((ActionBarActivity)getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
			} else if (action.equals("BackgroundAudioService.BUFFERING")) {
				((ActionBarActivity)getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}

	class UpdateDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {

		public UpdateDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... args) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager
					.getProgramSchedule(programId);
			resultWrapper.currentItem = serviceManager
					.getScheduleForChannel(channelId, true);
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {

			// A refresh with any missing or empty part is silently dropped, keeping the data
			// already shown rather than blanking it.
			if (result.scheduleItems == null || result.currentItem == null
					|| result.currentItem.playlist == null || result.currentItem.playlist.size() == 0 
					|| result.scheduleItems.size() <= 0) {
				return;
			}
			playlist.setData(result.scheduleItems);
			
			setPlayerData(result.currentItem, playlist.getPlayedItem());
			// The refreshed item is posted on the bus so the remote control client can show the
			// current slot.
			BusProvider.getInstance().postAsync(new RefreshRemoteControlClientEvent(getCurrentPlaylistItem()));
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public boolean showFailureToast() {
			// Minute-by-minute refresh failures stay silent.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}

	class GetDataTask extends SecureAsyncTask<Void, Void, ResultWrapper> {

		public GetDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... args) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager
					.getProgramSchedule(programId);
			resultWrapper.currentItem = serviceManager
					.getScheduleForChannel(channelId, true);
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			// Unlike the refresh, the first load shows the empty view when the schedule is missing
			// or empty; a missing or empty channel playlist still shows the content but leaves the
			// header untouched.
			if (result.scheduleItems != null && result.scheduleItems.size() > 0
					&& result.currentItem != null) {
				
				// The list is filled before setPlayerData so that getPlayedItem reads the index
				// from the new data.
				playlist.setData(result.scheduleItems);
				if (result.currentItem.playlist != null && result.currentItem.playlist.size() != 0) {
					setPlayerData(result.currentItem, playlist.getPlayedItem());
				}		
				
			} else {
				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
			
			// Reached only on success; the progress view gives way to the content.
			progressView.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}

		@Override
		public void preExecuteWork() {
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
			// A failed first load ends like an empty one, with the progress view replaced by the
			// empty view.
			super.onError(exception);
			progressView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	private void checkIfServicePlaying(){
		/* sprawdzenie czy to atualny/obecny stream */
		
				Intent audioIntent = new Intent(getActivity(),
								MusicService.class);
				// MusicService is targeted by class with this action; any reply comes back through
				// musicStateReceiver, whose filter uses the same action string.
				audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
				getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), audioIntent));
		
	}
}
