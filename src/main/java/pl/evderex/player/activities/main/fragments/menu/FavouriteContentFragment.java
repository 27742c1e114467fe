/*
 * Keeps the user's favourite content on the device and syncs it with the server. onCreateView
 * loads the shared favourites and login data, then wires the download and upload buttons and a
 * long-press remove action. onResume fills the adapter from the stored favourites. When no user is
 * logged in, both buttons save the wanted ResultAction and open LoginActivity, and
 * onActivityResult runs the matching task once login reports LOGGED. A broadcast receiver,
 * registered from onActivityCreated until onDestroy, marks whether the background player's current
 * track is playing.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.adapters.FavouritesAdapter;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.SharedFavouritesContentData;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.rest.RestServiceManager;

public class FavouriteContentFragment extends Fragment {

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
     * Only broadcasts with this action reach musicStateReceiver, and onReceive checks the same
     * string again.
     */
    private IntentFilter stateFilter = new IntentFilter("BackgroundAudioService.IS_PLAYING");
    /**
     * Records which sync the user asked for before being sent to log in. It stays null until a
     * button is pressed with no user, and it is not cleared after the task runs.
     */
    private ResultAction resultAction = null;

    @Override
    public void onResume() {
        super.onResume();
        // favouritesData and emptyView are assigned in onCreateView, which runs before onResume.
        // The stored list is read on every resume and passed to adapter.addAll; a null or empty
        // list shows the empty view instead.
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
        // playerStreamData is set before the receiver is registered, because onReceive reads the
        // current track from it.
        playerStreamData = SharedBackgroundAudioData.getInstance(getActivity().getApplicationContext());
        getActivity().registerReceiver(musicStateReceiver, stateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_layout_favourites, container, false);
        favouritesData = SharedFavouritesContentData.getInstance(getActivity().getApplicationContext());
        loginData = SharedLoginData.getInstance(getActivity().getApplicationContext());
        emptyView = contentView.findViewById(R.id.emptyView);
        uploadToServerBtn = (Button) contentView.findViewById(R.id.uploadToServerBtn);
        getFromServerBtn = (Button) contentView.findViewById(R.id.getFromServerBtn);
        listView = (ListView) contentView.findViewById(R.id.listView);
        getFromServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of -1 means no one is logged in. Download is saved so that
                // onActivityResult starts GetFavouritesTask after a successful login.
                if (loginData.getUserId() == -1) {
                    resultAction = ResultAction.Download;
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("loginType", LoginType.Favourites);
                    startActivityForResult(i, LoginActivity.REQUEST_LOGIN);
                    getActivity().overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.scale_down);
                } else new GetFavouritesTask(getActivity()).secureExecute();
            }
        });
        uploadToServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginData.getUserId() == -1) {
                    resultAction = ResultAction.Upload;
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("loginType", LoginType.Favourites);
                    startActivityForResult(i, LoginActivity.REQUEST_LOGIN);
                    getActivity().overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.scale_down);
                } else new AddToFavouritesTask(getActivity(), adapter.getAll()).secureExecute();
            }
        });
        // The adapter is created after the button listeners are set, but those listeners read the
        // field only when clicked, and by then it is assigned.
        adapter = new FavouritesAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press opens a contextual action mode bound to the pressed row's item;
            // returning true consumes the press.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                ((ActionBarActivity) getActivity()).startSupportActionMode(new FavouriteActionModes(adapter.getItem(pos)));
                return true;
            }
        });
        return contentView;
    }

    private void setupActionBar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.ulubione_tresci);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onActivityCreated, so broadcasts stop reaching the
        // adapter once the fragment is destroyed.
        getActivity().unregisterReceiver(musicStateReceiver);
    }

    class GetFavouritesTask extends SecureAsyncTask<Void, Void, List<PlaylistItem>> {

        public GetFavouritesTask(Context context) {
            super(context);
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public void preExecuteWork() {

        }

        @Override
        public List<PlaylistItem> backgroundWork(Void... params) {
            // Any exception from the service call is swallowed and leaves list null, which
            // postExecuteWork turns into the internet error toast.
            List<PlaylistItem> list = null;
            try {
                list = serviceManager.getUserPlayList(loginData.getUserId());
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        public void postExecuteWork(List<PlaylistItem> result) {
            if (result == null) {
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            } else {
                // Server items are merged after the stored ones, so items kept only on the device
                // stay and only new server items are appended.
                List<PlaylistItem> usersFavs = favouritesData.getFavourites();
                // With no stored favourites, the server list is used unchanged.
                if (usersFavs != null)
                    result = sum(usersFavs, result);
                adapter.addAll(result);
                // The merged list is also written back as the stored favourites, so the next
                // onResume reads the same items.
                favouritesData.replaceFavourites(result);
                // The empty view is only ever hidden here, never shown, so an empty merge leaves
                // it as it was.
                if (adapter.getCount() != 0)
                    emptyView.setVisibility(View.GONE);
            }
        }
    }

    class AddToFavouritesTask extends SecureAsyncTask<Void, Integer, Boolean> {

        private ProgressDialog progressDialog = null;
        /**
         * The items to upload are captured when the task is built, and the progress dialog's
         * maximum comes from their size.
         */
        private List<PlaylistItem> favItems = null;

        public AddToFavouritesTask(Context context, List<PlaylistItem> items) {
            super(context);
            favItems = items;
        }

        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public void preExecuteWork() {

            // The dialog's maximum is the item count, and the number of items sent is published.
            progressDialog = new ProgressDialog(getActivity());
            // Cancelling the dialog cancels the task with interruption allowed; items sent before
            // that point are not taken back.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    AddToFavouritesTask.this.cancel(true);
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.progress_ulubione));
            progressDialog.setMax(favItems.size());
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of items added so far, published after each addToFavourites
            // call.
            progressDialog.setProgress(values[0]);
        }

        @Override
        public Boolean backgroundWork(Void... params) {
            Boolean b = null;
            try {
                // When the server list can be read, every local item is first removed on the
                // server by id and then all are added back in order. Server items that are not in
                // favItems are left as they are.
                List<PlaylistItem> userItems = serviceManager.getUserPlayList(loginData.getUserId());
                if (userItems != null) {
                    for (int i = 0; i < favItems.size(); i++) {
                        serviceManager.removeFromFavourites(loginData.getUserId(), favItems.get(i).id);
                    }
                }
                // Progress is published as i + 1, so with three items the dialog moves through 1,
                // 2 and 3 out of a maximum of 3.
                if (favItems != null) {
                    if (favItems.size() > 0) {
                        for (int i = 0; i < favItems.size(); i++) {
                            serviceManager.addToFavourites(loginData.getUserId(), favItems.get(i).id);
                            publishProgress(i + 1);
                        }
                    }
                }
                // b becomes true only after every call has finished; any exception leaves it null.
                b = true;
            } catch (Exception e) {
            }
            return b;
        }

        @Override
        public void postExecuteWork(Boolean result) {
            if (result == null)
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            // The dialog is dismissed whether the upload succeeded or not.
            progressDialog.dismiss();
        }

    }

    class RemoveFromFavouritesTask extends SecureAsyncTask<Void, Void, Boolean> {
        private List<PlaylistItem> favItems = null;
        private PlaylistItem item = null;

        /**
         * With a list, backgroundWork removes every item in it on the server; with the single-item
         * constructor, only that item is removed. It chooses between the two by checking whether
         * favItems is null.
         */
        public RemoveFromFavouritesTask(Context context, List<PlaylistItem> items) {
            super(context);
            favItems = items;
        }

        public RemoveFromFavouritesTask(Context context, PlaylistItem item) {
            super(context);
            this.item = item;
        }


        @Override
        public int getFailureMessageId() {
            return 0;
        }

        @Override
        public boolean showFailureToast() {
            return false;
        }

        @Override
        public void preExecuteWork() {

        }

        @Override
        public Boolean backgroundWork(Void... params) {
            Boolean b = null;
            try {
                if (favItems == null)
                    serviceManager.removeFromFavourites(loginData.getUserId(), item.id);
                else {
                    for (int i = 0; i < favItems.size(); i++) {
                        serviceManager.removeFromFavourites(loginData.getUserId(), favItems.get(i).id);
                    }
                }
                b = true;
            } catch (Exception e) {
            }
            return b;
        }

        @Override
        public void postExecuteWork(Boolean result) {
            // On success, adapter.removeItem is called with item, the object passed to the
            // single-item constructor.
            if (result == null)
                Toast.makeText(context, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            else adapter.removeItem(item);
        }

    }

    ;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode. Any result other than LOGGED, such as a
        // cancelled login, does nothing and leaves resultAction set.
        switch (resultCode) {
            case LoginActivity.LOGGED:
                if (resultAction != null) {
                    switch (resultAction) {
                        case Download:
                            new GetFavouritesTask(getActivity()).secureExecute();
                            break;
                        case Upload:
                            new AddToFavouritesTask(getActivity(), adapter.getAll()).secureExecute();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Returns a new list with all of list1 in order, then each item of list2 that contains() does
     * not find, which depends on PlaylistItem.equals. For example, [A, B] and [B, C] give [A, B,
     * C]. Duplicates already inside list1 are kept.
     */
    private List<PlaylistItem> sum(List<PlaylistItem> list1, List<PlaylistItem> list2) {
        List<PlaylistItem> listSum = new ArrayList<PlaylistItem>();
        for (PlaylistItem item : list1) {
            listSum.add(item);
        }
        for (PlaylistItem item : list2) {
            if (!listSum.contains(item))
                listSum.add(item);
        }
        return listSum;
    }


    enum ResultAction {
        Download, Upload
    }

    ;

    class MusicStateActionsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // state is compared by reference with the PlayerState constants. Playing or Preparing
            // marks the current track's row as playing; any other value, or a missing extra, marks
            // it as not playing.
            if (intent.getAction().equals("BackgroundAudioService.IS_PLAYING")) {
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
            // The string resource id doubles as the menu item id, and onActionItemClicked switches
            // on it.
            MenuItem item = menu.add(Menu.NONE, R.string.actionMode_remove, Menu.NONE, R.string.actionMode_remove);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is never changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.string.actionMode_remove:
                    // The item is removed from the adapter and from storage first, and only then
                    // on the server. If the server call fails, the error toast is shown but the
                    // local removal stays.
                    adapter.removeItem(favouriteItem);
                    favouritesData.replaceFavourites(adapter.getAll());
                    new RemoveFromFavouritesTask(getActivity(), favouriteItem).secureExecute();
                    if (adapter.getCount() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    break;
            }
            // The action mode is finished after any click, whether or not an item was removed.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

    }

}
