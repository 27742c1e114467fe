/*
 * Shows the favourite programs stored on the device and lets the user remove them with a long
 * press; there is no server sync here. onCreateView reuses the favourites layout but hides its
 * button bar. onResume fills the adapter from SharedFavouritesProgramsData, or shows the empty
 * view when nothing is stored. A broadcast receiver, registered in onActivityCreated and removed
 * in onDestroy, updates whether the current track's row shows as playing. Removing an item writes
 * the adapter's remaining items back as the stored list.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.adapters.FavouritesAdapter;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesProgramsData;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.service.GamificationUtils;

public class FavouriteProgramsFragment extends Fragment {


    private ListView listView = null;
    private View emptyView = null;
    private SharedFavouritesProgramsData favouritesData = null;
    private FavouritesAdapter adapter = null;
    private SharedBackgroundAudioData playerStreamData = null;
    private MusicStateActionsReceiver musicStateReceiver = new MusicStateActionsReceiver();
    private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");

    @Override
    public void onResume() {
        super.onResume();
        // favouritesData is set in onCreateView, which runs before onResume. Each resume passes
        // the stored list to adapter.addAll again; a null or empty list shows the empty view
        // instead.
        List<PlaylistItem> items = favouritesData.getFavourites();
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.addAll(favouritesData.getFavourites());
        } else emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
        // playerStreamData is assigned before the receiver is registered, because onReceive reads
        // the current track from it. The screen is then reported to analytics and gamification as
        // PlaylistPageView.
        playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
        getActivity().registerReceiver(musicStateReceiver, stateFilter);
        ((EvdeRexApp) getActivity().getApplication()).analyticsScreenSend("PlaylistPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(),
                GamificationInfoBuilder.buildScreenStarted(
                        getActivity().getApplicationContext(), "PlaylistPageView"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_layout_favourites, container, false);
        favouritesData = SharedFavouritesProgramsData.getInstance(getActivity().getApplicationContext());
        // The shared layout's button container is hidden, because this screen has no upload or
        // download actions.
        contentView.findViewById(R.id.btns).setVisibility(View.GONE);
        emptyView = contentView.findViewById(R.id.emptyView);
        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new FavouritesAdapter(getActivity());
        listView.setAdapter(adapter);
        // Rows don't take focus and the list is long-clickable, so long presses go to the list's
        // item listener.
        listView.setItemsCanFocus(false);
        listView.setLongClickable(true);
        // A long press starts a contextual action mode for the pressed row's item; returning true
        // consumes the event.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                ((ActionBarActivity) getActivity()).startSupportActionMode(new FavouriteActionModes(adapter.getItem(pos)));
                return true;
            }
        });
        return contentView;
    }

    private void setupActionBar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.ulubione_programy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated, so the adapter stops receiving player
        // state once the fragment is destroyed.
        getActivity().unregisterReceiver(musicStateReceiver);
    }


    class MusicStateActionsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
                // Only the current track's row changes; it shows playing while the service prepares or plays.
                Object state = intent.getSerializableExtra("isPlaying");
                adapter.setStateForPlaylistItem(playerStreamData.getPlaylistItem(), state == MusicService.PlayerState.Playing || state == MusicService.PlayerState.Preparing);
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
            // The string resource id is also used as the menu item id, and onActionItemClicked
            // matches on it.
            MenuItem item = menu.add(Menu.NONE, R.string.actionMode_remove, Menu.NONE, R.string.actionMode_remove);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.string.actionMode_remove:
                    adapter.removeItem(favouriteItem);
                    // Storage is overwritten with what the adapter still holds, so the removal
                    // persists and onResume later reads the shorter list. Nothing is sent to a
                    // server.
                    favouritesData.replaceFavourites(adapter.getAll());
                    // The empty view is shown only when the last item is removed; onResume hides
                    // it again once stored items exist.
                    if (adapter.getAll().size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    break;
            }
            // The action mode is finished after any click, which closes the contextual bar.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

    }


}
