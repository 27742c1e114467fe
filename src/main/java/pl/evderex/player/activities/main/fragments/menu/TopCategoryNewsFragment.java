/*
 * Shows the news of the first top service category as a paged list whose header holds a ViewPager
 * carousel that rotates on its own. onActivityCreated starts a GetNewsTask for page 0. Each
 * non-empty result is appended to the list adapter, its first messages (up to five) are passed to
 * the pager adapter, and switchNewsTask is scheduled. Scrolling asks the adapter whether to load
 * more and requests the next page, until an empty page stops further loads. PageListener and
 * switchNewsTask share nextNewsPage and newsSwitcherHandler, so the carousel advances one page
 * every NEWS_SWITCH_DELAY milliseconds after the last change.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Field;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.adapters.NewsAdapter;
import pl.evderex.player.adapters.NewsPagerAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.CategoryMessages;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.data.json.ServiceCategories;
import pl.evderex.player.data.json.ServiceCategory;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.FixedSpeedScroller;

public class TopCategoryNewsFragment extends Fragment {

    /**
     * Rotation interval in milliseconds, used both for the first switch after a load and for each
     * switch that follows.
     */
    private static final int NEWS_SWITCH_DELAY = 7000;

    /**
     * Bounds of the subList handed to the pager; MAX_NEWS is exclusive, so a page of 12 messages
     * gives messages 0 to 4 and a page of 3 gives messages 0 to 2.
     */
    private static final int MIN_NEWS = 0;
    private static final int MAX_NEWS = 5;
    /**
     * Index of the page last requested; onScroll pre-increments it, so the first load triggered by
     * scrolling asks for page 1.
     */
    private int page = 0;
    /**
     * Page the next automatic switch moves to; it starts at 1 so that the first switch goes from
     * page 0 to page 1.
     */
    private int nextNewsPage = 1;
    private ListView newsListView = null;
    private NewsAdapter adapter = null;
    private RestServiceManager restService = RestServiceManager.getInstance();
    /**
     * Set once an empty page arrives; only onCreateView clears it.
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
    
    protected FrameLayout adContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes; each new list view starts again from page 0
        // (see onCreateView).
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
        // Runs after onCreateView has reset page to 0, so a recreated view loads again from the
        // first page.
        requestNews(page);

        ((EvdeRexApp) getActivity().getApplication()).analyticsScreenSend("NewsPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
                GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "NewsPageView"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_top_news, container, false);
        content = view.findViewById(R.id.content);
        progresView = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyView);
        
        adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
        AdHelper.addStandardBanner(adContainer, getActivity());
        
        newsListView = (ListView) view.findViewById(R.id.newsListView);
        View header = inflater.inflate(R.layout.item_top_news_header, newsListView, false);
        // The header is added before setAdapter, as older ListView versions require; marking it
        // not selectable keeps taps on it from being handled as a list item.
        newsListView.addHeaderView(header, null, false);
        // GetNewsTask switches this adapter into and out of its loading state around each request.
        adapter = new NewsAdapter(getActivity(), newsListView, R.layout.item_listview_progess);
        page = 0;
        allDataDownloaded = false;
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position - 1 skips the list header
                Message news = adapter.getItem(position - 1);
                startArticleActivity(news);
            }
        });

        addEndlessListenerToListView();

        newsPager = (ViewPager) header.findViewById(R.id.newsPager);
        newsPagerAdapter = new NewsPagerAdapter(getActivity());
        newsPager.setAdapter(newsPagerAdapter);
        // Keeps the carousel pages alive on both sides, so rotating through them does not rebuild
        // their views.
        newsPager.setOffscreenPageLimit(5);
        LinePageIndicator circleIndicator = (LinePageIndicator) header.findViewById(R.id.circleIndicator);
        circleIndicator.setViewPager(newsPager);
        // The listener goes on the indicator, which registers itself on the pager in setViewPager
        // and passes page changes on.
        circleIndicator.setOnPageChangeListener(pageSelectedLisener);

        // Sizes are given in dp and scaled to pixels; at density 2.0 the stroke is 4 px and each
        // line is 34 px.
        float density = getResources().getDisplayMetrics().density;
        int selectedColor = (0xffbd1400);
        circleIndicator.setSelectedColor(selectedColor);
        int unselectedColor = (0xffffffff);
        circleIndicator.setUnselectedColor(unselectedColor);
        circleIndicator.setStrokeWidth(2 * density);
        circleIndicator.setLineWidth(17 * density);

        // Must run after newsPager is assigned, because it swaps that pager's scroller.
        customizeViewPagerScroller();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header rotation goes with the view; a new view starts it again once its news load.
        newsSwitcherHandler.removeCallbacks(switchNewsTask);
    }

    private void addEndlessListenerToListView() {
        newsListView.setOnScrollListener(endlessScrollListener);
    }

    private void removeEndlessListenerFromListView() {
        newsListView.setOnScrollListener(null);
    }

    /**
     * Once an empty page has been seen this does nothing; otherwise it starts one background load
     * for pageNum.
     */
    private void requestNews(int pageNum) {
        if (!allDataDownloaded) {
            new GetNewsTask(getActivity(), pageNum).secureExecute();
        }
    }

    /**
     * Copies the message's fields into extras under fixed keys; replaceExtras makes this bundle
     * the intent's only extras.
     */
    private void startArticleActivity(Message news) {
        Bundle arguments = new Bundle();
        arguments.putInt("articleId", news.articleId);
        arguments.putInt("audioId", news.audioId);
        arguments.putString("articleHeader", news.title);
        arguments.putString("articleImgWide", news.widePictureUrl);
        arguments.putString("articleImge", news.pictureUrl);
        arguments.putString("videoUrl", news.videoUrl);
        arguments.putString("audioUrl", news.audioUrl);
        arguments.putString("articleUrl", news.articleUrl);
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.replaceExtras(arguments);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * A null title leaves the action bar untouched, and a detached fragment (null activity) skips
     * the update.
     */
    private void customizeActionBar(String title) {
        if (title != null) {
            ActionBarActivity ac = (ActionBarActivity) getActivity();
            if (ac != null) {
                ActionBar bar = ac.getSupportActionBar();
                bar.setTitle(title);
            }
        }
    }
    
    // Replaces the ViewPager's private scroller via reflection to change the swipe animation
    private void customizeViewPagerScroller() {
        // If the field cannot be found or set, the exception is swallowed and the pager keeps its
        // default scroller.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new Interpolator() {

                @Override
                public float getInterpolation(float t) {
                    // Quintic ease-out f(t) = (t-1)^5 + 1, with f(0) = 0 and f(1) = 1; t = 0.5
                    // gives 0.96875, so most of the movement happens early.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };
            FixedSpeedScroller scroller = new FixedSpeedScroller(newsPager.getContext(), sInterpolator);
            mScroller.set(newsPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Loads one page of messages off the main thread. preExecuteWork marks the adapter as loading,
     * backgroundWork fetches, and postExecuteWork or onError updates the views.
     */
    class GetNewsTask extends SecureAsyncTask<Void, Void, CategoryMessages> {

        private int requestPage;

        public GetNewsTask(Context context, int pageNum) {
            super(context);
            requestPage = pageNum;
        }

        @Override
        public void preExecuteWork() {
            adapter.setIsLoadingData(true);
        }

        @Override
        public CategoryMessages backgroundWork(Void... params) throws Exception {
            ServiceCategories topCategories = restService.getTopServiceCategories();
            // Always uses the first of the top categories; an empty category list makes get(0)
            // throw.
            ServiceCategory topCategory = topCategories.getServiceCategories().get(0);
            return restService
                    .getMessagesForTypeItems(NewsType.kategoria, topCategory.categoryId, requestPage);
        }

        @Override
        public void postExecuteWork(CategoryMessages result) {
            // A null result hides the spinner and shows the empty view.
            if (result != null) {
                progresView.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                adapter.setIsLoadingData(false);
                List<Message> messages = result.messages;
                // The action bar title comes from the category name in the response.
                customizeActionBar(result.typeInfo.category);
                // An empty or missing message list marks the end of the data: requestNews does nothing
                // from then on and scrolling stops triggering loads.
                if (messages == null || messages.size() == 0) {
                    allDataDownloaded = true;
                    removeEndlessListenerFromListView();
                } else {
                    adapter.addAll(messages);
                    newsPager.setOffscreenPageLimit(5);
                    // Math.min keeps the subList inside short pages; a page of 2 messages gives
                    // the pager messages 0 and 1.
                    newsPagerAdapter.addNews(messages.subList(MIN_NEWS, Math.min(MAX_NEWS, messages.size())));
                    // The rotation starts only after the pager has news to show.
                    newsSwitcherHandler.postDelayed(switchNewsTask, NEWS_SWITCH_DELAY);
                }
            } else {
                progresView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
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
            // The base handling runs first, then the spinner is hidden.
            super.onError(exception);
            progresView.setVisibility(View.GONE);
            // A later page that fails leaves the news already listed in view.
            if (requestPage == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    class EndlessListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The adapter decides from the scroll position whether the end is near; page is
            // advanced before the request is made.
            if (adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount, totalItemCount)) {
                requestNews(++page);
            }
        }
    }

    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Index 4 is the last of the MAX_NEWS carousel pages, so the rotation wraps back to 0
            // after it; selecting page 2 makes the next target 3.
            if (position == 4) {
                nextNewsPage = 0;
            } else {
                nextNewsPage = position + 1;
            }
            // Removing and reposting restarts the timer, so a manual swipe gets a full delay
            // before the next automatic switch.
            newsSwitcherHandler.removeCallbacks(switchNewsTask);
            newsSwitcherHandler.postDelayed(switchNewsTask, NEWS_SWITCH_DELAY);
        }
    }

    /**
     * Shared by the pager listener and onDestroyView, which remove it from newsSwitcherHandler by
     * identity.
     */
    Runnable switchNewsTask = new Runnable() {

        @Override
        public void run() {
            // Changing the page fires PageListener.onPageSelected, which sets nextNewsPage for the
            // following run.
            newsPager.setCurrentItem(nextNewsPage, true);
            newsSwitcherHandler.postDelayed(this, NEWS_SWITCH_DELAY);
        }
    };
}
