/*
 * Lists news messages for a service or category, loaded page by page from the REST service as the
 * user scrolls, or loads the recommended messages for this device in one request.
 * onActivityCreated reads serviceId, newsType and the flags from the arguments and starts either
 * GetRecomendedForUserData or the first GetNewsTask. In the fragment lifecycle onCreateView runs
 * before onActivityCreated, so the views the tasks touch already exist.
 * EndlessListOnScrollListener raises page and requests more until allDataDownloaded is set. When
 * downloadSurvey is set, the first result's typeInfo.objectId fetches one survey, which is passed
 * to the host activity through OnSurveyDownloadedListener.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import pl.mivelio.evderex.activities.main.ArticleActivity;
import pl.mivelio.evderex.adapters.NewsAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.CategoryMessages;
import pl.mivelio.evderex.data.json.Message;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.info.DeviceInfo;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class NewsFragment extends SherlockFragment {

	private ListView newsListView = null;
	private View progressView = null;
	private NewsAdapter adapter = null;
	private RestServiceManager restService = RestServiceManager.getInstance();
	/**
	 * One listener instance is kept so it can be attached in onCreateView and detached again once
	 * paging ends.
	 */
	private EndlessListOnScrollListener endlessScrollListener = new EndlessListOnScrollListener();
	private NewsType newsType = NewsType.kategoria;
	/**
	 * Zero-based. Page 0 is requested first, and each scroll-triggered request pre-increments it.
	 */
	private int page = 0;
	private int serviceId = -1;

	/**
	 * Stays -1 until a survey is requested. The first successful result sets it, which keeps later
	 * pages from fetching the survey again.
	 */
	private int surveyId = -1;

	/**
	 * Set once a later page comes back empty or null. requestNews then does nothing, so paging
	 * stops for good.
	 */
	private boolean allDataDownloaded = false;
	private boolean downloadSurvey = false;
	
	private View emptyView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSherlockActivity().getSupportActionBar().setDisplayUseLogoEnabled(false);
		
		// getArguments must be non-null. A missing "serviceId" reads as 0, and a missing
		// "newsType" leaves the field null.
		serviceId = getArguments().getInt("serviceId");
		newsType = (NewsType) getArguments().getSerializable("newsType");
		downloadSurvey = getArguments().getBoolean("downloadSurvey", false);
		boolean isFromRecommended = getArguments().getBoolean("downloadReco", false);

		// Recommended mode replaces the paged category request entirely, so requestNews is never
		// called here.
		if(isFromRecommended) {
			getSherlockActivity().getSupportActionBar().setTitle(R.string.polecane);
			(new GetRecomendedForUserData(getActivity())).execute();
		} else {	
			requestNews(page);
		}
		
		// analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		EasyTracker.getTracker().sendView("NewsPageView");
		// gamification
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), 
				GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "NewsPageView"));
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_layout_news,
				container, false);

		emptyView = fragmentView.findViewById(R.id.emptyView);
		
		newsListView = (ListView) fragmentView
				.findViewById(R.id.newsListView);
		progressView = fragmentView.findViewById(R.id.progressBar);

		adapter = new NewsAdapter(getActivity(), newsListView,
				R.layout.item_listview_progess);

		newsListView.setAdapter(adapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's items are Messages, so the cast matches what the tasks add through
				// addAll.
				Message data = (Message) adapter.getItem(position);
				startArticleActivity(data);

			}
		});

		addEndlessListenerToListView();

		return fragmentView;
	}

	private void addEndlessListenerToListView() {
		newsListView.setOnScrollListener(endlessScrollListener);
	}

	private void removeEndlessListenerFromListView() {
		newsListView.setOnScrollListener(null);
	}

	/**
	 * Only the allDataDownloaded flag is checked here. Whether a further page is due is left to
	 * the adapter's shouldRequestNextPage.
	 */
	private void requestNews(int page) {
		
		if(!allDataDownloaded) {
			(new GetNewsTask(getActivity(), page)).execute();
		}
	}

	private void startArticleActivity(Message data) {

		Bundle args = new Bundle();
		args.putInt("articleId", data.articleId);
		args.putInt("audioId", data.audioId);
		args.putString("articleHeader", data.title);
		args.putString("articleImgWide", data.widePictureUrl);
		args.putString("articleImge", data.pictureUrl);
		args.putString("videoUrl", data.videoUrl);
		args.putString("audioUrl", data.audioUrl);
		args.putString("articleUrl", data.articleUrl);
		Intent intent = new Intent(getActivity(), ArticleActivity.class);
		// replaceExtras drops any extras already on the intent and uses exactly the bundle built
		// above.
		intent.replaceExtras(args);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);		
	}

	class GetNewsTask extends SecureAsyncTask<Void, Void, CategoryMessages> {

		/**
		 * Kept per task so postExecuteWork can tell an empty first page (show the empty view) from
		 * an empty later page (stop paging).
		 */
		private int requestPage = 0;

		public GetNewsTask(Context context, int requestedPage) {
			super(context);
			this.requestPage = requestedPage;
		}

		@Override
		public void preExecuteWork() {
			// The adapter's loading flag is set before the request and cleared in postExecuteWork.
			adapter.setIsLoadingData(true);
		}

		@Override
		public CategoryMessages backgroundWork(Void... params) throws Exception {
			return restService.getMessagesForTypeItems(
					newsType, serviceId, requestPage);
		}

		@Override
		public void postExecuteWork(CategoryMessages result) {

			progressView.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
			adapter.setIsLoadingData(false);
				
			// Because of the size check, the inner messages.size() == 0 branch cannot run; an
			// empty later page ends paging in the last branch below. A null messages list would
			// throw here.
			if(result != null && result.messages.size() > 0) {
				final List<Message> messages = result.messages;
				if (messages.size() == 0) {
					allDataDownloaded = true;
					removeEndlessListenerFromListView();
				} else {
					adapter.addAll(messages);
				}
				
				// Example: page 0 returns typeInfo.objectId 42, so surveyId becomes 42 and
				// GetSurveyTask(42) runs. Page 1 then sees surveyId != -1 and skips it.
				if(downloadSurvey && (surveyId == -1)) {
					// typeInfo must be non-null in any result that carries messages when
					// downloadSurvey is on.
					surveyId = result.typeInfo.objectId;
					(new GetSurveyTask(getActivity(), surveyId)).execute();
				}
			} else if (requestPage == 0) {
				// Shown for an empty or null first page.
				emptyView.setVisibility(View.VISIBLE);
			} else {
				// An empty or null later page ends the paging; the earlier items stay listed.
				allDataDownloaded = true;
				removeEndlessListenerFromListView();
			}
			
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			progressView.setVisibility(View.GONE);
			// A later page that fails leaves the items already listed in view.
			if (requestPage == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean showFailureToast() {
			// Failure toasts are turned off for this task. On page 0 the empty view is shown
			// instead.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	};

	class GetSurveyTask extends SecureAsyncTask<Void, Void, Survey> {

		/**
		 * Shadows the fragment's surveyId with the id this task was created with.
		 */
		private int surveyId;
		
		public GetSurveyTask(Context context, int id) {
			super(context);
			surveyId = id;
		
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public Survey backgroundWork(Void... params) throws Exception {
			return restService.getSurvey(surveyId);
		}

		@Override
		public void postExecuteWork(Survey result) {

			// result must be non-null. A survey without Questions is not passed on.
			if(result.Questions != null) {
				// The host activity must implement OnSurveyDownloadedListener, or this cast
				// throws. getActivity is null once the fragment is detached, which the check below
				// covers.
				OnSurveyDownloadedListener listener = (OnSurveyDownloadedListener) getActivity();
				if(listener != null) {
					listener.onSurveyDownloaded(result);
				}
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
	};

	class GetRecomendedForUserData extends SecureAsyncTask<Void, Void, CategoryMessages> {

		public GetRecomendedForUserData(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			
			// recommended content is loaded in a single request, no paging
			removeEndlessListenerFromListView();
			
		}
		@Override
		public CategoryMessages backgroundWork(Void... params) throws Exception {
			// The recommendations are keyed by this device's unique id, read through the
			// activity's content resolver.
			return restService.getRecomendedData(DeviceInfo.getUniqueDeviceId(getActivity().getContentResolver()));
		}

		@Override
		public void postExecuteWork(CategoryMessages result) {
			
			progressView.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
			
			// Same handling as GetNewsTask, but nothing here removes a paging listener, because
			// preExecuteWork already did.
			if(result != null && result.messages.size() > 0) {
				final List<Message> messages = result.messages;
				if (messages.size() == 0) {
					allDataDownloaded = true;
				} else {
					adapter.addAll(messages);
				}
				
				if(downloadSurvey && (surveyId == -1)) {
					surveyId = result.typeInfo.objectId;
					(new GetSurveyTask(getActivity(), surveyId)).execute();
				}
			} else {
				// With a single request there is no later page, so any empty or null result shows
				// the empty view.
				emptyView.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void onError(Exception e) {
			super.onError(e);
			progressView.setVisibility(View.GONE);
			// Any failure shows the empty view, because there are no earlier items to keep on
			// screen.
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	};

	class EndlessListOnScrollListener implements AbsListView.OnScrollListener {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView userListView,
				int firstVisibleItemIndex, int visibleItemsCount,
				int totalItemsCount) {

			// The adapter decides from the visible window whether the end of the list is near.
			if (adapter.shouldRequestNextPage(firstVisibleItemIndex,
					visibleItemsCount, totalItemsCount)) {
				// Pre-increment, so the first scroll-triggered request asks for page 1 after the
				// initial page 0.
				requestNews(++page);
			}
		}
	}
	
	/**
	 * Implemented by the host activity to receive a downloaded survey.
	 */
	public interface OnSurveyDownloadedListener {
		
		abstract void onSurveyDownloaded(Survey survey);
	}
}
