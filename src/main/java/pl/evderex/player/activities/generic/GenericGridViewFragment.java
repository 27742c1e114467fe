/*
 * Base fragment that shows a grid of items loaded off the UI thread, with subclasses supplying the
 * title, the items and the click handling. onCreateView builds the grid, adapter, ad banner and a
 * visible progress bar. onActivityCreated then reads the startup flag, loads the fly-in animation
 * and starts GetGridViewDataTask. On a startup screen that task first checks the app version with
 * the server. A newer version opens BlockAppActivity and closes the host. Otherwise the grid is
 * filled and animated, and the empty view is shown when no items arrive or loading fails.
 */
package pl.evderex.player.activities.generic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.instructions.BlockAppActivity;
import pl.evderex.player.adapters.ImageWithTitleGridAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.IGridDataProvider;
import pl.evderex.player.data.json.VersionCheck;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.AdHelper;

public abstract class GenericGridViewFragment<T extends IGridDataProvider> extends Fragment {

	// UI elements
	protected ProgressBar progressBar = null;
	protected View emptyView = null;
	protected GridView gridView = null;
	protected ImageWithTitleGridAdapter<T> gridViewAdapter = null;
	
	private Animation flyIn = null;
	protected FrameLayout adContainer = null;
	
	private boolean isStartupScreen = false; //startup screen also sets its title and checks the app version
	public static final String STATUS_OK = "OK";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (this.getArguments() != null) {
			// A missing "isStartup" argument leaves the flag false, which skips both the custom
			// title and the version check.
			isStartupScreen = this.getArguments().getBoolean("isStartup", false);
		}
		
		// fly-in animation of grid view
		flyIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in);
		
		//set startup screen title as ActionBar title
		if (isStartupScreen) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.startup_screen_title));
		}
		
		
		// The task is started here, after flyIn and isStartupScreen are set and after onCreateView
		// has created the views that postExecuteWork and onError touch.
		GetGridViewDataTask task = new GetGridViewDataTask(getActivity());
		task.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_layout_gridview, container, false);
		
		setupViews(view);
		setTitle();
		
		return view;
	}
	
	private void setupViews(View view) {
		
		// The adapter starts empty and receives its elements only in postExecuteWork.
		gridViewAdapter = new ImageWithTitleGridAdapter<T>(getActivity());
		
		gridView = (GridView) view.findViewById(R.id.servicesGridView);
		gridView.setAdapter(gridViewAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGridItemClick(parent, view, position, id);
			}
		});
		
		adContainer = (FrameLayout) view.findViewById(R.id.adContainer);
		AdHelper.addStandardBanner(adContainer, getActivity());
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The progress bar stays visible until the task either delivers data or fails.
		progressBar.setVisibility(View.VISIBLE);
		emptyView = view.findViewById(R.id.emptyView);
	}
	
	protected abstract void setTitle();
	/**
	 * Runs on the background thread, so any exception it throws reaches onError instead of
	 * postExecuteWork.
	 */
	protected abstract List<T> getGridViewElements() throws Exception;
	protected abstract void onGridItemClick(AdapterView<?> parent, View view, int position, long id);
	
	/**
	 * Empty by default, and called only after a non-empty result has been put into the grid.
	 */
	public void getGridViewDataTaskpostExecuteWork() {};
	
	class GetGridViewDataTask extends SecureAsyncTask<Void, Void, List<T>> {
		
		public GetGridViewDataTask(Context context) {
			super(context);
		}

		@Override
		public List<T> backgroundWork(Void... params) throws Exception {
			
			// Only the startup screen pays for the network version check, and it runs before the
			// grid data is fetched.
			if (isStartupScreen) {
				//get version
				String currentVersion;
				PackageManager manager = context.getPackageManager();
				String newestVersion;
				
				currentVersion = manager.getPackageInfo(
						context.getPackageName(), 0).versionName;
				
				VersionCheck version = RestServiceManager.getInstance().checkVersion(currentVersion);
				newestVersion = version.getVersion();
				
				
				
				// Any reply other than STATUS_OK means the installed version is outdated, so the
				// exception stops the work before getGridViewElements runs.
				if (!newestVersion.equals(STATUS_OK))
					throw new NewVersionAvailableException();
			}
			
			return getGridViewElements();
		}

		@Override
		public void preExecuteWork() {

		}

		@Override
		public void postExecuteWork(List<T> result) {
			
			// A null list and an empty list are handled the same way, by hiding the progress bar
			// and showing the empty view.
			if (result != null && result.size() > 0) {
						
				progressBar.setVisibility(View.INVISIBLE);
				gridViewAdapter.setElements(result);
				
				// The animation is attached and started only when there is data to show.
				gridView.setAnimation(flyIn);
				flyIn.start();
				
				getGridViewDataTaskpostExecuteWork();		//additional work after post execution
			} else {
				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			
			
		}

		@Override
		public boolean showFailureToast() {
			// The toast is turned off because onError already gives feedback through the empty
			// view or the block screen.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
		
		@Override
		public void onError(Exception ex) {
			super.onError(ex);
				
			if (ex instanceof NewVersionAvailableException) {
				progressBar.setVisibility(View.GONE);
				// The fragment may be detached by the time the task ends, so the activity is
				// started only while a host activity exists.
				if (getActivity() != null) {
					startActivity(new Intent(getActivity(), BlockAppActivity.class));
					getActivity().finish();
				}
			} else {
				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	/**
	 * Carries no data, and serves only to tell the outdated-version case apart in onError.
	 */
	static class NewVersionAvailableException extends Exception {}
	
}
