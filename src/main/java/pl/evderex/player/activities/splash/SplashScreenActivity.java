/*
 * Runs the startup screen. It starts the crash reporter, enables the HTTP response cache, stores a
 * fresh random session id and reports the app start and screen view. It then runs two jobs in
 * parallel: fetching the advert flag and downloading languages. Each job calls taskCompleted when
 * it ends. The call that brings the shared counter to zero schedules the main activity one second
 * later and closes this screen.
 */
package pl.evderex.player.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.crashlytics.android.Crashlytics;

import java.util.UUID;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.EvdeRexActivity;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.AdvertInformation;
import pl.evderex.player.http.HttpUtils;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.LolipopUtils;
import pl.evderex.player.utils.PartialLocalizeHelper;

public class SplashScreenActivity extends ActionBarActivity implements PartialLocalizeHelper.LanguageDownloadListener {

	private final int SPLASH_DISPLAY_TIME = 1000;
	/**
	 * Jobs still running. It is guarded by taskLock, because the two jobs report back through
	 * different callbacks.
	 */
	int tasksLeft;
	final Object taskLock = new Object();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Crashlytics.start(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_screen);
        getSupportActionBar().hide();
		
        HttpUtils.enableHttpResponseCache(getApplicationContext());

		setupSessionId();

		// Gamification
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildAppStartInfo(getApplicationContext()));

        ((EvdeRexApp)getApplication()).analyticsScreenSend("StartPageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "StartPageView"));
        
        // The counter is set before either job starts, so the first job to finish can only bring
        // it to 1 and cannot open the main screen early.
        tasksLeft = 2; //One task for advert service and one for languages
        new GetAdvertInfo(this).secureExecute();
        PartialLocalizeHelper.downloadLanguages(this, this);
	}
	
	/**
	 * Asks the REST service whether adverts are on and passes the answer to AdHelper, whether or
	 * not the request worked.
	 */
	class GetAdvertInfo extends SecureAsyncTask<Void, Void, AdvertInformation> {

		public GetAdvertInfo(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			// DO NOTHING
		}

		@Override
		public AdvertInformation backgroundWork(Void... params) {
			// This default with adverts off is returned if the request throws. The exception is
			// printed and swallowed, so the startup flow still goes on.
			AdvertInformation advertInformation = new AdvertInformation(); 
			advertInformation.setAdvertEnabled(false);
			
			try {
				advertInformation = RestServiceManager.getInstance().getAdvertInfo();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return advertInformation;
		}

		@Override
		public void postExecuteWork(AdvertInformation result) {
			// A null answer leaves the advert setting unchanged, but the job still counts as done
			// below.
			if(result != null) {
				AdHelper.setAdsEnabled(result.isAdvertEnabled());
			}
			
			taskCompleted();
		}

		@Override
		public boolean showFailureToast() {
			// No failure toast is shown, so a failed check stays silent on the splash screen.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}

	@Override
	public void languagesDownloadEnded() {
		taskCompleted();
	}
	
	/**
	 * Example: the advert job ends first and takes the counter from 2 to 1, so nothing happens.
	 * The language download then takes it from 1 to 0 and posts the switch. new Handler() binds to
	 * the calling thread's looper, so the caller must be on a thread that has one.
	 */
	public void taskCompleted(){
		synchronized(taskLock) {
			tasksLeft--;
			
			if(tasksLeft == 0) { //If there are no tasks left start activity
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashScreenActivity.this, EvdeRexActivity.class);
						startActivity(intent);
						// Finishing removes the splash screen from the back stack, so Back from
						// the main screen does not return here.
						finish();
					}
				}, SPLASH_DISPLAY_TIME);
			}
		}
	}

	/**
	 * A new UUID is written on every launch, so each start of this screen begins a new session id.
	 */
	private void setupSessionId() {
		SharedLoginData loginData = SharedLoginData.getInstance(getApplicationContext());
		loginData.saveUserSessionId(UUID.randomUUID().toString());
	}
	
	@SuppressWarnings("unused")
	private void startAdVideo() {
		// Tells the music player service to stop, converting the action intent to an explicit one,
		// before the startup advert plays.
		Intent stopIntent = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
		startService(LolipopUtils.createExplicitFromImplicitIntent(this, stopIntent));
		
		Intent intent = new Intent();
		intent.setClass(this, VideoActivity.class);
		intent.putExtra(VideoActivity.IS_AD, true);
		// The literal key matches VideoActivity.IS_STARTUP. The video screen uses it to open the
		// main activity itself once the ad ends, since this screen finishes right after.
		intent.putExtra("isStartup", true);
		startActivity(intent);
		finish();
	}
}
