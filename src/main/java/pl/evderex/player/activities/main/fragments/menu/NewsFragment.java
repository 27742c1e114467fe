/*
 * Shows a scrolling list of news messages, loaded either as one recommended set for this device or
 * page by page for the news type and service id given in the fragment arguments. Loading runs in
 * SecureAsyncTask subclasses, whose post-execute steps update the shared adapter, the page counter
 * and the allDataDownloaded flag. When no more data arrives, the endless-scroll listener is
 * detached. Further pages are requested by the list's own scroll listener, or by onScrollChanged
 * when the fragment is embedded in a host ScrollView. On the first filled result with
 * downloadSurvey set, a survey is fetched and handed to the activity. Tapping a row opens
 * ArticleActivity.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.ProgramDetailsFragmentActivity;
import pl.evderex.player.activities.details.generic.DetailFragmentActivity;
import pl.evderex.player.activities.main.ArticleActivity;
import pl.evderex.player.adapters.NewsAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.CategoryMessages;
import pl.evderex.player.data.json.Message;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.info.DeviceInfo;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;
import pl.evderex.player.utils.AdHelper;
import pl.evderex.player.utils.ViewUtils;

public class NewsFragment extends Fragment implements DetailFragmentActivity.DetailsFragmentListener
{
    private ListView newsListView = null;
    private View progressView = null;
    private NewsAdapter adapter = null;
    private RestServiceManager restService = RestServiceManager.getInstance();
    /**
     * A single listener instance is kept so that the two helper methods can attach and detach the
     * same object.
     */
    private EndlessListOnScrollListener endlessScrollListener = new EndlessListOnScrollListener();
    /**
     * This default holds only until onActivityCreated, which overwrites it with the "newsType"
     * argument (null if that argument is absent).
     */
    private NewsType newsType = NewsType.kategoria;

    /**
     * Index of the last requested page. The first request uses 0, and every later request
     * pre-increments it, so the server sees 0, 1, 2 and so on.
     */
    private int page = 0;
    private int serviceId = -1;
    /**
     * Stays -1 until the first survey request, then holds that id, which keeps the survey from
     * being fetched more than once.
     */
    private int surveyId = -1;
    /**
     * Once true, requestNews starts no further tasks.
     */
    private boolean allDataDownloaded = false;
    private boolean downloadSurvey = false;
    private View emptyView = null;
    protected FrameLayout adContainer = null;
    /**
     * Taken from the INSIDE_A_SCROLLVIEW argument. When true, the list's own scroll listener never
     * pages, and the list height is recomputed after each append.
     */
    private boolean insideAScrollview = false;
    /**
     * Host page index reported through onPageChanged. It stays -1 until the first report, so
     * onScrollChanged does not page before then.
     */
    private int currentPage = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
		// Runs after onCreateView, so the adapter and views used by the tasks already exist.
		// getArguments() must be non-null here.
		super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);

        // getInt returns 0 when "serviceId" is missing.
        serviceId = getArguments().getInt("serviceId");
        newsType = (NewsType) getArguments().getSerializable("newsType");
        downloadSurvey = getArguments().getBoolean("downloadSurvey", false);
        boolean downloadRecomended = getArguments().getBoolean("downloadReco", false);

        // Recommended mode replaces the first page request with a single recommended fetch. That
        // task detaches the endless-scroll listener before it runs.
        if(downloadRecomended)
        {
            ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle (R.string.polecane);
            new GetRecomendedForUserData(getActivity()).secureExecute();
        }
        else
        {
            requestNews(page);
        }

        ((EvdeRexApp)getActivity().getApplication()).analyticsScreenSend("NewsPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "NewsPageView"));
    }

    /**
     * Host ScrollView callback, used only while the host shows page 0 and no page is loading. A
     * next page is requested when the hit rect of the list's last child intersects the scroll
     * view's visible window.
     */
    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt)
    {
        if(newsListView != null && currentPage == 0)
        {
            // GetNewsTask sets this flag in preExecuteWork and clears it in postExecuteWork, so
            // this check stops repeated requests while a page is in flight.
            if(adapter.isLoadingData() == false)
            {
                Rect bounds = new Rect();

                // getChildAt returns null when the list has no laid-out children, in which case
                // nothing is requested.
                if(newsListView.getChildAt(newsListView.getChildCount() - 1) != null)
                {
                    newsListView.getChildAt(newsListView.getChildCount() - 1).getHitRect(bounds);

                    // Visible window in scroll content coordinates. For example, scrollX 0,
                    // scrollY 300, width 480 and height 800 give the rect (0, 300, 480, 1100).
                    Rect scrollBounds = new Rect(who.getScrollX(), who.getScrollY(), who.getScrollX() + who.getWidth(), who.getScrollY() + who.getHeight());

                    if (Rect.intersects(scrollBounds, bounds))
                    {
                        requestNews(++page);
                    }
                }
            }
        }
    }

    @Override
    public void onPageChanged(int currentPage)
    {
        this.currentPage = currentPage;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.fragment_layout_news, container, false);
        emptyView = view.findViewById(R.id.emptyView);
		newsListView = (ListView) view.findViewById(R.id.newsListView);
        progressView = view.findViewById(R.id.progressBar);
        // The adapter is given the list and a progress row layout, and the fragment queries it for
        // loading state and paging decisions.
        adapter = new NewsAdapter(getActivity(), newsListView, R.layout.item_listview_progess);
        // getArguments() must be non-null here as well. The flag defaults to false, which means
        // the list pages itself.
        insideAScrollview = getArguments().getBoolean(INSIDE_A_SCROLLVIEW, false);

		newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Message news = adapter.getItem(position);
                startArticleActivity(news);
            }
        });

        addEndlessListenerToListView();

        adContainer = (FrameLayout)view.findViewById(R.id.adContainer);

        AdHelper.addStandardBanner(adContainer, getActivity());

        // The cast throws ClassCastException when the host activity is not a
        // DetailFragmentActivity.
        if(insideAScrollview)
        {
            //when inside a scrolview we get info from parent scrollview
            ((DetailFragmentActivity)getActivity()).setDetailsFragmentListener(this);
        }

		return view;
	}

    private void addEndlessListenerToListView()
    {
        newsListView.setOnScrollListener(endlessScrollListener);
    }

    private void removeEndlessListenerFromListView()
    {
        newsListView.setOnScrollListener(null);
    }
	
	/**
	 * The only guard here is allDataDownloaded. There is no in-flight check, and each call starts
	 * a new task for pageNum.
	 */
	private void requestNews(int pageNum)
    {
        if(allDataDownloaded == false)
        {
            new GetNewsTask(getActivity(), pageNum).secureExecute();
        }
	}

    /**
     * Argument key that a host sets to true when it embeds this fragment in a scrolling container.
     */
    public static final String INSIDE_A_SCROLLVIEW = "INSIDE_A_SCROLLVIEW";

    /**
     * Copies the message fields into extras under fixed keys; replaceExtras swaps in the whole
     * bundle. The receiving activity must read the keys spelled exactly as written here.
     */
    private void startArticleActivity(Message news)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("articleId", news.articleId);
        arguments.putInt("audioId", news.audioId);
        arguments.putString("articleHeader", news.title);
        arguments.putString("articleImgWide", news.widePictureUrl);
        arguments.putString("articleImge", news.pictureUrl);
        arguments.putString("videoUrl", news.videoUrl);
        arguments.putString("videoStreamUrl", news.videoStreamUrl);
        arguments.putString("audioStreamUrl", news.audioStreamUrl);
        arguments.putString("audioUrl", news.audioUrl);
        arguments.putString("articleUrl", news.articleUrl);

        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.replaceExtras(arguments);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Fetches recommended messages for this device in one request, with no paging.
     */
    class GetRecomendedForUserData extends SecureAsyncTask<Void, Void, CategoryMessages>
    {
        public GetRecomendedForUserData(Context context)
        {
            super(context);
        }

        @Override
        public void preExecuteWork()
        {
            removeEndlessListenerFromListView();
        }

        @Override
        public CategoryMessages backgroundWork(Void... params) throws Exception
        {
            // The request is keyed by the device's unique id read through the content resolver.
            return restService.getRecomendedData(DeviceInfo.getUniqueDeviceId(getActivity().getContentResolver()));
        }

        @Override
        public void postExecuteWork(CategoryMessages result)
        {
            progressView.setVisibility(View.GONE);
            newsListView.setVisibility(View.VISIBLE);

            // A null result, a null list or an empty list shows the empty view instead.
            if(result != null && result.messages != null && result.messages.size() > 0)
            {
                List<Message> messages =result.messages;
                if(messages.size() == 0)
                {
                    allDataDownloaded = true;
                }
                else
                {
                    adapter.addAll(messages);
                }

                // The survey is requested once, on the first filled result, using the object id
                // from result.typeInfo.
                if(downloadSurvey && surveyId == -1)
                {
                    surveyId = result.typeInfo.objectId;
                    new GetSurveyTask(getActivity(), surveyId).secureExecute();
                }
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the spinner and shows the empty view; the list's visibility is left unchanged.
         */
        @Override
        public void onError(Exception exception)
        {
            super.onError(exception);
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        /**
         * No toast is shown, so failures surface only through the empty view.
         */
        @Override
        public boolean showFailureToast()
        {
            return false;
        }

        @Override
        public int getFailureMessageId()
        {
            return 0;
        }
    }
	
	/**
	 * Loads one page of messages for the current newsType and serviceId.
	 */
	class GetNewsTask extends SecureAsyncTask<Void, Void, CategoryMessages>
    {
        /**
         * The page is captured at creation so that postExecuteWork branches on the page this task
         * asked for, not on the shared counter, which may have moved on.
         */
        private int requestPage;
		public GetNewsTask(Context context, int pageNum)
        {
			super(context);
            requestPage = pageNum;
		}

		@Override
		public void preExecuteWork()
        {
            if(adapter != null)
            {
                adapter.setIsLoadingData(true);
            }
		}

		@Override
		public CategoryMessages backgroundWork(Void... params) throws Exception
        {
            return restService.getMessagesForTypeItems(newsType, serviceId, requestPage);
		}

		@Override
		public void postExecuteWork(CategoryMessages result)
        {
            progressView.setVisibility(View.GONE);
            newsListView.setVisibility(View.VISIBLE);
            adapter.setIsLoadingData(false);

            // Outcomes: a filled list is appended; an empty or missing first page shows the empty
            // view and notifies a program-details host; an empty later page ends paging; a null
            // result is treated like an empty first page.
            if(result!= null)
            {
                if(result.messages != null && result.messages.size() > 0 )
                {
                    List<Message> messages =result.messages;
                    if(messages != null)
                    {
                        if(messages.size() == 0 )
                        {
                            FragmentActivity act = getActivity();
                            if(act instanceof ProgramDetailsFragmentActivity)
                            {
                                ((ProgramDetailsFragmentActivity)act).dontHaveAnyPrevious();
                            }

                            allDataDownloaded = true;
                            removeEndlessListenerFromListView();
                        }
                        else
                        {
                            adapter.addAll(messages);
                            if(insideAScrollview)
                            {
                                // Inside a ScrollView the list does not scroll itself, so its
                                // height is stretched to fit all rows after each append.
                                ViewUtils.setListViewHeightBasedOnChildren(newsListView);
                            }
                        }
                    }

                    // Same one-time survey guard as in the recommended task, applied on the first
                    // filled page.
                    if(downloadSurvey && surveyId == -1)
                    {
                        surveyId = result.typeInfo.objectId;
                        new GetSurveyTask(getActivity(), surveyId).secureExecute();
                    }
                }
                else if(requestPage == 0)
                {
                    // An empty or missing first page tells a program-details host that there is
                    // nothing earlier to show; an empty later page ends the paging.
                    FragmentActivity act = getActivity();
                    if(act instanceof ProgramDetailsFragmentActivity)
                    {
                        ((ProgramDetailsFragmentActivity)act).dontHaveAnyPrevious();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Stops paging for good. For example, pages 0 and 1 return rows and page 2
                    // returns none, after which no further requests are made.
                    allDataDownloaded = true;
                    removeEndlessListenerFromListView();
                }
            }
            else
            {
                // A null result counts as "nothing earlier" for a program-details host, whatever
                // page was requested.
                FragmentActivity act = getActivity();
                if(act instanceof ProgramDetailsFragmentActivity)
                {
                    ((ProgramDetailsFragmentActivity)act).dontHaveAnyPrevious();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
		}

        @Override
        public void onError(Exception exception)
        {
            super.onError(exception);
            progressView.setVisibility(View.GONE);
            // A later page that fails leaves the news already listed in view.
            if(requestPage == 0)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean showFailureToast()
        {
            return false;
        }

        @Override
        public int getFailureMessageId()
        {
            return 0;
        }
    }

    /**
     * The hosting activity implements this to receive a downloaded survey; GetSurveyTask casts
     * getActivity() to it.
     */
    public interface OnSurveyDownloadedListener
    {
        void onSurveyDownloaded(Survey survey);
    }

    class GetSurveyTask extends SecureAsyncTask<Void, Void, Survey>
    {
        private int surveyId;
        public GetSurveyTask(Context context, int id)
        {
            super(context);
            surveyId = id;
        }

        @Override
        public Survey backgroundWork(Void... params) throws Exception
        {
            return restService.getSurvey(surveyId);
        }

        @Override
        public void preExecuteWork()
        {

        }

        @Override
        public void postExecuteWork(Survey result)
        {
            // A survey is delivered only when it has a Questions list.
            if(result != null && result.Questions != null)
            {
                // The cast throws ClassCastException if the activity does not implement the
                // interface. The null check covers a fragment that is no longer attached.
                OnSurveyDownloadedListener listener = (OnSurveyDownloadedListener) getActivity();

                if(listener != null)
                {
                    listener.onSurveyDownloaded(result);
                }
            }
        }

        @Override
        public boolean showFailureToast()
        {
            return false;
        }

        @Override
        public int getFailureMessageId()
        {
            return 0;
        }
    }

    class EndlessListOnScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // nothing to do here
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // When embedded in a ScrollView the list shows every row at once, so paging comes from
            // onScrollChanged instead.
            if(insideAScrollview == false)
            {
                // The adapter decides from the visible range whether the end is near. The page
                // counter is pre-incremented before the request.
                if (adapter.shouldRequestNextPage(firstVisibleItem, visibleItemCount ,totalItemCount))
                {
                    requestNews(++page);
                }
            }
        }
    }
}
