/*
 * Opens the record chart screen: on a fresh start it places a single RecordChartFragment into
 * fragmentHolder, turns on the Up arrow, and makes both Up and finish leave with a right-slide
 * animation.
 */
package pl.evderex.player.activities.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.RecordChartFragment;

/**
 * Hosts RecordChartFragment, reusing the survey result layout for its fragmentHolder slot. The
 * fragment sets the title and sends the analytics itself.
 */
public class RecordChartActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey_result_activity);

		// Skipped on recreation, because the fragment manager restores the fragment put in before;
		// replacing it again would swap in a new one.
		if (savedInstanceState == null) {
			RecordChartFragment fragment = new RecordChartFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragmentHolder, fragment);
			ft.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition uses these animations instead of the
		// default one.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
