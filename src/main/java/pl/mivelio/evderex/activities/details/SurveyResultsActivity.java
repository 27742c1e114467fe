/*
 * Shows survey results in a SurveyResultsFragment placed in the fragmentHolder container. The
 * intent extras become the fragment's arguments unchanged, so the caller must put into the intent
 * whatever keys the fragment reads. The action bar has a literal title and an up arrow. The view
 * is reported as "SurveySummaryPageView" to analytics and to the gamification service.
 */
package pl.mivelio.evderex.activities.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import pl.mivelio.evderex.activities.details.fragments.SurveyResultsFragment;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class SurveyResultsActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_result_activity);
		
		final SurveyResultsFragment fragment = new SurveyResultsFragment();
		// If the activity was started without extras, getExtras() returns null and the fragment
		// gets no arguments.
		fragment.setArguments(getIntent().getExtras());
		
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragmentHolder, fragment);
		// The layout is set first so the fragmentHolder container exists when the transaction
		// runs.
		fragmentTransaction.commit();
		
		setupActionBar();
		
		EasyTracker easyTracker = EasyTracker.getInstance();
	    easyTracker.setContext(this.getApplicationContext());		
		easyTracker.getTracker().sendView("SurveySummaryPageView");
		
		GamificationUtils.sendGamificationInfo(this.getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(this.getApplicationContext(), "SurveySummaryPageView"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the home item; other items take the superclass's result.
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();			
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void setupActionBar() {
		// A literal title string is set here, not a resource like the one in LP3Activity.
		getSupportActionBar().setTitle("Wyniki ankiety");
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
