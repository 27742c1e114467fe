/*
 * Shows survey results by hosting a SurveyResultsFragment in fragmentHolder, with a fixed
 * action-bar title and an up arrow that acts as back. It reports the screen to analytics and
 * gamification when created.
 */
package pl.evderex.player.activities.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.SurveyResultsFragment;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.service.GamificationUtils;

public class SurveyResultsActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_result_activity);

		SurveyResultsFragment fragment = new SurveyResultsFragment();
		// The intent's extras become the fragment's arguments unchanged, so callers must put
		// everything the fragment reads into the intent; with no extras the arguments are null.
		fragment.setArguments(getIntent().getExtras());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragmentHolder, fragment);
		// replace swaps out any fragment restored into fragmentHolder on recreation rather than
		// adding a second one.
		ft.commit();

		setupActionBar();

        ((EvdeRexApp)(getApplication())).analyticsScreenSend("SurveySummaryPageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "SurveySummaryPageView"));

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
		// The title is a literal string rather than a resource, so it is not localised through
		// resources.
		getSupportActionBar().setTitle("Wyniki ankiety");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}


}
