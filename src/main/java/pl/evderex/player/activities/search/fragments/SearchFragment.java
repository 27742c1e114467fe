/*
 * Runs searches that arrive as local broadcasts and shows their results page by page in a list,
 * with a header line for the result count or a spelling suggestion. The receiver stores the query,
 * sort and advanced-search data, resets paging and starts a background task for page 0. Later
 * pages are requested by the scroll listener as the user nears the end of the list, until an empty
 * or missing page marks the data as complete. Tapping a row plays audio, opens program details or
 * an article, or opens the result's URL in a browser, depending on the search type, the item-type
 * filter and the item itself. The hosting activity must implement OnMisspeledQueryListener to
 * receive tapped spelling suggestions.
 */
package pl.evderex.player.activities.search.fragments;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.activities.search.AdvancedSearch;
import pl.evderex.player.adapters.SearchAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.AdvancedSearchData;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SearchItemType;
import pl.evderex.player.data.SearchType;
import pl.evderex.player.data.SortParam;
import pl.evderex.player.data.json.SearchFile;
import pl.evderex.player.data.json.SearchMisspelling;
import pl.evderex.player.data.json.SearchResult;
import pl.evderex.player.data.json.SearchResultContainer;
import pl.evderex.player.data.json.SearchResultItem;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.ClickSpan;
import pl.evderex.player.utils.LolipopUtils;

