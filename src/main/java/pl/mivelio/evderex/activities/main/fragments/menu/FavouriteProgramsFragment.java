/*
 * Shows the locally stored favourite programs, with removal through a long-press action mode and
 * no server sync. It reuses the favourites layout but hides its button bar. The list is filled
 * from the shared programs store on each resume, and a removal overwrites that store with the
 * adapter's contents. A receiver registered in onActivityCreated and unregistered in onDestroy
 * marks the playing item, and the screen view is reported to analytics and gamification.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import pl.mivelio.evderex.adapters.FavouritesAdapter;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.SharedFavouritesProgramsData;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class FavouriteProgramsFragment extends SherlockFragment {

    private ListView listView = null;
	private View emptyView = null;

	private SharedFavouritesProgramsData favouritesData = null;
    private FavouritesAdapter adapter = null;
	private SharedBackgroundAudioData playerStreamData = null;
	private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
	/**
	 * Must match the action onReceive checks and the one the audio service broadcasts.
	 */
	private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");

    @Override
	public void onResume() {
		super.onResume();

		// Read on every resume. When the store is null or empty, only the empty view is shown and
		// the adapter is left untouched.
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

		EasyTracker easyTracker = EasyTracker.getInstance();
		// The tracker is given the application context before getTracker is used to send the view.
		easyTracker.setContext(getActivity().getApplicationContext());
		EasyTracker.getTracker().sendView("PlaylistPageView");
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
				GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "PlaylistPageView"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_favourites, container, false);

		favouritesData = SharedFavouritesProgramsData.getInstance(getActivity().getApplicationContext());

		(view.findViewById(R.id.btns)).setVisibility(View.GONE);
		// The layout is shared with the content favourites screen, whose upload and download
		// buttons are hidden just above.
		emptyView = view.findViewById(R.id.emptyView);
		listView = (ListView) view.findViewById(R.id.listView);

		adapter = new FavouritesAdapter(getActivity());
		listView.setAdapter(adapter);
		// Long clicks are enabled explicitly so the listener below receives them.
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The action mode is bound to the pressed item. Returning true consumes the long
                // press so no normal click follows.
                getSherlockActivity().startActionMode(new FavouriteActionModes(adapter.getItem(pos)));
                return true;
            }
        });

		return view;
	}

	private void setupActionBar() {
		getSherlockActivity().getSupportActionBar().setTitle(R.string.ulubione_programy);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(musicStateReceiver);
	}

	class MusicStateActionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isPlaying extra counts as not playing. The item to mark is read from the
			// shared audio data.
			if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
				adapter.setStateForPlaylistItem(playerStreamData.getPlaylistItem(),
						intent.getBooleanExtra("isPlaying", false));
			}
		}
	}

	class FavouriteActionModes implements ActionMode.Callback {

		private PlaylistItem favouriteItem = null;
		
		public FavouriteActionModes(PlaylistItem favItem) {
			this.favouriteItem = favItem;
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
			// False means the menu needs no change after it is created.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.string.actionMode_remove:
				// The removal is local only: the adapter is updated first, then the store is
				// overwritten with the adapter's full contents so both hold the same items.
				adapter.removeItem(favouriteItem);
				favouritesData.replaceFavourites(adapter.getAll());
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
}
