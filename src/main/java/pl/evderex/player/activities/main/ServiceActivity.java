/*
 * Shows the news of one service category: it builds a bare FrameLayout as the content, gives it
 * the id the caller asked for, adds NewsFragment to it on a fresh start, and titles the action bar
 * from the launch extras.
 */
package pl.evderex.player.activities.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import pl.evderex.player.R;
import pl.evderex.player.activities.main.fragments.menu.NewsFragment;

/**
 * Hosts NewsFragment for one service category. The extras (serviceId, newsType, fragmentResId,
 * title) become its arguments; fragmentResId is the id of the container it goes into.
 */
public class ServiceActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra the container gets R.id.fragmentHolder, and the fragment is added to
		// whichever id is set here.
		int fragmentResId = getIntent().getIntExtra("fragmentResId", R.id.fragmentHolder);
		FrameLayout fragmentHolder = new FrameLayout(this);
		fragmentHolder.setId(fragmentResId);
		setContentView(fragmentHolder);

		// Skipped on recreation: the fragment manager puts the restored fragment back into the
		// view with the same id, set above.
		if (savedInstanceState == null) {
			NewsFragment fragment = new NewsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(fragmentResId, fragment).commit();
		}

		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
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
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