public class SearchFragment extends Fragment {


	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	/**
	 * Action of the local broadcast that starts a new search; the other keys name its extras and
	 * the fragment arguments.
	 */
	public static final String SEARCH_QUERY_ACTION = "performSearch";
	public static final String SEARCH_QUERY = "searchQuery";
	public static final String SORT_TYPE    = "sortType";
	public static final String SEARCH_TYPE = "searchType";
	public static final String SEARCH_ITEM_TYPE = "searchItemType";
	/**
	 * Last query, sort and advanced-search data from the receiver, reused by the scroll listener
	 * for every further page.
	 */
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
	 * Set once a page comes back empty or without results, and cleared only by a new query; while
	 * set, requestSearchResults starts no task.
	 */
	private boolean allDataDownloaded = false;
	private View emptyView = null;
	/**
	 * Zero-based page of the current query; the receiver resets it to 0 and the scroll listener
	 * pre-increments it.
	 */
	private int page = 0;
	private TextView resultCountText = null;
	private OnMisspeledQueryListener misspeledQueryListener = null;
	private AdvancedSearchData searchData = null;
	private Context appContext = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_search,
				container, false);
		setupExtras();
		setupViews(view, inflater);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerQuerySubmitedReceiver();
		setupMisspeledQueryListener();
		appContext = getActivity().getApplicationContext();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so a broadcast is not delivered to a
		// destroyed fragment.
		unregisterQuerySubmitedReceiver();
	}
	private void setupViews(View view, LayoutInflater inflater) {

		emptyView = view.findViewById(R.id.emptyView);
		progressView = view.findViewById(R.id.progressBar);
		progressView.setVisibility(View.INVISIBLE);
		searchListView = (ListView) view.findViewById(R.id.newsListView);
		View header = inflater.inflate(R.layout.item_search_header,
				searchListView, false);
		// Passing false makes the header unselectable; it still takes list position 0, which the
		// click handler allows for.
		searchListView.addHeaderView(header, null, false);
		adapter = new SearchAdapter(getActivity(), searchListView,
				R.layout.item_listview_progess);

		
		// Results filtered to audio are listed without images.
		if (searchItemType == SearchItemType.Audio){
			adapter.setShowImage(false);
			adapter.notifyDataSetChanged();
		}
		searchListView.setAdapter(adapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Position 0 is the header, so row position 3 maps to adapter item 2.
				SearchResultItem item = (SearchResultItem) adapter
						.getItem(position - 1);
		
				if (searchItemType != null && searchItemType == SearchItemType.LudziePolskiegoRadia){
					// "Ludzie Polskiego Radia" results are not opened
				}
				else if (searchType == SearchType.Radio) {
					
					if (searchItemType != null && searchItemType == SearchItemType.Audio ) {
						// Audio is played by the music service; the playlist item takes its stream
						// path from the item's first file and its id from the document id parsed
						// as an integer.
						Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
						i.putExtra("playlistItem", new PlaylistItem(null, null,  item.getFiles().get(0).getM_Path(), null, item.getTitle(),
								Integer.parseInt(item.getDocId()),null, null, FavouriteType.Article, true));
						
						getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
					}
					
					else if (searchItemType != null && searchItemType == SearchItemType.InformacjeOAudycji) {

						Intent intent = new Intent(getActivity(),
								ProgramDetailsFragmentActivity.class);

						
						intent.putExtra("title", item.getTitle());			
						intent.putExtra("serviceId", Integer.parseInt(item.getDocId()));
						intent.putExtra("newsType", NewsType.audycja);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_left);
					}else if (item.getType() !=null && item.getType().equals("Audio")){
						Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
						i.putExtra("playlistItem", new PlaylistItem(null, null,  item.getFiles().get(0).getM_Path(), null, item.getTitle(),
								Integer.parseInt(item.getDocId()),null, null, FavouriteType.Article, true));
						
						getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));
					}
					else {
					
			
						
						// Article arguments: the loop copies the sound file path into audioUrl and
						// the MP4 video path into videoUrl, matching on the file type label; with
						// several matching files the last one wins.
						Bundle arguments = new Bundle();
						arguments.putInt("articleId",
								Integer.parseInt(item.getDocId()));
						if (item.getFiles() != null) {
							for (SearchFile file : item.getFiles()) {
								if (file != null) {
									if (file.getM_Type().equals(
											"Plik d\u017awi\u0119kowy")) {
										arguments.putString("audioUrl",
												file.getM_Path());
									} else if (file.getM_Type().equals(
											"MP4 wideo")) {
										arguments.putString("videoUrl",
												file.getM_Path());
									}
								}
							}
						}
						arguments.putString("articleUrl", item.getDocUrl());
						arguments.putString("articleHeader", item.getTitle());
						
					
						
						Intent intent = new Intent(getActivity(),
								ArticleActivity.class);
						// replaceExtras makes the bundle the whole extras set of the intent.
						intent.replaceExtras(arguments);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_left);
					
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

		// The list stays hidden until the first results arrive and showProgress(false) fades it
		// in.
		searchListView.setVisibility(View.GONE);
		addEndlessListenerToListView();
	}
	private void setupExtras() {
		searchType = (SearchType) getArguments().getSerializable(SEARCH_TYPE);
		searchItemType = (SearchItemType) getArguments().getSerializable(
				SEARCH_ITEM_TYPE);
	}
	private void registerQuerySubmitedReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(queryReceiver,
				new IntentFilter(SEARCH_QUERY_ACTION));
	}
	private void unregisterQuerySubmitedReceiver() {
		broadcastManager.unregisterReceiver(queryReceiver);
	}
	private void addEndlessListenerToListView() {
		searchListView.setOnScrollListener(endlessScrollListener);
	}
	private void removeEndlessListenerFromListView() {
		searchListView.setOnScrollListener(null);
	}
	/**
	 * Every page request goes through here, so once the last page has been seen no more tasks
	 * start until the receiver clears the flag.
	 */
	private void requestSearchResults(int pageNum, String query,SortParam sortParam, AdvancedSearchData searchData) {
		if (!allDataDownloaded) {
			
			new GetSearchResultsTask(query, sortParam, searchData, appContext,pageNum).secureExecute();
	
		}
	}
	class SearchQueryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a query leaves the current results in place, yet still
			// overwrites the stored sort and search data.
			query = intent.getStringExtra(SEARCH_QUERY);
			sortParam = (SortParam) intent.getSerializableExtra(SORT_TYPE);
			searchData = (AdvancedSearchData) intent.getSerializableExtra(AdvancedSearch.SEARCH_DATA);
			if (query != null) {
				allDataDownloaded = false;
				page = 0;
				// Reset order: drop old rows, reattach the scroll listener, which a finished
				// earlier query may have removed, request page 0, then show the progress view.
				adapter.clear();
				addEndlessListenerToListView();
				requestSearchResults(page, query, sortParam,searchData);
				showProgress(true);
			}
		}
	}
	/**
	 * Fetches one page of results in the background and merges it into the adapter; each task
	 * carries its own copy of the query, sort, search data and page, so a newer query does not
	 * change a request already running.
	 */
	class GetSearchResultsTask extends
			SecureAsyncTask<Void, Void, SearchResult> {
		private String query = null;
		private int requestPage = 0;
		private SortParam sortParam = null;
		private AdvancedSearchData searchData = null;
		public GetSearchResultsTask(String query, SortParam sortParam, AdvancedSearchData searchData,Context context, int pageNum) {
			super(context);
			this.query = query;
			requestPage = pageNum;
			this.sortParam = sortParam;
			this.searchData = searchData;

		}

		@Override
		public void preExecuteWork() {
			// Add loading view during search processing
			if (requestPage != 0) {
				adapter.setIsLoadingData(true);
			}
		}

		@Override
		public SearchResult backgroundWork(Void... params) throws Exception {
			restService.getAdVideo();
			// Pages hold 20 items; searchType must have been supplied in the arguments, since its
			// name is sent with every request.
			return restService.getSearchResult(query, searchData, searchType.name(), searchItemType != null ? searchItemType.getName() : null, sortParam, requestPage, 20);
		}

		@Override
		public void postExecuteWork(SearchResult result) {

			// Any reply hides the progress view, the empty view and the adapter's loading row
			// before the result is read.
			showProgress(false);
			emptyView.setVisibility(View.GONE);
			adapter.setIsLoadingData(false);
			SearchResultContainer resultCon = result.getResult();
			boolean misspeled = false;
			if (resultCon != null && resultCon.getMisspelling() != null) {
				final SearchMisspelling misspeling = resultCon
						.getMisspelling();
				misspeled = true;
				// A suggestion lacking its answer or count ends processing here, so the header
				// text and the list are left untouched.
				if (misspeling.getAnswer() == null
						|| misspeling.getCount() == null) {
					return;
				}
				resultCountText.setText(Html.fromHtml(MessageFormat
						.format(context
								.getString(R.string.missepling),
								misspeling.getAnswer(),
								misspeling.getCount())));
				// Makes the suggested word clickable; a tap hands it to the activity's listener to
				// search again.
				ClickSpan.clickify(resultCountText,
						misspeling.getAnswer(),
						new ClickSpan.OnClickableTextListener() {
							@Override
							public void onClick() {
								misspeledQueryListener
										.onMisspeledQuery(misspeling
												.getAnswer());
							}
						});
			}
			if (resultCon != null) {
				// misspeled is true when there are no standard query results so
				// do nothing
				if (misspeled == false) {
					// The header shows the total result count from the reply's context, formatted
					// into the search_result string.
					resultCountText
							.setText(Html.fromHtml(MessageFormat.format(context
									.getString(R.string.search_result),
									resultCon.getContext().getTotalResults())));
				}
				// An empty or missing page marks the end: the flag stops further requests and
				// removing the scroll listener stops further page checks.
				if (resultCon.getResults() != null) {
					List<SearchResultItem> list = resultCon.getResults();
					if (list.size() == 0) {
						allDataDownloaded = true;
						removeEndlessListenerFromListView();
					} else {
						adapter.addAll(list);
					}
				} else {
					allDataDownloaded = true;
					removeEndlessListenerFromListView();
				}
			}
		}

		@Override
		public void onError(Exception exception) {
			super.onError(exception);
			// The progress view is hidden on failure, just as it is after a reply.
			showProgress(false);
			// When the first page fails the empty view is shown instead of results; the failure
			// toast is switched off below. A later page that fails leaves the listed results in view.
			if (requestPage == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public int getFailureMessageId() {
			// No failure message is given, matching the disabled toast below.
			return 0;
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		
	}

	/**
	 * Only onScroll does work; the adapter decides from the visible window and the item count
	 * whether the next page is due.
	 */
	class EndlessListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The query check keeps scrolling from requesting anything before the first search
			// broadcast has arrived.
			if (adapter.shouldRequestNextPage(firstVisibleItem,
					visibleItemCount, totalItemCount) && query != null) {
				// The page counter is advanced before the request, so the first scroll-triggered
				// load asks for page 1 after the broadcast loaded page 0, with the sort the receiver
				// stored.
				requestSearchResults(++page, query, sortParam,searchData);
			}
		}
	}
	/**
	 * On API 13 and above the progress view and the list cross-fade over 300 ms; older versions
	 * just swap visibility.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = 300;
			// Fade show/hide view in list layout
			progressView.setVisibility(View.VISIBLE);
			// The view is made visible before its alpha animates so a fade-in can be seen; the end
			// listener then sets the final visibility, GONE when hiding.
			progressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
			// Fade show/hide list view
			searchListView.setVisibility(View.VISIBLE);
			// The list fades opposite to the progress view, to alpha 0 while loading and back to 1
			// after.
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
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			searchListView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	private void setupMisspeledQueryListener() {
		// The cast throws ClassCastException if the hosting activity does not implement
		// OnMisspeledQueryListener.
		misspeledQueryListener = (OnMisspeledQueryListener) getActivity();

	}

	/**
	 * Implemented by the host activity to rerun the search with the suggested spelling.
	 */
	public static interface OnMisspeledQueryListener {
		public void onMisspeledQuery(String query);
	}
}
