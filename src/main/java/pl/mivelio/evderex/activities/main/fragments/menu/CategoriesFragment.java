/*
 * Shows the program categories fetched from the REST service and opens a category's detail screen
 * when one is tapped. The views and adapter are built in onCreateView, and the fetch starts later
 * in onActivityCreated, so the task's result handler can find the list, progress and empty views.
 * When loading ends, the task hides the progress view and shows either the filled list or the
 * empty view.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import pl.mivelio.evderex.activities.main.fragments.CategoryFragment;
import pl.mivelio.evderex.adapters.CategoryListAdaper;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.json.Categories;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class CategoriesFragment extends SherlockFragment {

	private ListView categoriesListView = null;
	private CategoryListAdaper adapter = null;
	/**
	 * Shared service instance; GetCategoriesTask calls it from backgroundWork.
	 */
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private View progressView = null;
	private View emptyView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Started here rather than in onCreate because postExecuteWork writes to views and the
		// adapter that only exist once onCreateView has run, and onCreateView runs before this
		// callback.
		new GetCategoriesTask(getActivity()).execute();

		// The same screen name goes to both analytics and gamification, so each time the activity
		// is created both record one visit.
		EasyTracker.getTracker().sendView("CategoriesPageView");
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "CategoriesPageView"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_categories, container, false);
		
		// Must run before the view is returned, because the task and the click listener read the
		// fields it assigns.
		setupViews(view);
		customizeActionBar();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupViews(View view) {
		adapter = new CategoryListAdaper(getActivity());
		categoriesListView = (ListView)view.findViewById( R.id.categoriesListView);
		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// The clicked position indexes the adapter directly, and that item's id is what
				// the next screen receives.
				performFragmentTransaction(adapter.getItem(pos).id);
			}
		});
		
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);
	}
	
	private void customizeActionBar() {
		getSherlockActivity().getSupportActionBar().setTitle(R.string.menuProgramsTitle);
	}

	/**
	 * The new fragment is added on top of this one rather than replacing it. The back stack entry
	 * lets Back pop it and show this list again. The receiver must read the id under the
	 * "categoryId" key.
	 */
	private void performFragmentTransaction(int categoryId) {
		FragmentTransaction fragmentTransaction = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		Fragment categoryFragment = new CategoryFragment();
		
		Bundle arguments = new Bundle();
		arguments.putInt("categoryId", categoryId);
		categoryFragment.setArguments(arguments);
		
		fragmentTransaction.add(R.id.fragmentHolder, categoryFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	class GetCategoriesTask extends SecureAsyncTask<Void, Void, Categories> {

		public GetCategoriesTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public Categories backgroundWork(Void... params) throws Exception {
			// Whatever the service returns, a Categories object or null, is handed to
			// postExecuteWork.
			return serviceManager.getCategories();
		}

		@Override
		public void postExecuteWork(Categories result) {
			if (result != null) {
				progressView.setVisibility(View.GONE);
				categoriesListView.setVisibility(View.VISIBLE);
				adapter.setItems(result.categories);
			} else {
				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(Exception exception) {
			super.onError(exception);
			// After the base handling, the empty view replaces the progress view so the screen
			// does not stay in its loading state.
			progressView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean showFailureToast() {
			// No failure toast is shown, so the message id below is 0.
			return false;
		}
		
		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
}
