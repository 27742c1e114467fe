/*
 * Shows search results in a paged list that grows as the user scrolls, and opens the item the user
 * taps. A query arrives as a local broadcast, which the receiver registered in onActivityCreated
 * handles. The receiver resets the paging state, clears the adapter and starts a
 * GetSearchResultsTask for page 0. The scroll listener then asks for further pages until a
 * response brings no results. Each finished task fills the adapter and sets the header text to
 * either the total count or a clickable spelling suggestion, which is forwarded to the hosting
 * activity. Depending on the search type, a tap starts the music service, opens ArticleActivity or
 * opens a browser.
 */
package pl.mivelio.evderex.activities.search.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.MessageFormat;
import java.util.List;

import pl.mivelio.evderex.activities.main.ArticleActivity;
import pl.mivelio.evderex.activities.search.AdvancedSearch;
import pl.mivelio.evderex.adapters.SearchAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.AdvancedSearchData;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SearchItemType;
import pl.mivelio.evderex.data.SearchType;
import pl.mivelio.evderex.data.SortParam;
import pl.mivelio.evderex.data.json.SearchFile;
import pl.mivelio.evderex.data.json.SearchMisspelling;
import pl.mivelio.evderex.data.json.SearchResult;
import pl.mivelio.evderex.data.json.SearchResultContainer;
import pl.evderex.player.data.json.SearchResultItem;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.utils.ClickSpan;
import pl.evderex.player.R;

public class SearchFragment extends SherlockFragment {
	/**
	 * The broadcast carries the query and sort extras, plus the advanced-search data under
	 * AdvancedSearch's key; the search type and item type come from the fragment arguments
	 * instead.
	 */
	public static final String SEARCH_QUERY_ACTION = "performSearch";
	public static final String SEARCH_QUERY = "searchQuery";
	public static final String SEARCH_TYPE = "searchType";
	public static final String SEARCH_ITEM_TYPE = "searchItemType";
	public static final String SORT_TYPE = "sortType";

	private String query = null;
	private SortParam sortParam = null;

	private SearchType searchType = null;
	private SearchItemType searchItemType = null;

	private SearchQueryReceiver queryReceiver = new SearchQueryReceiver();
	private LocalBroadcastManager broadcastManager = null;

	private ListView searchListView = null;

	private View progressView = null;
	private SearchAdapter adapter = null;
	private RestServiceManager restService = RestServiceManager.getInstance();
	private EndlessListOnScrollListener endlessScrollListener = new EndlessListOnScrollListener();
	/**
	 * Once true, requestSearchResults starts no task until a new query broadcast clears it.
	 */
	private boolean allDataDownloaded = false;
	private View emptyView = null;
	/**
	 * Zero-based page index, reset by each query broadcast and incremented before each
	 * scroll-triggered request; page 0 gets the full progress view and the empty view on error,
	 * while later pages get the adapter's loading row.
	 */
	private int page = 0;
	private TextView resultCountText = null;

	private static final String HTTP = "http://";

