/*
 * Shows a single category: on a fresh start it adds CategoryFragment as the whole content view,
 * titles the action bar from the launch intent, reports a screen view, and makes Up act as Back.
 */
package pl.evderex.player.activities.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.fragments.CategoryFragment;

/**
 * Hosts CategoryFragment for one category; the extras "categoryId" and "title" become its
 * arguments.
 */
public class CategoryActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start; after recreation the fragment manager restores the fragment
		// together with its arguments.
		if (savedInstanceState == null) {
			CategoryFragment fragment = new CategoryFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}

		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((EvdeRexApp) getApplication()).analyticsScreenSend("CategoryPageView");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up goes through onBackPressed, so it returns to whichever screen opened this one rather
		// than to a fixed parent.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit slides out to the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
