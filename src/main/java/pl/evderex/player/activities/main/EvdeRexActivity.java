/*
 * The main screen: a navigation drawer whose menu views each map to a fragment, shown one at a
 * time in R.id.fragmentHolder under a single tag. A drawer click only builds the replacement
 * transaction in pendingTransaction. The drawer toggle's onDrawerClosed commits it, and onCreate
 * commits the start fragment at once. The options menu switches between login and logout from
 * SharedLoginData's user id, and activity results rebuild it. At startup the activity also loads
 * the top service category's title and icon in the background, shows the instructions screen on
 * first run and sets up push registration. Back closes an open drawer or shows ExitDialog, whose
 * "yes" stops music playback and finishes through closeApplication.
 */
package pl.evderex.player.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pl.evderex.player.NotificationsManager;
import pl.evderex.player.R;
import pl.evderex.player.activities.about.AboutAppActivity;
import pl.evderex.player.activities.details.fragments.RecordChartFragment;
import pl.evderex.player.activities.instructions.InstructionsScreenActivity;
import pl.evderex.player.activities.login.LoginActivity;
import pl.evderex.player.activities.login.LogoutActivity;
import pl.evderex.player.activities.main.fragments.CategoryFragment;
import pl.evderex.player.activities.main.fragments.menu.CategoriesFragment;
import pl.evderex.player.activities.main.fragments.menu.FavouriteContentFragment;
import pl.evderex.player.activities.main.fragments.menu.FavouriteProgramsFragment;
import pl.evderex.player.activities.main.fragments.menu.MusicFragment;
import pl.evderex.player.activities.main.fragments.menu.NewsFragment;
import pl.evderex.player.activities.main.fragments.menu.ProgramsFragment;
import pl.evderex.player.activities.main.fragments.menu.ServicesFragment;
import pl.evderex.player.activities.main.fragments.menu.TopCategoryNewsFragment;
import pl.evderex.player.activities.main.fragments.menu.WordFragment;
import pl.evderex.player.activities.search.SearchActivity;
import pl.evderex.player.activities.settings.SettingsFragment;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.LoginType;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.ServiceCategories;
import pl.evderex.player.data.json.ServiceCategory;
import pl.evderex.player.gcm.ServerUtilities;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationService;
import pl.evderex.player.utils.AccessibilityUtils;
import pl.evderex.player.utils.LolipopUtils;

