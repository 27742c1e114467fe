/*
 * Hosts the search screen: a SearchView in the action bar, and below it a ViewPager of result
 * pages with a title indicator. Three things end in a local broadcast of SEARCH_QUERY_ACTION
 * carrying lastQuery and sortParam: submitting a query, picking a sort order in the menu, and an
 * OK result from AdvancedSearch. lastQuery and sortParam are the shared state. A sort change
 * resends the last query with the new order, and nothing is broadcast until a query exists. The
 * first broadcast swaps the logo for the page indicator.
 */
package pl.evderex.player.activities.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.TitlePageIndicator;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.search.fragments.SearchFragment;
import pl.evderex.player.adapters.SearchSectionsPagerAdapter;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.AdvancedSearchData;
import pl.evderex.player.data.SortOrder;
import pl.evderex.player.data.SortParam;
import pl.evderex.player.data.SortType;
import pl.evderex.player.service.GamificationUtils;

public class SearchActivity extends ActionBarActivity implements
		SearchView.OnQueryTextListener, SearchFragment.OnMisspeledQueryListener {

	private SearchSectionsPagerAdapter sectionsPagerAdapter = null;
	private ViewPager viewPager = null;
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Null until a sort item is picked; onPrepareOptionsMenu reapplies it because
	 * invalidateOptionsMenu re-inflates the menu and drops the checked state.
	 */
	private Integer checkedSortItemId = null;
	private SearchView searchView = null;
	private TitlePageIndicator titleIndicator = null;
	private View logoView = null;
	/**
	 * Null means default sort and is sent as a null extra.
	 */
	private SortParam sortParam = null;
	/**
	 * Null until a query is submitted or returned from AdvancedSearch; both broadcast methods send
	 * nothing while it is null.
	 */
	private String lastQuery = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sort_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (checkedSortItemId != null) {
			menu.findItem(checkedSortItemId).setChecked(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.advancedSearch:
			// The request code lets onActivityResult tell this result apart.
			startActivityForResult(new Intent(this, AdvancedSearch.class),
					AdvancedSearch.ADVANCED_SEARCH_ACTION);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		// Each sort case records the checked item, rebuilds the menu and replaces sortParam, then
		// resends the last query. For example, dateAsc sets sortParam to (Date, Asc) and
		// re-broadcasts the current query, or only drops focus if none was entered yet.
		case R.id.defaultSort:
			checkedSortItemId = R.id.defaultSort;
			invalidateOptionsMenu();
			sortParam = null;
			sendQueryBroadcast();
			searchView.clearFocus();
			break;

		case R.id.relevancyDesc:
			checkedSortItemId = R.id.relevancyDesc;
			invalidateOptionsMenu();
			sortParam = new SortParam(SortType.Relevancy, SortOrder.Desc);
			sendQueryBroadcast();
			searchView.clearFocus();
			break;

		case R.id.relevancyAsc:
			checkedSortItemId = R.id.relevancyAsc;
			invalidateOptionsMenu();
			sortParam = new SortParam(SortType.Relevancy, SortOrder.Asc);
			sendQueryBroadcast();
			searchView.clearFocus();
			break;

		case R.id.dateDesc:
			checkedSortItemId = R.id.dateDesc;
			invalidateOptionsMenu();
			sortParam = new SortParam(SortType.Date, SortOrder.Desc);
			sendQueryBroadcast();
			searchView.clearFocus();
			break;

		case R.id.dateAsc:
			checkedSortItemId = R.id.dateAsc;
			invalidateOptionsMenu();
			sortParam = new SortParam(SortType.Date, SortOrder.Asc);
			sendQueryBroadcast();
			searchView.clearFocus();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_search);

		addSearchViewAsCustomActionBarView();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setupViewPager();

		((EvdeRexApp) getApplication())
				.analyticsScreenSend("SearchPageView");

		GamificationUtils.sendGamificationInfo(getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(
						getApplicationContext(), "SearchPageView"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting focus fires the focus listener installed in
		// addSearchViewAsCustomActionBarView, which raises the keyboard.
		searchView.requestFocus();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		lastQuery = query;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		sendQueryBroadcast();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing triggers nothing; only a submit starts a search.
		return true;
	}

	@Override
	public void onMisspeledQuery(String proposalQuery) {
		// submit=true routes the proposal through onQueryTextSubmit, which updates lastQuery and
		// broadcasts it.
		searchView.setQuery(proposalQuery, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or back-pressed AdvancedSearch returns no data and is ignored.
		if (requestCode == AdvancedSearch.ADVANCED_SEARCH_ACTION
				&& resultCode == Activity.RESULT_OK) {
			AdvancedSearchData searchData = (AdvancedSearchData) data
					.getSerializableExtra(AdvancedSearch.SEARCH_DATA);

			lastQuery = searchData.queryText;
			// submit=false only shows the text, so onQueryTextSubmit is not run; the overload
			// below sends the query once, together with the advanced data.
			searchView.setQuery(searchData.queryText, false);
			sendQueryBroadcast(searchData);
		}
	}

	private void addSearchViewAsCustomActionBarView() {
		searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		// Kept expanded instead of collapsing to an icon.
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconifiedByDefault(false);
		
		//Accessibility
		searchView.findViewById(R.id.search_src_text).setContentDescription(
				getString(R.string.desc_search_edittext));
		
		searchView.findViewById(R.id.search_go_btn).setContentDescription(
				getString(R.string.desc_search_button));

		searchView.findViewById(R.id.search_close_btn).setContentDescription(
				getString(R.string.desc_clear_query));
		
		getSupportActionBar().setCustomView(searchView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// Keeps the soft keyboard in step with focus: shown on the focused child when focus
		// arrives, hidden when it leaves.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					showInputMethod(view.findFocus());
				}
				else{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				}
			}
		});
		
		searchView.setFocusable(false);		
		searchView.setFocusableInTouchMode(false);
	}
	
	private void showInputMethod(View view) {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // getSystemService may return null, so the keyboard request is skipped in that case.
	    if (imm != null) {
	        imm.showSoftInput(view, 0);
	    }
	}

	private void setupViewPager() {
		sectionsPagerAdapter = new SearchSectionsPagerAdapter(
				getSupportFragmentManager(), this);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		// Keeps up to six pages on each side of the current one attached instead of destroying
		// them when they scroll away.
		viewPager.setOffscreenPageLimit(6);
		
		titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setBackgroundColor(Color.BLACK);
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageSelected(int position) {
				//Accessibility
				titleIndicator.setContentDescription(sectionsPagerAdapter.getPageTitle(position));
				titleIndicator.requestFocus();
				titleIndicator.requestFocusFromTouch();
			}
		});

		// The logo stays visible until the first broadcast hides it.
		logoView = findViewById(R.id.logoImage);
	}

	/**
	 * Always drops focus and hides the keyboard, even when no query exists and nothing is sent.
	 */
	private void sendQueryBroadcast() {
		if (lastQuery != null) {
			Intent intent = new Intent(SearchFragment.SEARCH_QUERY_ACTION);
			intent.putExtra(SearchFragment.SEARCH_QUERY, lastQuery);
			intent.putExtra(SearchFragment.SORT_TYPE, sortParam);
			broadcastManager.sendBroadcast(intent);
			titleIndicator.setVisibility(TitlePageIndicator.VISIBLE);
			logoView.setVisibility(TitlePageIndicator.INVISIBLE);
		}
		
		searchView.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	/**
	 * Differs from the no-argument version by adding the advanced data under SEARCH_DATA and by
	 * leaving focus and keyboard untouched. Its only caller sets lastQuery from the returned data
	 * first, and AdvancedSearch returns only non-empty queries.
	 */
	private void sendQueryBroadcast(AdvancedSearchData searchData) {
		if (lastQuery != null) {
			Intent intent = new Intent(SearchFragment.SEARCH_QUERY_ACTION);
			intent.putExtra(SearchFragment.SEARCH_QUERY, lastQuery);
			intent.putExtra(SearchFragment.SORT_TYPE, sortParam);
			intent.putExtra(AdvancedSearch.SEARCH_DATA, searchData);
			broadcastManager.sendBroadcast(intent);
			titleIndicator.setVisibility(TitlePageIndicator.VISIBLE);
			logoView.setVisibility(TitlePageIndicator.INVISIBLE);
		}
	}
}
