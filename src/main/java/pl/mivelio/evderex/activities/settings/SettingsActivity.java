/*
 * Hosts the settings screen. onCreate shows an up arrow in the action bar, puts a SettingsFragment
 * into the content view, and reports the page view to analytics and to the gamification service.
 * Both the up arrow and finish lead back with a right-slide transition.
 */
package pl.mivelio.evderex.activities.settings;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

/**
 * Activity hosting the settings fragment.
 * 
 */
public class SettingsActivity extends SherlockFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getSupportActionBar().setIcon(R.drawable.settings);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// No fragment is added to the back stack, so back and up close the activity instead of popping
	// a fragment.
	getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

	EasyTracker.getInstance().setContext(getApplicationContext());
	EasyTracker.getTracker().sendView("SettingsPageView");
	GamificationUtils.sendGamificationInfo(getApplicationContext(),
		GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "SettingsPageView"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
	    // Up is handled as back, so the activity closes rather than relaunching a parent; the
	    // slide animation comes from finish().
	    onBackPressed();
	    return true;

	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
	super.finish();
	// This runs after super.finish(), so the exit animation replaces the default one for this
	// close.
	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
