package pl.evderex.player.activities.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.fragments.ArticleFragment;

/**
 * Hosts ArticleFragment, with the launch extras as its arguments. The action bar fades in as the
 * fragment scrolls past the article image.
 */
public class ArticleActivity extends ActionBarActivity {

	private Drawable actionBarBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment shows the action bar spinner while it loads; the feature must be requested
		// before any content is set.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(false);

		actionBarBackground = getResources().getDrawable(R.drawable.ab_solid_evderex).mutate();
		// Starts opaque: the theme keeps the content below the bar, so a transparent bar would show nothing.
		setNewAlpha(255);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			ArticleFragment fragment = new ArticleFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}

		((EvdeRexApp) getApplication()).analyticsScreenSend("ArticlePageView");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow behaves like Back instead of navigating to a parent activity.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the action bar background's alpha, 0 (transparent) to 255 (opaque).
	 */
	public void setNewAlpha(int alpha) {
		actionBarBackground.setAlpha(alpha);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
