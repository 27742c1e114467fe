/*
 * Keeps one shared analytics tracker for the whole application and sends screen-view hits through
 * it. The tracker is built on first use from the tracking code in resources. Screens report either
 * a string resource id, which is resolved to text first, or a literal screen name.
 */
package pl.evderex.player;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EvdeRexApp extends Application {
	
	private Tracker myTracker;
	
	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
	    // Built once and then reused. The method is synchronized, so concurrent first calls still
	    // share a single tracker, with 100 percent sampling and a 300-second session timeout.
	    if (myTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			myTracker = analytics.newTracker(getString(R.string.ga_code));
	        
			analytics.getLogger().setLogLevel(6);
			
	        myTracker.setSampleRate(100.0);
	        myTracker.setSessionTimeout(300);
	    }
	    return myTracker;
	}
	
	public void analyticsScreenSend(int screenNameId) {
		analyticsScreenSend(getString(screenNameId));
	}
	
	public void analyticsScreenSend(String screenName) {
		Tracker tracker = getTracker();
		tracker.setScreenName(screenName);
		// The screen name is set on the shared tracker before the hit is built, so this hit
		// carries it.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