	private static final String HTTPS = "https://";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_layout_search,
				container, false);

		// Must run before setupViews, which reads searchItemType to drop images for audio results.
		setupExtras();
		setupViews(view, inflater);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered in onDestroy, so broadcasts are handled only while the
		// fragment exists.
		registerQuerySubmitedReceiver();
		setupMisspeledQueryListener();
		// The application context is handed to every search task created in requestSearchResults.
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterQuerySubmitedReceiver();
	}

	private void setupViews(View view, LayoutInflater inflater) {
		emptyView = view.findViewById(R.id.emptyView);
		progressView = view.findViewById(R.id.progressBar);
		progressView.setVisibility(View.INVISIBLE);
		searchListView = (ListView) view.findViewById(R.id.newsListView);

		// Header showing the result count
		View header = inflater.inflate(R.layout.item_search_header,
				searchListView, false);
		// The header is added as not selectable, and it shifts every adapter item down by one list
		// position.
		searchListView.addHeaderView(header, null, false);

		adapter = new SearchAdapter(getActivity(), searchListView,
				R.layout.item_listview_progess);
		if (searchItemType == SearchItemType.Audio) {
			adapter.setShowImage(false);
			adapter.notifyDataSetChanged();
		}
		searchListView.setAdapter(adapter);

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Clicks on these two item types do nothing.
				if (searchItemType == SearchItemType.LudziePolskiegoRadia
						|| searchItemType == SearchItemType.InformacjeOAudycji)
					return;

				// Subtracting one skips the header, so list position 1 maps to adapter item 0.
				final int pos = position - 1;

				SearchResultItem item = adapter.getItem(pos);

				// For radio searches, an item is played if either the item-type filter is Audio or
				// the item's own type is "Audio"; otherwise it opens as an article.
				if (searchType == SearchType.Radio) {
					if (searchItemType != null
							&& searchItemType == SearchItemType.Audio) {
						Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
						// The first file's path is the stream to play, and the document id must
						// parse as an integer.
						i.putExtra("playlistItem",
								new PlaylistItem(null, item.getFiles().get(0)
										.getM_Path(), item.getTitle(), Integer
										.parseInt(item.getDocId()), null, null,
										FavouriteType.Article));
						getActivity().startService(i);
					} else {
						if (item.getType() != null
								&& item.getType().equals("Audio")) {
							Intent i = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
							i.putExtra("playlistItem",
									new PlaylistItem(null, item.getFiles()
											.get(0).getM_Path(), item.getTitle(),
											Integer.parseInt(item.getDocId()),
											null, null, FavouriteType.Article));
							getActivity().startService(i);
						} else {
							Bundle arguments = new Bundle();
							arguments.putInt("articleId", Integer.parseInt(item
									.getDocId()));

							// Picks the audio and video URLs by file type text; when several files
							// share a type, the last one wins.
							for (SearchFile file : item.getFiles()) {
								if (file.getM_Type()
										.equals("Plik d\u017awi\u0119kowy")) {
									arguments.putString("audioUrl",
											file.getM_Path());
								} else if (file.getM_Type().equals(
										"MP4 wideo")) {
									arguments.putString("videoUrl",
											file.getM_Path());
								}
							}

							arguments.putString("articleUrl", item.getDocUrl());
							arguments.putString("articleHeader",
									item.getTitle());

							final Intent intent = new Intent(getActivity(),
									ArticleActivity.class);
							intent.replaceExtras(arguments);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_left,
									R.anim.slide_out_left);
						}
					}
				} else {
					String url = item.getDocUrl();
					if (url != null) {
						if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
							url = HTTP + url;
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					}
				}
			}
		});

		resultCountText = (TextView) header.findViewById(R.id.searchResultText);

		// The list stays hidden until the first showProgress(false) reveals it.
		searchListView.setVisibility(View.GONE);
		addEndlessListenerToListView();
	}

	private void setupExtras() {
		searchType = ((SearchType) getArguments()
				.getSerializable(SEARCH_TYPE));
		searchItemType = ((SearchItemType) getArguments().getSerializable(
				SEARCH_ITEM_TYPE));
	}

	private void registerQuerySubmitedReceiver() {
		broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// LocalBroadcastManager delivers only broadcasts sent within this process.
		broadcastManager.registerReceiver(queryReceiver,
				new IntentFilter(SEARCH_QUERY_ACTION));
	}

	private void unregisterQuerySubmitedReceiver() {
		broadcastManager.unregisterReceiver(queryReceiver);
	}

	class SearchQueryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			query = intent.getStringExtra(SEARCH_QUERY);
			sortParam = (SortParam) intent
					.getSerializableExtra(SORT_TYPE);
			searchData = (AdvancedSearchData) intent
					.getSerializableExtra(AdvancedSearch.SEARCH_DATA);

			// A broadcast without a query string changes nothing except the stored sort and
			// advanced-search data.
			if (query != null) {
				// The flag must be cleared before requestSearchResults, which would otherwise skip
				// the request.
				allDataDownloaded = false;

				page = 0;

				adapter.clear();
				// The listener is re-attached because an earlier end of data may have removed it.
				addEndlessListenerToListView();
				requestSearchResults(page, query, sortParam, searchData);
				showProgress(true);
			}
		}
	}

	private void addEndlessListenerToListView() {
		searchListView.setOnScrollListener(endlessScrollListener);
	}

	private void removeEndlessListenerFromListView() {
		searchListView.setOnScrollListener(null);
	}

	class EndlessListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The adapter decides from the visible window whether the end of the list is close
			// enough to fetch the next page.
			if (adapter.shouldRequestNextPage(firstVisibleItem,
					visibleItemCount, totalItemCount) && query != null) {
				page++;
				requestSearchResults(page, query, sortParam, searchData);
			}

		}
	}

	/**
	 * Copies the query, sort and advanced data at creation, so a newer broadcast does not alter a
	 * request that is already in flight.
	 */
	class GetSearchResultsTask extends SecureAsyncTask<Void, Void, SearchResult> {

		private int requestPage;
		private String query;
		private SortParam sortParam;
		private AdvancedSearchData searchData;

		/**
		 * @param query
		 *            Text searched
		 * @param context
		 *            Context
		 * @param pageNum
		 *            Number of page
		 */
		public GetSearchResultsTask(String query, SortParam sortParam,
				AdvancedSearchData searchData, Context context, int pageNum) {
			super(context);

			this.query = query;
			requestPage = pageNum;
			this.sortParam = sortParam;
			this.searchData = searchData;
		}

		@Override
		public void preExecuteWork() {
			// Later pages show the adapter's loading row, while page 0 relies on the full-screen
			// progress view started by the receiver.
			if (requestPage != 0) {
				adapter.setIsLoadingData(true);
			}
		}

		@Override
		public SearchResult backgroundWork(Void... params) throws Exception {
			restService.getAdVideo();
			// Requests 20 results per page; searchType is dereferenced here, so the fragment
			// arguments must supply it.
			return restService.getSearchResult(query, searchData, searchType.name(),
					searchItemType != null ? searchItemType.getName() : null,
					sortParam, requestPage, 20);
		}

		@Override
		public void postExecuteWork(SearchResult result) {
			showProgress(false);
			emptyView.setVisibility(View.GONE);
			adapter.setIsLoadingData(false);

			boolean misspeled = false;
			SearchResultContainer resultCon = result.getResult();

			// With a misspelling, the header offers the suggested answer and its count, and
			// tapping the answer passes it to the activity. If either value is missing, the method
			// returns before touching the adapter, so that response adds no results.
			if (resultCon != null && resultCon.getMisspelling() != null) {
				final SearchMisspelling misspeling = resultCon
						.getMisspelling();
				misspeled = true;
				if (misspeling.getAnswer() == null
						|| misspeling.getCount() == null) {
					return;
				}

				resultCountText.setText(Html.fromHtml(MessageFormat.format(
						context.getString(R.string.missepling),
						misspeling.getAnswer(), misspeling.getCount())));

				ClickSpan.clickify(resultCountText, misspeling.getAnswer(),
						new ClickSpan.OnClickableTextListener() {
							@Override
							public void onClick() {
								misspeledQueryListener.onMisspeledQuery(misspeling.getAnswer());
							}
						});
			}

			if (resultCon != null) {
				// The total result count replaces the header text only when no suggestion was
				// shown.
				if (!misspeled) {
					resultCountText.setText(Html.fromHtml(MessageFormat.format(
							context.getString(R.string.search_result),
							resultCon.getContext().getTotalResults())));
				}

				if (resultCon.getResults() != null) {
					List<SearchResultItem> list = resultCon.getResults();
					// An empty or missing result list marks the end of data and detaches the
					// scroll listener; a later query broadcast resets the flag and reattaches the
					// listener.
					if (list.size() == 0) {
						allDataDownloaded = true;
						removeEndlessListenerFromListView();
					} else {
						adapter.addAll(list);
					}
				} else {
					// A missing result list is treated the same as an empty one.
					allDataDownloaded = true;
					removeEndlessListenerFromListView();
				}
			}
		}

		@Override
		public void onError(Exception exception) {
			super.onError(exception);
			// Hides the progress view whether or not the request was for the first page.
			showProgress(false);
			// A failed first page shows the empty view, which postExecuteWork hides on the next
			// successful response; a later page that fails leaves the listed results in view.
			if (requestPage == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getFailureMessageId() {
			// Zero message id together with no toast means this task asks for no failure toast.
			return 0;
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}
	}

	private void requestSearchResults(int pageNum, String query,
			SortParam sortParam, AdvancedSearchData searchData) {
		// Once all data has been downloaded, scroll events and repeated calls start no new task.
		if (!allDataDownloaded) {
			new GetSearchResultsTask(query, sortParam, searchData, appContext, pageNum).execute();
		}
	}

	// Misspeled listener
	public interface OnMisspeledQueryListener {
		void onMisspeledQuery(String query);
	}

	private OnMisspeledQueryListener misspeledQueryListener = null;

	private void setupMisspeledQueryListener() {
		// The hosting activity must implement OnMisspeledQueryListener, or this cast throws when
		// the activity is created.
		misspeledQueryListener = (OnMisspeledQueryListener) getActivity();
	}

	/**
	 * Advanced-search data from the latest query broadcast, forwarded with every page request for
	 * that query.
	 */
	private AdvancedSearchData searchData = null;

	private Context appContext = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Both fades take 300 ms.
			int shortAnimTime = 300;

			// Both views are made visible before fading so the fade can be seen; each end listener
			// then sets the final state, with GONE for whichever view faded out.
			progressView.setVisibility(View.VISIBLE);
			progressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			searchListView.setVisibility(View.VISIBLE);
			searchListView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							searchListView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			searchListView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
}
