/*
 * Shows a channel's on-air item and its schedule, plus a play/pause toggle that drives a music
 * service through intent actions. onActivityCreated reads the channel id, stream URL and image
 * from the arguments, then starts GetDataTask once. GetDataTask reveals the content and attaches
 * the toggle listener. A timer runs UpdateDataTask every minute, and that task refreshes only the
 * texts and the playlist. Two receivers track the service: one shows or hides the action-bar
 * spinner, and the other stores the reported PlayerState in playerState and syncs the toggle.
 * startStreaming and the toggle listener combine playerState with the shared player's current item
 * to choose between resuming and starting this stream.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.adapters.ChannelPlaylistAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.json.ChannelSchedule;
import pl.mivelio.evderex.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class ChannelNowPlayingFragment extends SherlockFragment{

	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Read from the "programId" argument and used by both schedule tasks.
	 */
	private int channelId = -1;
	/**
	 * Compared with the shared player's current audioUrl to decide whether the service is playing
	 * this channel rather than another.
	 */
	private String streamUrl = null;
	private String channelImage = null;
	private ChannelViewWrapper channelWrapper = null;
	private PlaylistViewWrapper playlistWrapper = null;
	private ImageLoader imageLoader = null;
	/**
	 * Lists only the PLAYING action for streamStartedReceiver.
	 */
	private IntentFilter filter = new IntentFilter("BackgroundAudioService.PLAYING");
	private MusicServiceActionsReceiver streamStartedReceiver = new MusicServiceActionsReceiver();
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	private SharedBackgroundAudioData playerStreamData = null;
	/**
	 * Starts as Stopped and changes only when an IS_PLAYING broadcast arrives.
	 */
	private MusicService.PlayerState playerState = MusicService.PlayerState.Stopped;
	private View content = null;
	private View progressView = null;
	/**
	 * Cancelled in onDestroy, which stops the periodic UpdateDataTask runs.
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
		
		// Shared player data whose current item tells which stream the service holds.
		playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
		channelId =  getArguments().getInt("programId");
		streamUrl = getArguments().getString("streamUrl");
		channelImage = getArguments().getString("image");
		// The first timer run is scheduled at the current time. An UpdateDataTask therefore starts
		// right away, alongside this initial load.
		new GetDataTask(getActivity()).execute();
		TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	new UpdateDataTask(getActivity()).execute();
            }
        };

		// refresh the schedule every minute
		timer.scheduleAtFixedRate(task, new Date(), 60000);
		// Both receivers are registered on the activity here. onDestroy unregisters them on the
		// same activity.
		getActivity().registerReceiver(streamStartedReceiver, filter);
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
		//need to know if we want to enable play button without checking if it is playing
		checkIfServicePlaying();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_now, container, false);
		content = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		channelWrapper = new ChannelViewWrapper(view);
		playlistWrapper = new PlaylistViewWrapper(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(streamStartedReceiver);
		getActivity().unregisterReceiver(musicStateReceiver);
		timer.cancel();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An ad started by startAdVideo that returns RESULT_OK leads straight into streaming. Any
		// other request or result only goes to the superclass.
		if(requestCode == VideoActivity.AD_REQUEST && resultCode == Activity.RESULT_OK)
			startStreaming();
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void startStreaming(){
		// Resumes with PLAY only when the service is paused on this very stream. For example, if
		// it is paused on another URL, the else branch sends URL with a new item.
		if(playerState == MusicService.PlayerState.Paused &&  playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)){
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PLAY");
			getActivity().startService(i);
		}
		else{
            Intent	i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
			// The title and subtitle come from the text views that setPlayerData filled. Before
			// the first load they are empty strings.
			i.putExtra("playlistItem", new PlaylistItem(null, streamUrl, channelWrapper.getTitle(), channelWrapper.getSubTitle(), channelId, channelImage, null, 
					FavouriteType.Program));
			getActivity().startService(i);
			// The spinner stays visible until a PLAYING broadcast reaches
			// MusicServiceActionsReceiver.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	/**
	 * Stops current playback first if it is Playing, then opens VideoActivity as an ad. Its result
	 * comes back through onActivityResult with AD_REQUEST.
	 */
	private void startAdVideo(){
		if(playerState == MusicService.PlayerState.Playing){
			Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.STOP");
			getActivity().startService(i);
		}
		Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra(VideoActivity.IS_AD, true);
        startActivityForResult(intent, VideoActivity.AD_REQUEST);
		
	}
	

	/**
	 * Asks the service for its state. The answer arrives as an IS_PLAYING broadcast handled by
	 * MusicStateActionsReceiver, which sets playerState and the toggle.
	 */
	private void checkIfServicePlaying(){
		Intent audioIntent = new Intent(getActivity(), MusicService.class);
		audioIntent.setAction("BackgroundAudioService.IS_PLAYING");
		getActivity().startService(audioIntent);
	}
	
	class MusicStateActionsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")){
				// The "isPlaying" extra carries a PlayerState enum, not a boolean.
				playerState = (MusicService.PlayerState) intent.getSerializableExtra("isPlaying");
				// The reported state matters only when the service's current item is this
				// channel's stream. For any other stream, or no item at all, the toggle is simply
				// turned off.
				if(playerStreamData.getPlaylistItem() != null &&
					playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)){
					// Changing the toggle here also runs the listener set in setData. For example,
					// Playing checks the toggle, and the listener sees the same URL and Playing
					// and returns. Stopped unchecks it, which runs the listener's PAUSE branch.
					switch(playerState){
					case Retrieving:
					case Stopped:
						if(channelWrapper.getPlayBtnState())
							channelWrapper.setPlayBtnState(false);
						break;
					case Paused:
						if(channelWrapper.getPlayBtnState())
							channelWrapper.setPlayBtnState(false);
						break;
					case Preparing:	
					case Playing:	
						if(!channelWrapper.getPlayBtnState())
							channelWrapper.setPlayBtnState(true);
						break;
					default:
							break;
					}
				}
				else{
					if(channelWrapper.getPlayBtnState())
						channelWrapper.setPlayBtnState(false);
				}
					
			}
		}
	}
	
	class MusicServiceActionsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BackgroundAudioService.PLAYING")){
				// Hides the spinner that startStreaming or the toggle turned on.
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			}
			else if(action.equals("BackgroundAudioService.BUFFERING")){
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
	
	/**
	 * Same two fetches as GetDataTask, but it only refreshes the playlist and on-air texts. It
	 * leaves view visibility and the toggle listener alone.
	 */
	class UpdateDataTask extends SecureAsyncTask<Void, Void, ResultWrapper>{

		public UpdateDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			// The boolean selects the full schedule (false) or the on-air entry (true).
			// PlaylistViewWrapper treats the first item of the true result as the one playing.
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);//ramówki
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			playlistWrapper.setData(result.scheduleItems, result.currentItem);
			channelWrapper.setPlayerData(result.currentItem);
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
		
	}
	
	class GetDataTask extends SecureAsyncTask<Void, Void, ResultWrapper>{

		public GetDataTask(Context context) {
			super(context);
		}

		@Override
		public ResultWrapper backgroundWork(Void... params) throws Exception {
			ResultWrapper resultWrapper = new ResultWrapper();
			resultWrapper.scheduleItems = serviceManager.getScheduleForChannel(channelId, false);//ramówki
			resultWrapper.currentItem = serviceManager.getScheduleForChannel(channelId, true);
			return resultWrapper;
		}

		@Override
		public void postExecuteWork(ResultWrapper result) {
			// Swaps the progress view for the content only on this first load.
			progressView.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			playlistWrapper.setData(result.scheduleItems, result.currentItem);
			// setData fills the texts and attaches the toggle listener. The timer path calls
			// setPlayerData, so the listener is attached only from this first load.
			channelWrapper.setData(result.currentItem);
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
		
	}
	
	
	/**
	 * Carries both schedules from the background thread to postExecuteWork.
	 */
	class ResultWrapper{
		
		public ChannelSchedule scheduleItems = null;
		public ChannelSchedule currentItem = null;
		
		
		
	}
	
	class ChannelViewWrapper{
		
		/**
		 * Index of the on-air entry; with an empty playlist setPlayerData sets only the channel's
		 * title.
		 */
		private final int ON_AIR = 0;
		private TextView timeline = null;
		private TextView onAirTitle = null;
		private TextView channelTitle = null;
		private ImageView channelLogo = null;
		private String channelLogoUrl = null;
		private ToggleButton playToggleBtn = null;
		
		public ChannelViewWrapper(View view){
			timeline = (TextView) view.findViewById(R.id.timeline);
			onAirTitle = (TextView) view.findViewById(R.id.onAirTitle);
			channelTitle = (TextView) view.findViewById(R.id.channelTitle);
			channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
			playToggleBtn = (ToggleButton)view.findViewById(R.id.playToggleBtn);
		}
		
		public void setData(ChannelSchedule channelSchedule){
			
			setPlayerData(channelSchedule);
			
			playToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A checked toggle means play. An unchecked toggle sends PAUSE.
					if(isChecked){
						// Already playing or preparing this stream means there is nothing to send.
						// This is what lets MusicStateActionsReceiver check the toggle without
						// restarting playback.
						if(playerStreamData.getPlaylistItem() != null &&
								playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl) && (	
								playerState == MusicService.PlayerState.Playing || playerState == MusicService.PlayerState.Preparing))
							return;
						else if(NetworkUtils.canPlay(getActivity())){
							if(playerState == MusicService.PlayerState.Paused && playerStreamData.getPlaylistItem() != null &&
									playerStreamData.getPlaylistItem().audioUrl.equals(streamUrl)){
								startStreaming();
							}
							else{
								startStreaming();
							}
						}
						else{
							Toast.makeText(getActivity(), R.string.edge_disabled, Toast.LENGTH_SHORT).show();
							// Reverting the toggle runs this listener again with false, which
							// sends PAUSE and hides the spinner.
							setPlayBtnState(false);
						}
					}
					else{
						Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.PAUSE");
						getActivity().startService(i);
						getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
					}
				}
			});
		}
		
		public void setPlayerData(ChannelSchedule channelSchedule){
			
			channelTitle.setText(channelSchedule.channel.title);
			// With an empty playlist only the channel title is updated. The logo, on-air texts and
			// channelLogoUrl keep their previous values.
			if (channelSchedule.playlist.isEmpty()) {
				return;
			}
			imageLoader.displayImage(channelSchedule.playlist.get(ON_AIR).image, channelLogo, ImageLoaderHelper.getDisplayImageOptions());
			onAirTitle.setText(channelSchedule.playlist.get(ON_AIR).vocalist);
			timeline.setText(channelSchedule.playlist.get(ON_AIR).title);
			channelLogoUrl =  channelSchedule.playlist.get(ON_AIR).image; 
		}

		public String getTitle(){
			// Returns whatever is displayed, so it reflects the last setPlayerData call.
			return channelTitle.getText().toString();
		}
		
		public String getSubTitle(){
			return onAirTitle.getText().toString();
		}
		
		public String getImageUrl(){
			return channelLogoUrl;
		}
		public void setPlayBtnState(boolean isChecked){
			playToggleBtn.setChecked(isChecked);
		}
		
		public boolean getPlayBtnState(){
			return playToggleBtn.isChecked();
		}
	}
	
	class PlaylistViewWrapper{
		
		private ChannelPlaylistAdapter adapter = null;
		private ListView channelPlayList = null;
		private TextView title = null;
		
		public PlaylistViewWrapper(View view){
			channelPlayList = (ListView) view.findViewById(R.id.channelPlayList);
			adapter = new ChannelPlaylistAdapter(getActivity());
			channelPlayList.setAdapter(adapter);
			title = (TextView) view.findViewById(R.id.channelPlayListTitle);
			// The list title is a fixed literal, not a string resource.
			title.setText("Playlista");
		}
		
		public void setData(ChannelSchedule dataItems, ChannelSchedule current){
			adapter.setItems(dataItems.playlist);
			// Marks the played row by matching the first current item's title; dataItems and
			// current must both be non-null, and with nothing on air no row is marked.
			adapter.setPlayedItem(current.playlist.isEmpty() ? null : current.playlist.get(0).title);
		}
		
	}
	
	
	
}
