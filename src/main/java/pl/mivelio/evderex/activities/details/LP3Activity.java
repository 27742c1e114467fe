/*
 * Hosts a single LP3Fragment in the fragmentHolder container of the survey-result layout. The
 * action bar is titled from R.string.lp3title and has an up arrow. setContentView runs before the
 * transaction because replace targets a container inside that layout. After that,
 * "PlaylistVotePageView" is reported to Google Analytics and to the gamification service. Up acts
 * as back, and finishing slides the screen out to the right.
 */
package pl.mivelio.evderex.activities.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import pl.mivelio.evderex.activities.details.fragments.LP3Fragment;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class LP3Activity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_result_activity);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A new fragment is created on every onCreate, and replace puts it in place of whatever
		// the holder already contains.
		final LP3Fragment fragment = new LP3Fragment();				
		fragmentTransaction.replace(R.id.fragmentHolder, fragment);
		fragmentTransaction.commit();
		
		 setupActionBar();
		 
		 EasyTracker easyTracker = EasyTracker.getInstance();
		 easyTracker.setContext(this.getApplicationContext());		
		 easyTracker.getTracker().sendView("PlaylistVotePageView");	
			
		GamificationUtils.sendGamificationInfo(this.getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(this.getApplicationContext(), "PlaylistVotePageView"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the home item; any other item takes the superclass's result.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back leads to finish(), so the up arrow also gets the slide animation.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void setupActionBar() {
		getSupportActionBar().setTitle(R.string.lp3title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void finish() {
		super.finish();
		// After super.finish() so the right-slide animation applies to this exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
