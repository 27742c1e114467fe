/*
 * Base activity for detail screens with swipeable pages; subclasses supply the fragment classes,
 * page titles and per-page arguments. onCreate sets the layout and builds the pager and its
 * TitlePageIndicator. It then reads the channel and service ids, stream URL, title, image and
 * language from the intent extras. The adapter asks for the fragment list during setupViewPager,
 * which runs before those extras are assigned, so getFragmentsList cannot rely on them at that
 * point. Page selection updates the indicator and is forwarded to an optional
 * DetailsFragmentListener.
 */
package pl.evderex.player.activities.details.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ScrollView;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.data.json.Language;
import pl.evderex.player.utils.PartialLocalizeHelper;
import pl.evderex.player.views.WrapContentHeightViewPager;

public abstract class DetailFragmentActivity extends ActionBarActivity {

	/**
	 * Null until setDetailsFragmentListener is called; page changes are forwarded only when it is
	 * set, and subclasses may also forward scroll events through it.
	 */
	protected DetailsFragmentListener detailsFragmentListener;
	protected Language language;

	public interface DetailsFragmentListener {
		void onPageChanged(int position);
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	public void setDetailsFragmentListener(DetailsFragmentListener listener) {
		this.detailsFragmentListener = listener;
	}

	protected SectionsPagerAdapter sectionsPagerAdapter = null;
	protected ViewPager viewPager = null;
	protected TitlePageIndicator titleIndicator = null;
	
	public String activityTitle = null;
	protected String streamUrl = null;
	protected NewsType newsType = null;
	/**
	 * Both ids stay -1 when the corresponding intent extra is absent.
	 */
	protected int channelId = -1;
	protected int serviceId = -1;
	protected String channelDesc = null;
	protected SharedFavouritesProgramsData favouritesData = null;
	protected String imageUrl = null;
	protected int languageId = -1;

	/**
	 * Keeps up to two pages on each side of the current one alive instead of destroying them.
	 */
	private static final int OFF_SCREEN_PAGE_LIMIT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Subclasses may override getLayoutResourceId, but their layout must still contain the
		// pager and indicator ids that setupViewPager looks up.
		setContentView(getLayoutResourceId());
		setSupportProgressBarIndeterminateVisibility(false);

		// The adapter built here calls getFragmentsList immediately, before the intent fields
		// below are filled.
		setupViewPager();

		serviceId = getIntent().getIntExtra("serviceId", -1);
		channelId = getIntent().getIntExtra("programId", -1);
		streamUrl = getIntent().getStringExtra("streamUrl");
		channelDesc = getIntent().getStringExtra("channelDescription");
		newsType = (NewsType) getIntent().getSerializableExtra("newsType");
		activityTitle = getIntent().getStringExtra("title");
		favouritesData = SharedFavouritesProgramsData.getInstance(getApplicationContext());
		imageUrl = getIntent().getStringExtra("image");
		languageId = getIntent().getIntExtra("languageId", -1);
		// With no "languageId" extra, the lookup receives -1.
		language = PartialLocalizeHelper.getInstance(this).getLanguage(languageId);
		getSupportActionBar().setTitle(activityTitle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected int getLayoutResourceId() {
		return R.layout.layout_detail_fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The up arrow behaves exactly like the back button.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void setupViewPager() {
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

		titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);

		// The listener is set on the indicator rather than the pager because, after setViewPager,
		// the indicator receives the pager's page events and passes them on.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Updates the indicator's description to the new page title and moves focus to it.
				titleIndicator.setContentDescription(sectionsPagerAdapter.getPageTitle(position));
				titleIndicator.requestFocus();
				titleIndicator.requestFocusFromTouch();

				// Only a WrapContentHeightViewPager is resized to fit the newly selected page.
				if (viewPager instanceof WrapContentHeightViewPager) {
					((WrapContentHeightViewPager) viewPager).refreshHeight();
				}

				if (detailsFragmentListener != null) {
					detailsFragmentListener.onPageChanged(position);
				}
			}
		});
	}


	protected abstract List<Class<?>> getFragmentsList();

	protected abstract CharSequence getFragmentPageTitle(int position);

	protected abstract Bundle getFragmentArguments(int i);

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		private List<Class<?>> fragments = null;
		/**
		 * Offset added to positions to form item ids; FragmentPagerAdapter keys its cached
		 * fragments by these ids. Example: with 3 pages, ids are 0 to 2, and after
		 * notifyChangeInPosition they become 3 to 5, forcing fresh fragments.
		 */
		private long baseId = 0;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragments = getFragmentsList();
		}

		@Override
		public void notifyDataSetChanged() {
			// The list is refreshed before super so that getCount already reports the new size
			// when the pager recounts.
			this.fragments = getFragmentsList();
			super.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int i) {
			// Each call creates a new fragment from the class at index i, with the subclass's
			// arguments for that index.
			return Fragment.instantiate(DetailFragmentActivity.this, fragments.get(i).getName(), DetailFragmentActivity.this.getFragmentArguments(i));
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return DetailFragmentActivity.this.getFragmentPageTitle(position);
		}

		@Override
        public long getItemId(int position) {
            return baseId + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
            // so all pages are rebuilt.
            return POSITION_NONE;
        }

        /**
         * Call this before notifyDataSetChanged so rebuilt pages get new ids instead of matching
         * previously cached fragments.
         */
        public void notifyChangeInPosition() {
            baseId += getCount();
        }
	}

}
