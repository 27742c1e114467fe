/*
 * Plays video full screen with the Vitamio player. It handles either an ordinary clip or live
 * stream passed in the intent, or an advert whose URL is fetched first. The non-ad path uses
 * setupVideoView: it plays the given URL, reports start and end events to gamification, and closes
 * on any player error. The ad path fetches the URL, then setupVideoViewForAd plays it while
 * ProgressBarUpdaterAsync fills a horizontal bar. On completion or error it sets RESULT_OK,
 * finishes, and opens the main activity first when launched at startup. The updater task is shared
 * state: it is cancelled and cleared in onStop and in the ad listeners.
 */
package pl.evderex.player.activities.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.views.StreamingMediaController;

public class VideoActivity extends ActionBarActivity {

	public static final int AD_REQUEST = 111;
	public static final String IS_AD = "isAd";
	public static final String IS_STARTUP = "isStartup";
	private ProgressBar progressBar = null;
	private VideoView videoView = null;
	private String videoUrl = null;
	private String videoStreamUrl = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private ProgressBar hProgressBar = null;
	private ProgressBarUpdaterAsync  progressUpdaterTask = null;
	private boolean isAd = false;
	private boolean isStartup = false;
	private boolean isLive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//Set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);
        getSupportActionBar().hide();
        
        // A false result from the library check is turned into the same error the check may throw,
        // so both cases go through one handler.
        try {
        	if (!LibsChecker.checkVitamioLibs(this))
				throw new ExceptionInInitializerError();
        } catch (ExceptionInInitializerError e) {
        	Toast.makeText(getApplicationContext(), getString(R.string.cannot_play_video), Toast.LENGTH_LONG).show();
        	// finish does not return from onCreate, so this returns to skip the setup below, which
        	// needs the library.
        	finish();
        	return;
        }
        
        // Both flags default to false when the extras are missing, which selects the ordinary
        // video path.
        isAd = getIntent().getBooleanExtra(VideoActivity.IS_AD, false);
        isStartup = getIntent().getBooleanExtra(VideoActivity.IS_STARTUP, false);
        
        // indicate that it's from a on the fly publicity or a video clip
        if(isAd) {
        	new GetAdVideoUrl(this).secureExecute();
        	
        	((EvdeRexApp)getApplication()).analyticsScreenSend("AdPlayerPageView");
        	GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "AdPlayerPageView"));
        }
        else {
        	((EvdeRexApp)getApplication()).analyticsScreenSend("VideoPageView");
        	GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "VideoPageView"));
        	setupVideoView();
        }
	}
	
	private void setupVideoView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		videoUrl = getIntent().getStringExtra("videoUrl");
		
		// With no "videoUrl" extra, the stream URL is used instead and the video is treated as
		// live. The live flag later switches the media controller into live mode.
		if(videoUrl == null) {
			videoUrl = getIntent().getStringExtra("videoStreamUrl");
			isLive = true;
		}
		
		videoView = (VideoView) findViewById(R.id.videoView);
		// -1 is used when no id was passed and is then reported to gamification as the string
		// "-1".
		final int videoId = getIntent().getIntExtra("videoId", -1);

		progressBar.setVisibility(View.VISIBLE);
		
		final StreamingMediaController mediaController = new StreamingMediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int errorType, int arg2) {
				return false;
			}
		});
		
		// Any playback error closes the screen. Returning true tells the player the error was
		// handled.
		videoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish(); //If anything goes wrong with playing the video we finish this activity
				return true;
			}
		});
		
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The spinner covers the wait until the player is prepared, and playback only
				// starts once this callback fires.
				progressBar.setVisibility(View.GONE);
				videoView.start();
				GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildVideoStartedInfo(getApplicationContext(), Integer.toString(videoId)));

				if(isLive)
					mediaController.setLive();
				
				
			}
		});
		
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildVideoEndedInfo(getApplicationContext(), Integer.toString(videoId)));
			}
		});
		// Giving the URI starts preparation, which leads to the prepared listener above.
		videoView.setVideoURI(Uri.parse(videoUrl));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// cancel(true) makes isCancelled return true, which ends the updater loop. Clearing the
		// field prevents a second cancel later.
		if(progressUpdaterTask != null) {
			progressUpdaterTask.cancel(true);
			progressUpdaterTask = null;
		}
	}
	
	/**
	 * Fetches the advert video URL in the background and hands it to setupVideoViewForAd on
	 * completion.
	 */
	class GetAdVideoUrl extends SecureAsyncTask<Void, Void, String> {

		public GetAdVideoUrl(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public String backgroundWork(Void... params) throws Exception {
			return serviceManager.getAdVideo();
		}

		@Override
		public void postExecuteWork(String adVideoUrl) {
			setupVideoViewForAd(adVideoUrl);
		}

		@Override
		public boolean showFailureToast() {
			// No failure toast is shown for a failed ad fetch.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
	
	private void setupVideoViewForAd(String adUrl) {
		
		// A null URL means there is no ad to show. The caller still gets RESULT_OK and can go on
		// as if the ad had played.
		if(adUrl == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		
		hProgressBar = (ProgressBar) findViewById(R.id.progressBarHorizontal);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		videoUrl = getIntent().getStringExtra("videoUrl");
		videoStreamUrl = getIntent().getStringExtra("videoStreamUrl");
		videoView = (VideoView) findViewById(R.id.videoView);
		
		// The bar runs from 0 to 100 to match the percentage computed by the updater task.
		hProgressBar.setProgress(0);
		hProgressBar.setMax(100);

		videoView.setVideoURI(Uri.parse(adUrl));
		videoView.requestFocus();
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				hProgressBar.setVisibility(View.VISIBLE);
				videoView.start();
				// The updater starts only after preparation, so the video's duration is known when
				// the task reads it.
				progressUpdaterTask = new ProgressBarUpdaterAsync();
				progressUpdaterTask.execute();
			}
		});
		
		videoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// At startup the splash screen has already finished, so the main activity is
				// opened here before this screen closes.
				if(isStartup)
					startActivity(new Intent(VideoActivity.this, EvdeRexActivity.class));
				
				if(progressUpdaterTask != null) {
					progressUpdaterTask.cancel(true);
					progressUpdaterTask = null;
				} 
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(isStartup)
					startActivity(new Intent(VideoActivity.this, EvdeRexActivity.class));
				progressUpdaterTask.cancel(true);
				progressUpdaterTask = null;
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Polls the ad's playback position in the background and publishes it as a percent of the
	 * duration. Example: with a duration of 30000 ms and a position of 15000 ms, it publishes
	 * 15000*100/30000 = 50.
	 */
	class ProgressBarUpdaterAsync extends AsyncTask<Void, Integer, Void> {

		private long duration = 0;
		private long current = 0;
		@Override
		protected Void doInBackground(Void... params) {
			
			duration = videoView.getDuration();
			
			do {
				current = videoView.getCurrentPosition();
				
				try {
					// When the duration is 0 the long division throws, the empty catch swallows
					// it, and the loop condition then ends the loop.
					publishProgress((int)(current*100/duration));
					
					// The loop stops as soon as the bar shows 100, or when the task is cancelled
					// or the duration is 0.
					if (hProgressBar.getProgress()>=100){
						break;
					}
				} catch(Exception e) {
				}
			} while(hProgressBar.getProgress()<=100 && isCancelled() == false && duration != 0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// This runs on the UI thread, so the bar is only changed here, never from
			// doInBackground.
			hProgressBar.setProgress(values[0]);
		} 
	}
}
