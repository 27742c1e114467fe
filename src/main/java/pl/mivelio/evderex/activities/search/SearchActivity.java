/*
 * Runs the search screen: a SearchView in the action bar, a sort menu and a ViewPager of result
 * pages under a title indicator. No search runs here. Each submitted, advanced or re-sorted search
 * goes out as a local broadcast carrying the query, the sort parameter and any advanced criteria,
 * for SearchFragment pages listening on SEARCH_QUERY_ACTION. lastQuery, sortParam and
 * lastSearchData persist between calls, so picking a sort option re-sends the last search in the
 * new order. AdvancedSearch is started for a result, and the criteria it returns replace the last
 * query before being broadcast.
 */
package pl.mivelio.evderex.activities.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.TitlePageIndicator;

import pl.mivelio.evderex.activities.search.fragments.SearchFragment;
import pl.mivelio.evderex.adapters.SearchSectionsPagerAdapter;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.AdvancedSearchData;
import pl.mivelio.evderex.data.SortOrder;
import pl.mivelio.evderex.data.SortParam;
import pl.mivelio.evderex.data.SortType;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class SearchActivity extends SherlockFragmentActivity implements SearchView.OnQueryTextListener, SearchFragment.OnMisspeledQueryListener
{
	private SearchSectionsPagerAdapter sectionsPagerAdapter = null;
	private ViewPager viewPager = null;
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Menu id of the ticked sort option; null until the first sort choice, after which
	 * onPrepareOptionsMenu ticks it again on every menu rebuild.
	 */
	private Integer checkedSortItemId = null;
	private SearchView searchView = null;
	private TitlePageIndicator titleIndicator = null;
	private View logoView = null;
	/**
	 * Null stands for the default sort and is put into the broadcast as null.
	 */
	private SortParam sortParam = null;
	/**
	 * While this is null, sendQueryBroadcast sends nothing, so a sort choice before the first
	 * search only records the order.
	 */
	private String lastQuery = null;
	/**
	 * The criteria of the last advanced search, sent again with a sort change; a typed query
	 * clears them.
	 */
	private AdvancedSearchData lastSearchData = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.sort_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (checkedSortItemId != null)
		{
			menu.findItem(checkedSortItemId).setChecked(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
			case R.id.advancedSearch:
			{
				// The result comes back in onActivityResult under ADVANCED_SEARCH_ACTION.
				startActivityForResult(new Intent(this, AdvancedSearch.class), AdvancedSearch.ADVANCED_SEARCH_ACTION);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			}
			case R.id.defaultSort:
			{
				// Every sort case follows the same order: record the tick, rebuild the menu, set
				// sortParam, then re-send the last query. sortParam must be set before
				// sendQueryBroadcast, which reads it.
				checkedSortItemId = R.id.defaultSort;
				invalidateOptionsMenu();
				sortParam = null;
				sendQueryBroadcast();
				searchView.clearFocus();
				break;
			}
			case R.id.relevancyDesc:
			{
				checkedSortItemId = R.id.relevancyDesc;
				invalidateOptionsMenu();
				sortParam = new SortParam(SortType.Relevancy, SortOrder.Desc);
				sendQueryBroadcast();
				searchView.clearFocus();
				break;
			}
			case R.id.relevancyAsc:
			{
				checkedSortItemId = R.id.relevancyAsc;
				invalidateOptionsMenu();
				sortParam = new SortParam(SortType.Relevancy, SortOrder.Asc);
				sendQueryBroadcast();
				searchView.clearFocus();
				break;
			}
			case R.id.dateDesc:
			{
				checkedSortItemId = R.id.dateDesc;
				invalidateOptionsMenu();
				sortParam = new SortParam(SortType.Date, SortOrder.Desc);
				sendQueryBroadcast();
				searchView.clearFocus();
				break;
			}
			case R.id.dateAsc:
			{
				checkedSortItemId = R.id.dateAsc;
				invalidateOptionsMenu();
				sortParam = new SortParam(SortType.Date, SortOrder.Asc);
				sendQueryBroadcast();
				searchView.clearFocus();
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		
		addSearchViewAsCustomActionBarView();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setupViewPager();
		
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView("SearchPageView");
		GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "SearchPageView"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		searchView.requestFocus();
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// A typed query is a plain search: clearing lastSearchData keeps a later sort change from
		// bringing back old advanced criteria.
		lastQuery = query;
		lastSearchData = null;
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		sendQueryBroadcast();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Typing alone triggers nothing; searches run only on submit.
		return true;
	}

	@Override
	public void onMisspeledQuery(String proposalQuery)
	{
		// Submitting through setQuery calls onQueryTextSubmit, so a proposed spelling takes the
		// plain-search path and drops any advanced criteria.
		searchView.setQuery(proposalQuery, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == AdvancedSearch.ADVANCED_SEARCH_ACTION)
		{
			if (resultCode == RESULT_OK)
			{
		    	AdvancedSearchData searchData = (AdvancedSearchData)data.getSerializableExtra(AdvancedSearch.SEARCH_DATA);
		    	lastQuery = searchData.queryText;
		    	lastSearchData = searchData;
				// Submit is false here: going through onQueryTextSubmit would set lastSearchData
				// back to null and send a second broadcast.
				searchView.setQuery(searchData.queryText, false);
				sendQueryBroadcast(searchData);
			}
	    }
	}
	
	private void addSearchViewAsCustomActionBarView()
	{
		// The themed action bar context keeps the SearchView styled like the bar it sits in.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconifiedByDefault(false);
		getSupportActionBar().setCustomView(searchView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					// findFocus returns the focused view inside the query field, which is the one
					// the soft keyboard must be attached to.
					final View viewToFocus = view.findFocus();
					
					showInputMethod(viewToFocus);
				}
				else
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				}
			}
		});
		searchView.setFocusable(false);
		searchView.setFocusableInTouchMode(false);
	}

	private void showInputMethod(View view)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.showSoftInput(view, 0);
		}
	}

	private void setupViewPager()
	{
		sectionsPagerAdapter = new SearchSectionsPagerAdapter(getSupportFragmentManager(), this);
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		// Keeps up to six pages on each side of the current one alive, instead of the default one.
		viewPager.setOffscreenPageLimit(6);
		
		titleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		titleIndicator.setBackgroundColor(Color.BLACK);
		titleIndicator.setViewPager(viewPager);
		
		logoView = findViewById(R.id.logoImage);
	}
	
	private void sendQueryBroadcast()
	{
		if (lastQuery != null)
		{
			Intent intent = new Intent(SearchFragment.SEARCH_QUERY_ACTION);
			intent.putExtra(SearchFragment.SEARCH_QUERY, lastQuery);
			intent.putExtra(SearchFragment.SORT_TYPE, sortParam);
			intent.putExtra(AdvancedSearch.SEARCH_DATA, lastSearchData);
			broadcastManager.sendBroadcast(intent);
			// Once a search has been sent, the indicator is shown and the logo hidden; nothing
			// here reverses this.
			titleIndicator.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.INVISIBLE);
		}
		// Focus is cleared and the keyboard hidden even when no query was sent.
		searchView.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}
	
	/**
	 * Same broadcast as the no-argument version with the given advanced criteria. It leaves focus
	 * and the keyboard alone, since AdvancedSearch already hid the keyboard before returning.
	 */
	private void sendQueryBroadcast(AdvancedSearchData searchData)
	{
		if (lastQuery != null)
		{
			Intent intent = new Intent(SearchFragment.SEARCH_QUERY_ACTION);
			intent.putExtra(SearchFragment.SEARCH_QUERY, lastQuery);
			intent.putExtra(SearchFragment.SORT_TYPE, sortParam);
			intent.putExtra(AdvancedSearch.SEARCH_DATA, searchData);
			broadcastManager.sendBroadcast(intent);
			titleIndicator.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.INVISIBLE);
		}
	}
}
