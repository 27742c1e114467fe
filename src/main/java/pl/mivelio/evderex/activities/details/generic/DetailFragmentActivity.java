/*
 * An abstract base screen that shows a fixed set of fragment pages in a swipeable pager with a
 * title strip above it, and keeps details of the chosen item, read from the launching intent, in
 * protected fields for subclasses. Subclasses supply the fragment classes, page titles and
 * per-page arguments through the abstract hooks. The adapter fetches the fragment list inside
 * setupViewPager, before the extras are read, so getFragmentsList must not depend on those fields.
 * Page arguments are only asked for when a page fragment is first created.
 */
package pl.mivelio.evderex.activities.details.generic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.SharedFavouritesProgramsData;
import pl.evderex.player.R;

public abstract class DetailFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Keeps two pages on each side of the current one alive, so a neighbouring page is not
	 * destroyed and recreated on every swipe.
	 */
	private static final int OFF_SCREEN_PAGE_LIMIT = 2;

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory. If this becomes too
	 * memory intensive, it may be best to switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter sectionsPagerAdapter = null;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager viewPager = null;

	protected String activityTitle = null;
	protected String streamUrl = null;
	protected NewsType newsType = null;
	/**
	 * -1 marks a missing id and is also the default used when the intent lacks the extra.
	 */
	protected int channelId = -1;
	protected int serviceId = -1;
	protected String channelDesc = null;
	protected SharedFavouritesProgramsData favouritesData = null;
	protected String imageUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.layout_detail_fragment);
		// The spinner is hidden until a subclass or page turns it on.
		setSupportProgressBarIndeterminateVisibility(false);

		// Needs the layout set above, because it looks up the pager and indicator views.
		setupViewPager();

		serviceId = getIntent().getIntExtra("serviceId", -1);
		// The channel id is read from the "programId" extra, not a "channelId" key.
		channelId = getIntent().getIntExtra("programId", -1);
		streamUrl = getIntent().getStringExtra("streamUrl");
		channelDesc = getIntent().getStringExtra("channelDescription");
		// Is null when the intent carries no "newsType" extra.
		newsType = (NewsType) getIntent().getSerializableExtra("newsType");
		activityTitle = getIntent().getStringExtra("title");
		favouritesData = SharedFavouritesProgramsData.getInstance(getApplicationContext());
		imageUrl = getIntent().getStringExtra("image");

		getSupportActionBar().setTitle(activityTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// The action bar Up button behaves exactly like Back and returns to the previous
			// screen.
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void setupViewPager() {
		// Create the adapter that will return a fragment for each of the
		// sections.
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

		TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setBackgroundColor(Color.BLACK);
		titleIndicator.setViewPager(viewPager);
	}

	/**
	 * The list order defines page positions, and those same positions are passed to the title and
	 * argument hooks.
	 */
	protected abstract List<Class<?>> getFragmentsList();

	protected abstract CharSequence getFragmentPageTitle(int position);

	/**
	 * Called each time the adapter creates a page fragment, with that page's position.
	 */
	protected abstract Bundle getFragmentArguments(int position);

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private List<Class<?>> fragments = null;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Read once, so the page count stays fixed for this adapter's lifetime.
			this.fragments = getFragmentsList();
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the fragment by class name. FragmentPagerAdapter only calls getItem when no
			// fragment exists yet for a position, so later argument changes do not reach already
			// created pages.
			return Fragment.instantiate(DetailFragmentActivity.this, fragments.get(position).getName(), getFragmentArguments(position));
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getFragmentPageTitle(position);
		}
	}
}
