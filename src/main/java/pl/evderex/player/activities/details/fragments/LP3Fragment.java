/*
 * Loads a list of songs from the REST service, shows it in a checkable adapter and submits the
 * checked songs as a vote. onCreateView builds the views and wires the buttons, and
 * onActivityCreated then starts GetLP3ListTask, which fills the adapter and stores listInfo. The
 * vote button runs VoteTask with the user id from SharedLoginData, listInfo.notowanieId and the
 * adapter's checked entries. A successful vote finishes the activity, and the cancel button acts
 * as a back press.
 */
package pl.evderex.player.activities.details.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import pl.evderex.player.R;
import pl.evderex.player.adapters.LP3Adapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.Lp3SongsList;
import pl.evderex.player.data.json.ResultStatus;
import pl.evderex.player.rest.RestServiceManager;

public class LP3Fragment extends Fragment {
	private Button voteButton = null;
	private Button cancelButton = null;
	private ListView lp3list = null;
	private LP3Adapter adapter = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Stays null until GetLP3ListTask succeeds; VoteTask reads notowanieId from it.
	 */
	private Lp3SongsList.ListInfo listInfo = null;
	
	private SharedLoginData loginData = null;
	
	private View progressView = null;
	private View contentView = null;
	private View emptyView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the progress, content and empty views and the adapter all
		// exist when results arrive.
		new GetLP3ListTask(getActivity()).secureExecute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_lp3, container, false);
		
		setupViews(view);
		
		voteButton = (Button) view.findViewById(R.id.voteBtn);
		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View target) {
				// Every click starts a new VoteTask; nothing blocks a second click while one is
				// running.
				new VoteTask(getActivity()).secureExecute();
			}
		});
		
		cancelButton = (Button) view.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View target) {
				getActivity().onBackPressed();
			}
		});
		
		return view;
	}
	
	private void setupViews(View view) {
		contentView = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);
		
		adapter = new LP3Adapter(getActivity());
		lp3list = (ListView) view.findViewById(R.id.categoriesListView);
		lp3list.setAdapter(adapter);
		lp3list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aView, View view, int pos, long id) {
				
			}
		});
		
		// Read here so that VoteTask can take the user id from it in the background.
		loginData = SharedLoginData.getInstance(getActivity().getApplicationContext());
	}
	
	class VoteTask extends SecureAsyncTask<Void, Void, ResultStatus> {
		public VoteTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public ResultStatus backgroundWork(Void... params) throws Exception {
			// Sends the stored user id, the list's notowanieId and the adapter's current selection
			// in a single request.
			return serviceManager.lp3Vote(loginData.getLp3UserId(), listInfo.notowanieId, adapter.getChecked());
		}

		@Override
		public void postExecuteWork(ResultStatus result) {
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
			
			// A null result shows nothing; a set error shows a failure toast and keeps the screen
			// open; otherwise a success toast is shown and the activity finishes.
			if (result != null) {
				if (result.error != null) {
					Toast.makeText(getActivity(), R.string.vote_failure, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.vote_success, Toast.LENGTH_SHORT).show();
					getActivity().finish();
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
	}
	
	class GetLP3ListTask extends SecureAsyncTask<Void, Void, Lp3SongsList> {
		public GetLP3ListTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public Lp3SongsList backgroundWork(Void... params) throws Exception {
			return serviceManager.getLP3Songs();
		}

		@Override
		public void postExecuteWork(Lp3SongsList result) {
			// A null list and an exception (onError) both end on the empty view, so the user sees
			// the same screen for either.
			if (result != null) {
				progressView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				
				// Songs are appended, so each run of this task adds to whatever the adapter
				// already holds.
				adapter.addAll(result.songs);
				
				listInfo = result.listInfo;
			} else {
				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(Exception exception) {
			super.onError(exception);
			
			progressView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean showFailureToast() {
			// With the base toast off, the empty view is the only sign that loading failed.
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
	}
}
