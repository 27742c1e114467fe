/*
 * Plays either a regular video, named by the videoUrl and videoId extras, or an ad whose URL is
 * fetched from the REST service. For a regular video, setupVideoView shows a spinner, starts
 * playback once the stream is prepared, and reports start and end to the gamification service; any
 * playback error closes the activity. For an ad, GetAdVideoUrl fetches the URL in the background
 * and setupVideoViewForAd plays it. ProgressBarUpdaterAsync then polls the playback position into
 * a horizontal bar. When the ad ends or fails, the activity sets RESULT_OK and, if launched at
 * startup, opens EvdeRexActivity first. onStop cancels the polling task.
 */
package pl.mivelio.evderex.activities.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import pl.mivelio.evderex.activities.main.EvdeRexActivity;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

/**
 * Activity used for playing videos
 */
public class VideoActivity extends SherlockActivity {
    /**
     * Intent parameter indicating, if the video that we want to play is ad or normal video
     */
    public static final String IS_AD = "isAd";
    /**
     * Intent parameter indicating, if the video that we want to play is ad and played during application startup
     */
    public static final String IS_STARTUP = "isStartup";

    /**
     * Request code callers can pass when starting this activity for a result. The ad path sets
     * RESULT_OK when the ad ends, fails or no URL comes back.
     */
    public static final int AD_REQUEST = 111;

    /** Progress bar for video buffering */
    private ProgressBar progressBar = null;

    /** Video view */
    private VideoView videoView = null;

    /** Video url */
    private String videoUrl = null;

    /** REST service manager */
    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    /** Progress bar for showing videos ad progress */
    private ProgressBar hProgressBar = null;

    /** Ad progress update task */
    private ProgressBarUpdaterAsync progressUpdaterTask = null;

    /**
     * Read from the IS_AD extra in onCreate; it chooses between the ad path and the regular
     * playback path.
     */
    private boolean isAd = false;

