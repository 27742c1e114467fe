/*
 * Shows the LP3 song list and sends a vote for the songs checked in the adapter. GetLP3ListTask
 * loads the list when the activity is created. On success it fills the adapter and keeps listInfo,
 * whose notowanieId the vote needs; a null result or an error shows the empty view instead. The
 * vote button runs VoteTask with the stored user id, that list id and the adapter's checked songs.
 * Cancel behaves like a back press.
 */
package pl.mivelio.evderex.activities.details.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import pl.mivelio.evderex.adapters.LP3Adapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.mivelio.evderex.data.json.Lp3SongsList;
import pl.mivelio.evderex.data.json.ResultStatus;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class LP3Fragment extends SherlockFragment {
	
	private Button voteButton = null;
	private Button cancelButton = null;
	private ListView lp3list = null;
	private LP3Adapter adapter = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	/**
	 * Null until GetLP3ListTask succeeds. VoteTask reads its notowanieId.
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
		new GetLP3ListTask(getActivity()).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_lp3, container, false);
		// Runs before the buttons are bound, so the adapter and loginData exist before any click
		// can start VoteTask.
		setupViews(view);
		voteButton = (Button)view.findViewById(R.id.voteBtn);
		voteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new VoteTask(getActivity()).execute();
			}
		});
		
		cancelButton = (Button)view.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return view;
	}
	
	private void setupViews(View view){
		contentView = view.findViewById(R.id.content);
		progressView = view.findViewById(R.id.progressBar);
		emptyView = view.findViewById(R.id.emptyView);
		adapter = new LP3Adapter(getActivity());
		lp3list = (ListView)view.findViewById(R.id.categoriesListView);
		lp3list.setAdapter(adapter);
		lp3list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	
			}
					
		});
		
		// Supplies the LP3 user id that VoteTask sends with each vote.
		loginData = SharedLoginData.getInstance(getActivity().getApplicationContext());
	}
	
	class VoteTask extends SecureAsyncTask<Void, Void, ResultStatus>{
		
		public VoteTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			// The spinner shown here is hidden again at the start of postExecuteWork, whatever the
			// result.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public ResultStatus backgroundWork(Void... params) throws Exception {
			return serviceManager.lp3Vote(loginData.getLp3UserId(), listInfo.notowanieId, adapter.getChecked());
		}

		@Override
		public void postExecuteWork(ResultStatus result) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			// A null result hides the spinner and does nothing else: no toast, and the screen
			// stays open.
			if(result != null){
				// A non-null error means a failure toast and the user stays on the list to retry.
				// Otherwise a success toast is shown and the activity is closed.
				if(result.error != null){
					Toast.makeText(getActivity(), R.string.vote_failure, Toast.LENGTH_SHORT).show();
				}
				else{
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
	
	class GetLP3ListTask extends SecureAsyncTask<Void, Void, Lp3SongsList>{
		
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
			if(result != null){
				progressView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				// Songs are appended, so the adapter holds everything added since the fragment was
				// created.
				adapter.addAll(result.songs);
				listInfo = result.listInfo;
			}
			else{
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
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}
		
	}

}