public class EvdeRexActivity extends ActionBarActivity implements
        View.OnClickListener {
    /**
     * Size in dp for the top category icon; backgroundWork converts it to pixels.
     */
    private static final int DRAWABLE_SIZE = 34;
    /**
     * Drawer menu views; index 0 (item1) is the initial selection and gets focus when the drawer
     * opens.
     */
    private List<View> menuViews;
    /**
     * Indices into the fragments list. They must match the order of Arrays.asList in onCreate.
     * Index 10 (LOGIN_ITEM) holds a plain Fragment.
     */
    private static final int START_ITEM = 0;
    private static final int NEWS_ITEM = 1;
    private static final int SERVICES_ITEM = 2;
    private static final int RECOMENDED = 3;
    private static final int PROGRAMS_ITEM = 4;
    private static final int MUSIC_ITEM = 5;
    private static final int WORD_ITEM = 6;
    private static final int CATEGORIES_ITEM = 7;
    private static final int FAVORITES_ITEM_PROG = 8;
    private static final int FAVORITES_ITEM_TXT = 9;
    private static final int LOGIN_ITEM = 10;
    private static final int SETTINGS = 11;
    private static final int LP3FRAG = 12;
    private List<Fragment> fragments;
    private static final String FRAGMENT_TAG = "currentFrag";
    /**
     * Id of the menu view whose fragment is shown; a click on that same view only closes the
     * drawer.
     */
    private int mActiveViewId;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private AsyncTask<Void, Void, Void> mRegisterTask = null;
    /**
     * Replacement built by showFragment but not yet committed; onDrawerClosed commits it and
     * clears it.
     */
    private FragmentTransaction pendingTransaction = null;
    /**
     * Menu view with the selected text style, reset to unselected when another view is clicked.
     */
    private View lastClickedView = null;
    private SharedLoginData loginData = null;
    private RestServiceManager restService = RestServiceManager.getInstance();

    /**
     * Set in onCreateOptionsMenu from the stored user id, and used to choose between the login and
     * logout screens.
     */
    private LoginState loginState = LoginState.NotLogged;

    enum LoginState {
        NotLogged, Logged
    }

    /**
     * Calls the framework's back handling directly, because the overridden onBackPressed would
     * only show the exit dialog again.
     */
    protected void closeApplication() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each destruction sends the app-stop info to GamificationService with action
        // "addGamificationInfo".
        Intent intent = new Intent(getApplicationContext(),
                GamificationService.class);
        intent.setAction("addGamificationInfo");
        intent.putExtra("gamificationInfo",
                GamificationInfoBuilder
                        .buildAppStopInfo(getApplicationContext()));
        startService(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The exit dialog is dismissed before state is saved, so it is not restored with a stale
        // mainActivity reference. Failures while dismissing are ignored.
        if (exitDialog != null) {
            try {
                exitDialog.dismiss();
            } catch (Exception e) {
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        MenuItem item = menu.findItem(R.id.action_login);
        loginData = SharedLoginData.getInstance(getApplicationContext());

        // A user id of -1 means no one is logged in. invalidateOptionsMenu in onActivityResult
        // re-runs this method, so the title and loginState follow login changes.
        if (loginData.getUserId() != -1) {
            loginState = LoginState.Logged;
            item.setTitle(getString(R.string.logout));
        } else {
            loginState = LoginState.NotLogged;
            item.setTitle(R.string.login);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handle your other action bar items...
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_search:
                    Intent searchIntent = new Intent(this, SearchActivity.class);
                    startActivity(searchIntent);
                    break;
                case R.id.action_login:
                    if (loginState == LoginState.NotLogged) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        // Both the login and logout screens are started with LoginType.Favourites,
                        // and their result codes come back to onActivityResult.
                        intent.putExtra("loginType", LoginType.Favourites);
                        startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_left);
                    } else {
                        Intent intent = new Intent(this, LogoutActivity.class);
                        intent.putExtra("loginType", LoginType.Favourites);
                        startActivityForResult(intent, LogoutActivity.REQUEST_LOGOUT);
                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_left);
                    }
                    break;
                case R.id.action_about:
                    Intent aboutIntent = new Intent(this,
                            AboutAppActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.action_send_opinion:
                    // A store link is tried first; if no app can open it,
                    // ActivityNotFoundException leads to the web address instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=pl.evderex.player")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=pl.evderex.player")));
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void menuElementsFocusable(boolean focusable) {
        for (View v : menuViews) {
            AccessibilityUtils.setFocusable(v, focusable);
        }
    }

    @Override
    public void onClick(View menuItem) {
        // Re-selecting the shown item closes the drawer without building a transaction.
        if (menuItem.getId() == mActiveViewId) {
            mDrawerLayout.closeDrawers();
            menuElementsFocusable(false);
            return;
        }
        // newActivity stays false in every branch, so each replacement waits for onDrawerClosed
        // and mActiveViewId is always updated below.
        boolean newActivity = false;
        int activeView = menuItem.getId();
        // View ids and list indices do not follow the same order. For example, item4 shows
        // RECOMENDED (index 3, the NewsFragment with "downloadReco"), item2 shows NEWS_ITEM
        // (TopCategoryNewsFragment), and item4b shows LP3FRAG (RecordChartFragment).
        switch (activeView) {
            case R.id.item1:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(START_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item4:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(RECOMENDED),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item2:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(NEWS_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item3:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(SERVICES_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item4b:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(LP3FRAG),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item_settings:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(SETTINGS),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item5:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(PROGRAMS_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item6:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(MUSIC_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item7:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(WORD_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item8:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(CATEGORIES_ITEM),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item9:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(FAVORITES_ITEM_PROG),
                        newActivity,
                        menuItem
                                .getId());
                break;
            case R.id.item10:
                setClickedStyle(menuItem);
                showFragment(
                        fragments.get(FAVORITES_ITEM_TXT),
                        newActivity,
                        menuItem
                                .getId());
                break;
        }
        // Closing the drawer leads to onDrawerClosed, which commits the transaction that
        // showFragment left pending.
        mDrawerLayout.closeDrawers();
        menuElementsFocusable(false);
        if (!newActivity) {
            mActiveViewId = menuItem.getId();
        }
    }

    /**
     * Replaces the displayed fragment with the one for the given menu item.
     * Without instant commit the transaction is committed once the drawer closes.
     *
     * @param frag
     * @param instantCommit
     * @param menuID
     */
    private void showFragment(Fragment frag, boolean instantCommit, int menuID) {
        Fragment curFrag = getSupportFragmentManager().findFragmentByTag(
                FRAGMENT_TAG);
        // From onCreate, mActiveViewId already equals menuID, so only the missing tagged fragment
        // triggers the replacement. From onClick, mActiveViewId still holds the previous id, so
        // the ids differ.
        if (curFrag == null || mActiveViewId != menuID) {
            pendingTransaction = getSupportFragmentManager().beginTransaction();
            pendingTransaction.replace(R.id.fragmentHolder, frag, FRAGMENT_TAG);

            // Only onCreate passes true; drawer clicks leave the transaction for onDrawerClosed.
            if (instantCommit) {
                pendingTransaction.commit();
                pendingTransaction = null;
            }

            // The back stack is emptied on every replacement, so Back never returns to an earlier
            // drawer fragment.
            cleanUpFragmentBackStack();
        }
    }

    private void cleanUpFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is taken once, so the loop pops exactly the entries that existed before it
        // started.
        int entryCount = fm.getBackStackEntryCount();
        for (int i = 0; i < entryCount; ++i) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch uses the result code, not the request code; a login or a logout result
        // rebuilds the menu, so onCreateOptionsMenu reads the user id again.
        switch (resultCode) {
            case LoginActivity.LOGGED:
                invalidateOptionsMenu();
                break;
            case LogoutActivity.LOGGED_OUT:
                invalidateOptionsMenu();
                break;
        }
    }

    private ExitDialog exitDialog;

    public void showExitDialog() {
        // A new dialog is made on each call; the field keeps the last one so onSaveInstanceState
        // can dismiss it.
        exitDialog = new ExitDialog();
        exitDialog.setMainActivity(this);
        exitDialog.show(getSupportFragmentManager(), "exit");
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; with it closed, Back asks for confirmation to
        // exit.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
            menuElementsFocusable(false);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Window features must be requested before setContentView; the progress indicator is
            // then hidden further down.
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        setContentView(R.layout.layout_polskie_radio_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only when the layout contains one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                // The transaction built by a drawer click is committed here, once the drawer is
                // fully closed.
                if (pendingTransaction != null) {
                    pendingTransaction.commit();
                    pendingTransaction = null;
                }
                menuElementsFocusable(false);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                menuElementsFocusable(true);
                // Focus moves to the first menu entry so that navigation starts at item1.
                menuViews.get(0).requestFocus();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // This fragment goes at index 3 (RECOMENDED) with "downloadReco" set to true.
        Fragment newsF = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("downloadReco", true);
        newsF.setArguments(bundle);

        // The start fragment shows category 1 with the "isStartup" flag.
        Fragment startFrag = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", 1);
        args.putBoolean("isStartup", true);
        startFrag.setArguments(args);

        // The order of this list must match the index constants above; Arrays.asList gives a
        // fixed-size list.
        fragments = Arrays
                .asList(
                        startFrag,
                        new TopCategoryNewsFragment(),
                        new ServicesFragment(),
                        newsF,
                        new ProgramsFragment(),
                        new MusicFragment(),
                        new WordFragment(),
                        new CategoriesFragment(),
                        new FavouriteProgramsFragment(),
                        new FavouriteContentFragment(),
                        new Fragment(),
                        new SettingsFragment(), new RecordChartFragment());

        menuViews = Arrays.asList(findViewById(R.id.item1),
                findViewById(R.id.item2), findViewById(R.id.item3),
                findViewById(R.id.item4), findViewById(R.id.item4b),
                findViewById(R.id.item5), findViewById(R.id.item6),
                findViewById(R.id.item7), findViewById(R.id.item8),
                findViewById(R.id.item9), findViewById(R.id.item10),
                findViewById(R.id.item_settings));

        for (View v : menuViews) {
            v.setOnClickListener(this);
        }
        // The first menu view becomes active before showFragment, so the check in showFragment
        // passes only because no tagged fragment exists yet.
        mActiveViewId = menuViews.get(0).getId();
        showFragment(fragments.get(START_ITEM), true, mActiveViewId);
        setClickedStyle(menuViews.get(0));


        setupActionBar();
        setSupportProgressBarIndeterminateVisibility(false);

        // Fills the R.id.topCategory view in the background; failure toasts are off for this task.
        new GetTopCategoryItemTask(this).secureExecute();

        loginData = SharedLoginData.getInstance(getApplicationContext());
        boolean isFirstRun = loginData.isFirstRun();
        if (isFirstRun) {
            // The flag is saved as false before the instructions screen starts, so that screen
            // appears only on the first run.
            loginData.saveIsFirstRun(false);
            startActivity(new Intent(this, InstructionsScreenActivity.class));
        }
        setupGCM();
    }

    /**
     * Each menu view is assumed to be a FrameLayout whose first child is a TextView; any other
     * layout makes these casts throw ClassCastException.
     */
    private void setClickedStyle(View menuItem) {
        if (lastClickedView != null) {
            ((TextView) ((FrameLayout) lastClickedView).getChildAt(0))
                    .setTextAppearance(this,
                            R.style.MenuDrawer_Widget_Title_Unslected);
        }
        ((TextView) ((FrameLayout) menuItem).getChildAt(0)).setTextAppearance(
                this, R.style.MenuDrawer_Widget_Title_Selected);

        lastClickedView = menuItem;
    }

    /**
     * With no stored registration id, registration starts through NotificationsManager. With an id
     * that is not yet registered on the server, a background task sends it to the server and
     * unregisters locally if that fails.
     */
    private void setupGCM() {
        final String regId = NotificationsManager.getInstance(this).getRegistrationId();
        // Only whether an id exists is logged, never the id itself.
        Log.d("GCM", regId.equals("") ? "no registration id" : "registration id present");

        final EvdeRexActivity activity = this;
        if (regId.equals("")) {
            NotificationsManager.getInstance(this).register();
        } else if (!NotificationsManager.getInstance(this).isRegisteredOnServer(
                this)) {
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    boolean registered = ServerUtilities.register(activity,
                            regId, loginData.getUserId() != -1 ? String.valueOf(loginData.getUserId()) : null);
                    if (!registered) {
                        NotificationsManager.getInstance(activity)
                                .unregister();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing the field after completion leaves no reference to the finished
                    // task.
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute(null, null, null);
        }
    }

    /**
     * Every startActivity through this activity, including those from the options menu, gets the
     * slide-in animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    class GetTopCategoryItemTask
            extends
            SecureAsyncTask<Void, Void, TopCategoryItem> {
        public GetTopCategoryItemTask(Context context) {
            super(context);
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
        public void preExecuteWork() {
        }

        @Override
        public TopCategoryItem backgroundWork(Void... params) throws Exception {
            ServiceCategories serviceCategories = restService
                    .getTopServiceCategories();
            // Only the first top category is used; an empty list makes get(0) throw
            // IndexOutOfBoundsException out of backgroundWork.
            ServiceCategory category = serviceCategories.getServiceCategories()
                    .get(0);
            Drawable drawable = downloadDrawable(category.pictureUrl);

            float density = getResources().getDisplayMetrics().density;
            // Converts dp to whole pixels with rounding. At density 2.0, 34 × 2.0 + 0.5 = 68.5,
            // which truncates to 68; at density 1.5, 51.5 truncates to 51.
            int size = (int) (DRAWABLE_SIZE * density + 0.5f);
            drawable.setBounds(0, 0, size, size);

            return new TopCategoryItem(drawable, category.categoryTitle);
        }

        @Override
        public void postExecuteWork(TopCategoryItem result) {
            // The view changes only when both the title and the icon are present.
            if (result.title != null && result.drawable != null) {
                TextView txtView = (TextView) findViewById(R.id.topCategory);
                txtView.setText(result.title);
                txtView.setCompoundDrawables(result.drawable, null, null, null);
            }
        }

        /**
         * Opens an HTTP connection to the picture URL and decodes the response stream directly
         * into a drawable.
         */
        private Drawable downloadDrawable(String pictureUrl) throws MalformedURLException, IOException{
            URL url = new URL(pictureUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.connect();
            return Drawable.createFromStream(connection.getInputStream(), "src");
        }
    }

    /**
     * Carries the icon and title from backgroundWork to postExecuteWork.
     */
    class TopCategoryItem {
        public Drawable drawable;
        public String title;

        public TopCategoryItem(Drawable dr, String titl) {
            drawable = dr;
            title = titl;
        }
    }

    /**
     * mainActivity must be set through setMainActivity before the dialog is shown, because "yes"
     * calls mainActivity.closeApplication().
     */
    public static class ExitDialog extends DialogFragment {
        EvdeRexActivity mainActivity;

        public void setMainActivity(EvdeRexActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.exit_dialog))
                    .setPositiveButton(getString(R.string.yes_dialog),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    // The stop action for the music player is turned into an
                                    // explicit intent before startService, and playback is stopped
                                    // before the activity closes.
                                    Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
                                    getActivity()
                                            .startService(
                                                    LolipopUtils.createExplicitFromImplicitIntent(
                                                            getActivity(), i));
                                    mainActivity.closeApplication();
                                }
                            })
                    .setNegativeButton(getString(R.string.no_dialog),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // "No" only dismisses the dialog and leaves the activity
                                    // running.
                                    ExitDialog.this.getDialog().dismiss();
                                }
                            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
