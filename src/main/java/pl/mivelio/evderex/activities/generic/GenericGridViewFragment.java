/*
 * A grid screen base class that loads its items on a background task and shows a progress bar
 * until the load ends. On success the items fill the adapter with a fly-in animation; a null or
 * empty result or any error shows the empty view instead. When the "isStartup" argument is set,
 * the task first sends the installed version name to the REST service. Any status other than "OK"
 * opens the blocking screen and finishes the host activity. Views are built in onCreateView, which
 * runs before onActivityCreated starts the task, so the task's callbacks can touch them.
 */
package pl.mivelio.evderex.activities.generic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import pl.mivelio.evderex.activities.instructions.BlockAppActivity;
import pl.mivelio.evderex.adapters.ImageWithTitleGridAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.IGridDataProvider;
import pl.mivelio.evderex.data.json.VersionCheck;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public abstract class GenericGridViewFragment<T extends IGridDataProvider> extends SherlockFragment {
	/**
	 * The only version-check status that lets the startup screen continue loading.
	 */
	public static final String STATUS_OK = "OK";
	
	protected ProgressBar progressBar = null;
	protected View emptyView = null;
	protected GridView gridView = null;
	protected ImageWithTitleGridAdapter<T> gridViewAdapter = null;

	private Animation flyIn = null;
	private boolean isStartupScreen = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			// Stays false when the fragment has no arguments or the flag is absent.
			isStartupScreen = getArguments().getBoolean("isStartup", false);
		}

		flyIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fly_in);
		
		if (isStartupScreen) {
			getSherlockActivity().getSupportActionBar().setTitle("Start");
		}

		// Started here so that the views from onCreateView already exist when results arrive.
		new GetGridViewDataTask(getActivity()).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_gridview, container, false);
		setupViews(view);
		setTitle();
		return view;
	}

	private void setupViews(View view) {
		gridViewAdapter = new ImageWithTitleGridAdapter<T>(getActivity());
		gridView = (GridView) view.findViewById(R.id.servicesGridView);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onGridItemClick(parent, view, position, id);
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Stays visible until postExecuteWork or onError hides it.
		progressBar.setVisibility(View.VISIBLE);
		emptyView = view.findViewById(R.id.emptyView);
	}

	protected abstract void setTitle();

	protected abstract List<T> getGridViewElements() throws Exception;
	
	protected abstract void onGridItemClick(AdapterView<?> parent, View view, int position, long id);

	class GetGridViewDataTask extends SecureAsyncTask<Void, Void, List<T>> {
		public GetGridViewDataTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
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
			// A forced update leaves the app instead of showing the empty view.
			if (exception instanceof NewVersionAvailableException) {
				progressBar.setVisibility(View.GONE);
				// The fragment may already be detached when the task fails; with no activity the
				// navigation is skipped.
				if (GenericGridViewFragment.this.getActivity() != null) {
        			startActivity(new Intent(GenericGridViewFragment.this.getActivity(), BlockAppActivity.class));
        			GenericGridViewFragment.this.getActivity().finish();
				}
			} else {
				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public List<T> backgroundWork(Void... params) throws Exception {
			if (isStartupScreen) {
    			// Uses the versionName from the installed package.
    			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    			VersionCheck version = RestServiceManager.getInstance().checkVersion(versionName);
    
    			// Any response other than exactly "OK", for example "UPDATE", blocks the app.
    			if (!version.getVersion().equals(STATUS_OK)) {
    				// Handled in onError's new-version branch, so no grid data is loaded.
    				throw new NewVersionAvailableException();
    			}
			}

			return getGridViewElements();
		}

		@Override
		public void postExecuteWork(List<T> result) {
			// Null and empty lists are treated the same way and both show the empty view.
			if (result != null && result.size() > 0) {
				// INVISIBLE keeps the bar's layout space, unlike GONE in the failure paths.
				progressBar.setVisibility(View.INVISIBLE);
				gridViewAdapter.setElements(result);
				gridView.setAnimation(flyIn);
				flyIn.start();
			} else {
				progressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressWarnings("serial")
	static class NewVersionAvailableException extends Exception {
	}
}
