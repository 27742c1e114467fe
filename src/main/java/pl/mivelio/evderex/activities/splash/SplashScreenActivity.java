/*
 * Splash screen shown at launch. It enables the HTTP response cache, stores a fresh random session
 * ID and reports the app start and the start page view. After SPLASH_DISPLAY_TIME milliseconds it
 * opens EvdeRexActivity and finishes itself. startAdVideo is another way out that launches
 * VideoActivity as a startup ad instead.
 */
package pl.mivelio.evderex.activities.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.UUID;

import pl.mivelio.evderex.activities.main.EvdeRexActivity;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.mivelio.evderex.http.HttpUtils;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

/**
 * Application splash screen activity
 */
public class SplashScreenActivity extends Activity {
    /**
     * Delay before the main activity opens, in milliseconds; 1000 is one second.
     */
    private final int SPLASH_DISPLAY_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_screen);

        // The cache is enabled here, before any later screen makes requests through HttpUtils.
        HttpUtils.enableHttpResponseCache(getApplicationContext());

        // A new session ID is written on every launch, replacing any earlier one.
        setupSessionId();

        GamificationUtils.sendGamificationInfo(getApplicationContext(),
        GamificationInfoBuilder.buildAppStartInfo(getApplicationContext()));

        // start the EvdeRexActivity after some time
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The runnable runs on the main thread, because the Handler was created in
                // onCreate. finish() removes the splash so back does not return to it.
                startActivity(new Intent(SplashScreenActivity.this, EvdeRexActivity.class));
                finish();
            }
        }, SPLASH_DISPLAY_TIME);

        // analytics
        EasyTracker.getInstance().setContext(getApplicationContext());
        EasyTracker.getTracker().sendView("StartPageView");

        GamificationUtils.sendGamificationInfo(getApplicationContext(),
        GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "StartPageView"));
    }

    /**
     * Generates session ID for the client.
     */
    private void setupSessionId() {
        SharedLoginData loginData = SharedLoginData.getInstance(getApplicationContext());
        // UUID.randomUUID gives a random version-4 UUID, stored as its 36-character text form.
        loginData.saveUserSessionId(UUID.randomUUID().toString());
    }

    /**
     * Starts video activity that will play an ad video
     */
    private void startAdVideo() {
        Intent intent = new Intent();
        intent.setClass(this, VideoActivity.class);
        // IS_AD makes VideoActivity fetch an ad URL from the REST service. IS_STARTUP makes it
        // open EvdeRexActivity once the ad ends or fails.
        intent.putExtra(VideoActivity.IS_AD, true);
        intent.putExtra(VideoActivity.IS_STARTUP, true);
        startActivity(intent);
        finish();
    }
}
