/*
 * Hosts a single LP3Fragment inside the survey-result layout, sets an action bar title with an up
 * arrow, and reports the screen to analytics and gamification when created. The up arrow goes
 * through onBackPressed, so leaving this way also plays the slide-out animation set in finish.
 */
package pl.evderex.player.activities.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.LP3Fragment;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.service.GamificationUtils;

public class LP3Activity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_result_activity);

		LP3Fragment fragment = new LP3Fragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace, not add, so on recreation the new fragment swaps out the one already restored
		// in fragmentHolder instead of stacking on top of it.
		ft.replace(R.id.fragmentHolder, fragment);
		ft.commit();

		setupActionBar();

        ((EvdeRexApp)(getApplication())).analyticsScreenSend("PlaylistVotePageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "PlaylistVotePageView"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {
		// The title comes from a string resource, so it follows the app's resource localisation.
		getSupportActionBar().setTitle(R.string.lp3title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}

}