    /**
     * Read from the IS_STARTUP extra; when true, an ad that completes or errors also opens
     * EvdeRexActivity.
     */
    private boolean isStartup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView, which is why this call comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_video);

        // If the Vitamio libraries are not ready, onCreate stops here and sets up no playback and
        // no analytics.
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        isAd = this.getIntent().getBooleanExtra(IS_AD, false);
        isStartup = this.getIntent().getBooleanExtra(IS_STARTUP, false);

        EasyTracker.getInstance().setContext(getApplicationContext());
        if (isAd) {
            // get an ad video url
            new GetAdVideoUrl(this).execute();
            EasyTracker.getTracker().sendView("AdPlayerPageView");
            GamificationUtils.sendGamificationInfo(getApplicationContext(),
            GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "AdPlayerPageView"));
        } else {
            EasyTracker.getTracker().sendView("VideoPageView");
            GamificationUtils.sendGamificationInfo(getApplicationContext(),
            GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "VideoPageView"));

            setupVideoView();
        }
    }

    /**
     * Sets up VideoView for showing a video
     */
    private void setupVideoView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoView = (VideoView) this.findViewById(R.id.videoView);
        // This is -1 when the extra is missing. The id is sent as a string in both the start and
        // the end gamification reports.
        final int videoId = getIntent().getIntExtra("videoId", -1);

        progressBar.setVisibility(View.VISIBLE);

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
                return false;
            }

        });
        // Any playback error closes the activity; returning true marks the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The spinner hides only once the stream is prepared, and playback starts here
                // rather than right after the URI is set.
                progressBar.setVisibility(View.GONE);
                videoView.start();

                GamificationUtils.sendGamificationInfo(getApplicationContext(),
                		GamificationInfoBuilder.buildVideoStartedInfo(getApplicationContext(), Integer.toString(videoId)));
            }
        });
    	videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			    GamificationUtils.sendGamificationInfo(getApplicationContext(),
                		GamificationInfoBuilder.buildVideoEndedInfo(getApplicationContext(), Integer.toString(videoId)));
			}
		});
        // The URI is set last, so every listener is in place before preparation begins.
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop the adds progress task
        if (progressUpdaterTask != null) {
            // Cancelling with true interrupts the task, and its loop also checks isCancelled, so
            // it stops polling a stopped VideoView.
            progressUpdaterTask.cancel(true);
            progressUpdaterTask = null;
        }
    }

    private void setupVideoViewForAd(String adUrl) {
        // A null URL skips the ad and returns RESULT_OK at once. Unlike the error and completion
        // paths, it does not open EvdeRexActivity, even at startup.
        if (adUrl == null)
    	{
    		setResult(RESULT_OK);
    		finish();
    		return;
    	}
        hProgressBar = (ProgressBar) findViewById(R.id.progressBarHorizontal);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        videoUrl = getIntent().getStringExtra("videoUrl");
        videoView = (VideoView) this.findViewById(R.id.videoView);
        hProgressBar.setProgress(0);
        // A max of 100 makes the bar a percentage, matching the value ProgressBarUpdaterAsync
        // publishes.
        hProgressBar.setMax(100);
        videoView.setVideoURI(Uri.parse(adUrl));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                hProgressBar.setVisibility(View.VISIBLE);
                videoView.start();
                // Polling starts only after preparation, when getDuration can report the ad's
                // length that the task divides by.
                progressUpdaterTask = new ProgressBarUpdaterAsync();
                progressUpdaterTask.execute();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // After a startup ad the app goes on to the main screen, whether or not playback
                // succeeded.
                if (isStartup) {
                    startActivity(new Intent(VideoActivity.this, EvdeRexActivity.class));
                }
                // stop the adds progress task
                if (progressUpdaterTask != null) {
                    progressUpdaterTask.cancel(true);
                    progressUpdaterTask = null;
                }
                // This result matches the completion path, so a caller cannot tell a failed ad
                // from a finished one.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (isStartup) {
                    startActivity(new Intent(VideoActivity.this, EvdeRexActivity.class));
                }
                progressUpdaterTask.cancel(true);
                progressUpdaterTask = null;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** Updates the ad progress bar with the current playback position */
    class ProgressBarUpdaterAsync extends AsyncTask<Void, Integer, Void> {
        /**
         * Total ad length in milliseconds, read once when the task starts.
         */
        private long duration = 0;
        private long current = 0;

        @Override
        protected Void doInBackground(Void... params) {
            // If the duration is 0, the division below throws, the empty catch swallows it, and
            // the duration != 0 condition ends the loop after one pass.
            duration = videoView.getDuration();

            do {
                current = videoView.getCurrentPosition();
                try {
                    // The percentage is computed in long so that current * 100 cannot overflow;
                    // for example, 15000 ms of 60000 ms gives 25.
                    publishProgress((int) ((current * 100) / duration));
                    // The loop ends once the bar shows 100, a value that onProgressUpdate sets on
                    // the UI thread. The loop does not sleep between reads.
                    if (hProgressBar.getProgress() >= 100) {
                        break;
                    }
                } catch (Exception e) {
                }
            } while (hProgressBar.getProgress() <= 100 && !this.isCancelled() && duration != 0);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // This runs on the UI thread, where all progress values published by the loop are
            // written to the bar.
            hProgressBar.setProgress(values[0]);
        }
    }
    
    class GetAdVideoUrl extends SecureAsyncTask<Void, Void, String> {

		public GetAdVideoUrl(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public String backgroundWork(Void... params) throws Exception {
			
			// The returned URL, possibly null, is handed to postExecuteWork.
			return serviceManager.getAdVideo();
		}

		@Override
		public void postExecuteWork(String result) {
			// setupVideoViewForAd treats a null result as no ad and closes the activity with
			// RESULT_OK.
			setupVideoViewForAd(result);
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
}
