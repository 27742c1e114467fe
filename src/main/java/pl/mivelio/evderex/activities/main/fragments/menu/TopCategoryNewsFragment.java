/*
 * Shows a paged, endlessly scrolling list of news messages for the first category returned by
 * getTopServiceCategories, with a header ViewPager that shows leading messages and moves to the
 * next one by itself. GetNewsTask fetches one page in the background. Its result reveals the
 * content, sets the action bar title, appends the messages to the list adapter and pushes at most
 * MAX_NEWS of them into the pager. Scrolling near the end requests the next page until an empty
 * page sets allDataDownloaded. switchNewsTask and PageListener share nextNewsPage and
 * newsSwitcherHandler to cycle the pager every NEWS_SWITCH_DELAY ms, and onDestroyView stops that
 * cycle.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Field;
import java.util.List;

import pl.mivelio.evderex.activities.main.ArticleActivity;
import pl.mivelio.evderex.adapters.NewsAdapter;
import pl.mivelio.evderex.adapters.NewsPagerAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.CategoryMessages;
import pl.mivelio.evderex.data.json.Message;
import pl.mivelio.evderex.data.json.ServiceCategories;
import pl.evderex.player.data.json.ServiceCategory;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.mivelio.evderex.utils.FixedSpeedScroller;
import pl.evderex.player.R;

public class TopCategoryNewsFragment extends SherlockFragment {

	/**
	 * 7000 ms, or seven seconds, between automatic pager moves, and also the wait after any
	 * selection before the next move.
	 */
	private static final int NEWS_SWITCH_DELAY = 7000;
	private static final int MIN_NEWS = 0;
	/**
	 * Pager slots run from MIN_NEWS to MAX_NEWS - 1, that is 0 to 4, and the cycle wraps from the
	 * last slot back to the first.
	 */
	private static final int MAX_NEWS = 5;
	/**
	 * Last list page requested; the scroll listener pre-increments it before each further request.
	 */
	private int page = 0;
	/**
	 * Pager index that switchNewsTask moves to next; it starts at 1, so the first automatic switch
	 * goes from slot 0 to slot 1.
	 */
	private int nextNewsPage = 1;
	private ListView newsListView = null;
	private NewsAdapter adapter = null;
	private RestServiceManager restService = RestServiceManager.getInstance();
	/**
	 * Set once a page comes back empty; from then on requestNews starts no task.
	 */
	private boolean allDataDownloaded = false;
	private EndlessListOnScrollListener endlessScrollListener = new EndlessListOnScrollListener();
	private ViewPager newsPager = null;
	private NewsPagerAdapter newsPagerAdapter = null;
	private Handler newsSwitcherHandler = new Handler();
	private PageListener pageSelectedLisener = new PageListener();
	private View content = null;
	private View progresView = null;
	private View emptyView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes; each new list view starts again from page 0
		// (see onCreateView).
		setRetainInstance(true);
	}

	class EndlessListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The adapter decides from the visible range and the total row count whether the end
			// is near enough to fetch more.
			if (adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) {
				// Pre-increment so page holds the number just requested; once allDataDownloaded is
				// true the request is dropped, but page still advances.
				requestNews(++page);
				
			}
		}

	}
	
	class PageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Wraps at the last slot: position 4 gives 0, while position 2 gives 3.
			if(position == MAX_NEWS -1){
				nextNewsPage = MIN_NEWS;
			}else{
				nextNewsPage = position + 1;
			}
			
			// Removing pending runs first restarts the delay, so after a manual swipe or an
			// automatic move the next move comes a full seven seconds later and queued runs do not
			// pile up.
			newsSwitcherHandler.removeCallbacks(switchNewsTask);
			newsSwitcherHandler.postDelayed(switchNewsTask, NEWS_SWITCH_DELAY);
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Only the first page is requested here; later pages come from the scroll listener.
		requestNews(page);
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		EasyTracker.getTracker().sendView("NewsPageView");
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
				   GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(),
		 				 "NewsPageView"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_layout_top_news,
				container, false);

		
		content = root.findViewById(R.id.content);
		progresView = root.findViewById(R.id.progressBar);
		emptyView = root.findViewById(R.id.emptyView);
				
		newsListView = (ListView)root.findViewById(R.id.newsListView);
		View listHeader = inflater.inflate(R.layout.item_top_news_header, newsListView, false);
		
		// The header is added as not selectable, so clicks reach the listener only for news rows,
		// whose adapter index is the list position minus one.
		newsListView.addHeaderView(listHeader, null, false);
		adapter = new NewsAdapter(getActivity(), newsListView, R.layout.item_listview_progess);
		// The fresh adapter is empty, so paging restarts at page 0 and end-of-data is cleared for
		// every new view, even though the fragment instance is retained.
		page = 0;
		allDataDownloaded = false;
		newsListView.setAdapter(adapter);

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// -1, because of header
				Message news = (Message) adapter.getItem(position - 1);
				startArticleActivity(news);
			}
		});

		addEndlessListenerToListView();
		
		newsPager = (ViewPager) listHeader.findViewById(R.id.newsPager);
	    newsPagerAdapter = new NewsPagerAdapter(getActivity());
	    
	    newsPager.setAdapter(newsPagerAdapter);
	    // An offscreen limit of five keeps up to five pages on each side of the current one built,
	    // so the cycled pages are not rebuilt on every switch.
	    newsPager.setOffscreenPageLimit(MAX_NEWS);
	
	    LinePageIndicator circleIndicator = (LinePageIndicator) listHeader.findViewById(R.id.circleIndicator);
	    circleIndicator.setViewPager(newsPager);
	    // ViewPagerIndicator's indicator takes over as the pager's page-change listener and
	    // forwards events, so PageListener is attached to the indicator rather than to the pager.
	    circleIndicator.setOnPageChangeListener(pageSelectedLisener);
	    float density = getResources().getDisplayMetrics().density;
	    circleIndicator.setSelectedColor(0xFFBD1400);
	    circleIndicator.setUnselectedColor(Color.WHITE);
	    circleIndicator.setStrokeWidth(2 * density);
	    circleIndicator.setLineWidth(17 * density);
	    
		customizeViewPagerScroller();
		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the self-reposting switch task so it never moves the pager of a destroyed view.
		newsSwitcherHandler.removeCallbacks(switchNewsTask);
	}
	
	private void addEndlessListenerToListView(){
		newsListView.setOnScrollListener(endlessScrollListener);
	}

	private void removeEndlessListenerFromListView(){
		newsListView.setOnScrollListener(null);
	}

	private void requestNews(int pageNum) {
		if (!allDataDownloaded) {
			new GetNewsTask(getActivity(), pageNum).execute();
		}
	}

	class GetNewsTask extends SecureAsyncTask<Void, Void, CategoryMessages> {

		private int requestPage;

		public GetNewsTask(Context ctx, int page) {
			super(ctx);
			this.requestPage = page;
		}

		@Override
		public void preExecuteWork() {
			adapter.setIsLoadingData(true);
		}

		@Override
		public CategoryMessages backgroundWork(Void... params)
				throws Exception {
			ServiceCategories topCategories = restService.getTopServiceCategories();
			// Only the first top category is used, and an empty category list makes get(0) throw.
			ServiceCategory topCategory = topCategories.getServiceCategories().get(0);
			return restService.getMessagesForTypeItems(NewsType.kategoria,
					topCategory.categoryId, requestPage);
		}

		@Override
		public void postExecuteWork(CategoryMessages result) {

			// A null result shows the empty view and returns before the adapter or the pager are
			// touched.
			if(result==null){
				progresView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
			progresView.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		
			adapter.setIsLoadingData(false);
			List<Message> messages = result.messages;
			
			customizeActionBar(result.typeInfo.category);
			
			if (messages.size() == 0) {
				// An empty page marks the end: the flag stops requestNews, and removing the scroll
				// listener stops further onScroll checks.
				allDataDownloaded = true;
				removeEndlessListenerFromListView();
			} else {
				adapter.addAll(messages);
				
				newsPager.setOffscreenPageLimit(MAX_NEWS);
				// subList takes at most the first MAX_NEWS messages of this page, so a page of 3
				// messages adds 3 and a page of 20 adds 5.
				newsPagerAdapter.addNews(messages.subList(0, Math.min(MAX_NEWS, messages.size())));
				newsSwitcherHandler.postDelayed(switchNewsTask, NEWS_SWITCH_DELAY);
			}
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
		
		@Override
		public void onError(Exception exception) {
			super.onError(exception);
			progresView.setVisibility(View.GONE);
			// A later page that fails leaves the news already listed in view.
			if (requestPage == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	Runnable switchNewsTask = new Runnable() {
		
		@Override
		public void run() {
			// The move is animated, so when customizeViewPagerScroller succeeded it runs through
			// FixedSpeedScroller with the quintic ease-out.
			newsPager.setCurrentItem(nextNewsPage, true);
			// Posts itself again, so the pager keeps cycling every NEWS_SWITCH_DELAY ms until the
			// callback is removed in onDestroyView.
			newsSwitcherHandler.postDelayed(this, NEWS_SWITCH_DELAY);
		}
	};


	private void startArticleActivity(Message news) {

		Bundle extras = new Bundle();
		extras.putInt("articleId", news.articleId);
		extras.putInt("audioId", news.audioId);
		extras.putString("articleHeader", news.title);
		extras.putString("articleImgWide", news.widePictureUrl);
		extras.putString("articleImge", news.pictureUrl);
		extras.putString("videoUrl", news.videoUrl);
		extras.putString("audioUrl", news.audioUrl);
		extras.putString("articleUrl", news.articleUrl);

		Intent articleActivity = new Intent(this.getActivity(),
				ArticleActivity.class);
		// The bundle replaces all extras of the intent at once.
		articleActivity.replaceExtras(extras);
		startActivity(articleActivity);
		// Applied right after startActivity, which is when Android requires
		// overridePendingTransition to be called for that transition.
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}
	
	private void customizeActionBar(String title) {
		// A null title, or a result arriving after the fragment has lost its activity, leaves the
		// current title unchanged.
		if (title != null) {
			SherlockFragmentActivity activity = getSherlockActivity();

			if (activity != null) {
				ActionBar actionBar = activity.getSupportActionBar();
				actionBar.setTitle(title);
			}
		}
	}
	
	private void customizeViewPagerScroller(){
		try {
	        // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller; if the
	        // field is absent or not accessible, the exceptions are swallowed and the pager keeps
	        // its default scroller.
	        Field mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        FixedSpeedScroller scroller = new FixedSpeedScroller(newsPager.getContext(),
	        		  new Interpolator() {
	                      @Override
	                      public float getInterpolation(float t) {
	                          // Quintic ease-out f(t) = (t-1)^5 + 1, so f(0) = 0, f(1) = 1 and
	                          // f(0.5) = 0.96875, which puts most of the motion early.
	                          t -= 1.0f;
	                          return t * t * t * t * t + 1.0f;
	                      }
	                  }
	        		);
	        mScroller.set(newsPager, scroller);
	    } catch (NoSuchFieldException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (IllegalAccessException e) {
	    }
	}
}
