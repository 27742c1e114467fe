/*
 * Manages the user's favourite content. Favourites are shown from the shared local store, items
 * can be removed through a long-press action mode, and the list is synced with the server by the
 * download and upload buttons. Both buttons treat a user id of -1 as not logged in. In that case
 * they store the wanted action in resultAction and start LoginActivity, and onActivityResult runs
 * that action once a LOGGED result comes back. A receiver, registered in onActivityCreated and
 * unregistered in onDestroy, marks the item that is playing.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.activities.login.LoginActivity;
import pl.mivelio.evderex.adapters.FavouritesAdapter;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.data.LoginType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SharedFavouritesContentData;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class FavouriteContentFragment extends SherlockFragment {

	private Button uploadToServerBtn = null;
	private Button getFromServerBtn = null;

	private ListView listView = null;
	private View emptyView = null;

	private SharedFavouritesContentData favouritesData = null;
	private SharedLoginData loginData = null;
	private FavouritesAdapter adapter = null;
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private SharedBackgroundAudioData playerStreamData = null;
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	/**
	 * This action string must match the one onReceive checks and the one the audio service
	 * broadcasts.
	 */
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");

	/**
	 * Set just before the login screen is launched and read in onActivityResult. It stays null if
	 * login was never requested, and then a LOGGED result does nothing.
	 */
	private ResultAction resultAction = null;

    @Override
	public void onResume() {
		super.onResume();

		// The store is read on every resume. When it is null or empty, only the empty view is
		// shown and the adapter is left as it is.
		List<PlaylistItem> items = favouritesData.getFavourites();

		if (items != null && items.size() > 0) {
			emptyView.setVisibility(View.GONE);
			adapter.addAll(favouritesData.getFavourites());
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupActionBar();

        // Fetched before the receiver is registered because onReceive reads it.
        playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());

		// Paired with the unregister call in onDestroy, which must use the same activity.
		getActivity().registerReceiver(musicStateReceiver, stateFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_favourites, container, false);

		favouritesData = SharedFavouritesContentData.getInstance(getActivity()
				.getApplicationContext());
		loginData = SharedLoginData.getInstance(getActivity().getApplicationContext());

		emptyView = view.findViewById(R.id.emptyView);

		uploadToServerBtn = (Button) view.findViewById(R.id.uploadToServerBtn);
		getFromServerBtn = (Button) view.findViewById(R.id.getFromServerBtn);
		listView = (ListView) view.findViewById(R.id.listView);

		getFromServerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user id of -1 means nobody is logged in, so the download is deferred until the
				// login screen reports success.
				if (loginData.getUserId() == -1) {
					resultAction = ResultAction.Download;
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("loginType", LoginType.Favourites);
					// The login result comes back to this fragment's onActivityResult, which reads
					// resultAction to decide what to run.
					startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
					getActivity().overridePendingTransition(R.anim.activity_slide_left_enter,
							R.anim.scale_down);
				} else {
					new GetFavouritesTask(getActivity()).execute();
				}
			}
		});

		uploadToServerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginData.getUserId() == -1) {
					resultAction = ResultAction.Upload;
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("loginType", LoginType.Favourites);
					startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
					getActivity().overridePendingTransition(R.anim.activity_slide_left_enter,
							R.anim.scale_down);
				} else {
					// Uploads whatever the adapter holds at the moment of the click.
					new AddToFavouritesTask(getActivity(), adapter.getAll()).execute();
				}
			}
		});

		// Created after the button listeners are set, which is fine because they read the adapter
		// only when clicked.
		adapter = new FavouritesAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The action mode is bound to the item pressed. Returning true consumes the long
                // press so it does not also count as a normal click.
                getSherlockActivity().startActionMode(new FavouriteActionModes(adapter.getItem(pos)));

				return true;
			}
		});

		return view;
	}

	private void setupActionBar() {
		getSherlockActivity().getSupportActionBar().setTitle(R.string.ulubione_tresci);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(musicStateReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any child activity returning LOGGED
		// triggers the pending action.
		switch (resultCode) {
		case LoginActivity.LOGGED:
			if (resultAction != null) {
				switch (resultAction) {
				case Download:
					new GetFavouritesTask(getActivity()).execute();
					break;
				case Upload:
					new AddToFavouritesTask(getActivity(), adapter.getAll()).execute();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps every item of list1 in order, then appends each item of list2 that contains() does not
	 * find, so equality follows PlaylistItem.equals. For example, [A, B] and [B, C] give [A, B,
	 * C]. Duplicates already inside list1 are kept.
	 */
	private List<PlaylistItem> sum(List<PlaylistItem> list1, List<PlaylistItem> list2) {
		List<PlaylistItem> listSum = new ArrayList<PlaylistItem>();

		for (PlaylistItem item : list1) {
			listSum.add(item);
		}

		for (PlaylistItem item : list2) {
			if (!listSum.contains(item)) {
				listSum.add(item);
			}
		}

		return listSum;
	}

	class MusicStateActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isPlaying extra counts as not playing. The item to mark comes from the
			// shared audio data, not from the intent.
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
				adapter.setStateForPlaylistItem(playerStreamData.getPlaylistItem(),
						intent.getBooleanExtra("isPlaying", false));
			}
		}
	}
	
	class FavouriteActionModes implements ActionMode.Callback {

		private PlaylistItem favouriteItem = null;

		public FavouriteActionModes(PlaylistItem favItem) {
			favouriteItem = favItem;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The string resource id doubles as the menu item id, and onActionItemClicked matches
			// on that same id.
			menu.add(0, R.string.actionMode_remove, 0, R.string.actionMode_remove).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu needs no change after creation.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.string.actionMode_remove:
				// The adapter is updated first, and the store is then overwritten with the
				// adapter's contents so both agree. After that the server removal runs in the
				// background.
				adapter.removeItem(favouriteItem);
				favouritesData.replaceFavourites(adapter.getAll());

				new RemoveFromFavouritesTask(getActivity(), favouriteItem).execute();
				break;
			}

			// The mode is finished after any item click, whether or not the id matched.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}
	}

	class GetFavouritesTask extends SecureAsyncTask<Void, Void, List<PlaylistItem>> {

		public GetFavouritesTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public List<PlaylistItem> backgroundWork(Void... params) throws Exception {
			return serviceManager.getUserPlayList(loginData.getUserId());
		}

		@Override
		public void postExecuteWork(List<PlaylistItem> result) {
			// Local favourites are read when the result arrives, not when the task starts.
			List<PlaylistItem> usersFavs = favouritesData.getFavourites();

			if (result != null) {
				if (usersFavs != null) {
					// Local items come first, then server items not already present; the adapter
					// and the store both receive the merged list. A null result changes nothing.
					List<PlaylistItem> allFavs = sum(usersFavs, result);

					adapter.addAll(allFavs);
					favouritesData.replaceFavourites(allFavs);
				} else {
					adapter.addAll(result);
					favouritesData.replaceFavourites(result);
				}

				emptyView.setVisibility(View.GONE);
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

	class AddToFavouritesTask extends SecureAsyncTask<Void, Integer, String> {

		private ProgressDialog progressDialog = null;
		private List<PlaylistItem> favItems = null;

		public AddToFavouritesTask(Context context, List<PlaylistItem> items) {
			super(context);
			favItems = items;
		}

		@Override
		public void preExecuteWork() {
			progressDialog = new ProgressDialog(getActivity());
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with Back, cancels the task and allows
                    // its thread to be interrupted.
                    cancel(true);
                }
            });
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getString(R.string.progress_ulubione));
			// The bar's maximum is the number of items to upload.
			progressDialog.setMax(favItems.size());

			progressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		public String backgroundWork(Void... params) throws Exception {
			// If the server returns a playlist, each local item's id is first removed on the
			// server and then added again in the next loop.
			List<PlaylistItem> userItems = serviceManager.getUserPlayList(loginData.getUserId());

			if (userItems != null) {
				for (int i = 0; i < favItems.size(); i++) {
					serviceManager.removeFromFavourites(loginData.getUserId(), favItems.get(i).id);
				}
			}

			if (favItems != null && favItems.size() > 0) {
				for (int i = 0; i < favItems.size(); i++) {
					serviceManager.addToFavourites(loginData.getUserId(), favItems.get(i).id);
					// Reports the zero-based index of the item just added, so three items publish
					// 0, 1 and 2.
					publishProgress(i);
				}
			}

			return null;
		}

		@Override
		public void postExecuteWork(String result) {
			// The dialog closes once the task completes; the null result is ignored.
			progressDialog.dismiss();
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

	class RemoveFromFavouritesTask extends SecureAsyncTask<Void, Void, String> {

		/**
		 * Exactly one of favItems and item is set, depending on the constructor. backgroundWork
		 * checks favItems to choose between removing a list or a single item.
		 */
		private List<PlaylistItem> favItems = null;
		private PlaylistItem item = null;

		public RemoveFromFavouritesTask(Context context, List<PlaylistItem> items) {
			super(context);
			favItems = items;
		}

		public RemoveFromFavouritesTask(Context context, PlaylistItem item) {
			super(context);
			this.item = item;
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public String backgroundWork(Void... params) throws Exception {
			if (favItems == null) {
				// Single-item form, as used by the action mode: one removal call for the logged-in
				// user.
				serviceManager.removeFromFavourites(loginData.getUserId(), item.id);
			} else {
				for (int i = 0; i < favItems.size(); i++) {
					serviceManager.removeFromFavourites(loginData.getUserId(), favItems.get(i).id);
				}
			}

			return null;
		}

		@Override
		public void postExecuteWork(String result) {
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

	enum ResultAction {
		Download, Upload
	}

}
