/*
 * Main screen: a window-wide sliding menu drawer whose ten item views each switch the content area
 * to a fragment chosen by index. A fragment switch is built as a pending transaction that the
 * drawer state listener commits only once the drawer has finished closing. The startup fragment is
 * the exception and is committed at once. The action bar login item opens the login or the logout
 * screen depending on whether SharedLoginData holds a user id. The item is refreshed when either
 * screen returns its result. Startup also loads the top category's icon and title in the
 * background, shows the instructions once on first run and registers the device with GCM. On
 * destroy, app-stop gamification info is sent to GamificationService.
 */
package pl.mivelio.evderex.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import net.simonvt.widget.MenuDrawer;
import net.simonvt.widget.MenuDrawerManager;

import pl.evderex.player.activities.about.AboutAppActivity;
import pl.mivelio.evderex.activities.instructions.InstructionsScreenActivity;
import pl.mivelio.evderex.activities.login.LoginActivity;
import pl.mivelio.evderex.activities.login.LogoutActivity;
import pl.mivelio.evderex.activities.main.fragments.CategoryFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.CategoriesFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.FavouriteContentFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.FavouriteProgramsFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.MusicFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.NewsFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.ProgramsFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.ServicesFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.TopCategoryNewsFragment;
import pl.mivelio.evderex.activities.main.fragments.menu.WordFragment;
import pl.mivelio.evderex.activities.search.SearchActivity;
import pl.mivelio.evderex.activities.settings.SettingsActivity;
import pl.mivelio.evderex.async.SecureAsyncTask;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.LoginType;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.mivelio.evderex.data.json.ServiceCategories;
import pl.evderex.player.data.json.ServiceCategory;
import pl.mivelio.evderex.gcm.ServerUtilities;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationService;
import pl.evderex.player.R;

public class EvdeRexActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Bundle key under which the drawer's open or closed state is saved and restored across
     * recreation.
     */
    private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
    
    private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";
    
    private static final String FRAGMENT_TAG = "currentFrag";
    
    /**
     * Icon size in dp; backgroundWork converts it to pixels with the screen density.
     */
    private static final int DRAWABLE_SIZE = 34;
    
    /**
     * Indices into fragments; they must match the order of the list built in onCreate.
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

    private MenuDrawerManager mMenuDrawer;

    /**
     * Id of the menu view whose fragment is showing; onClick compares against it so that tapping
     * the current item only closes the drawer.
     */
    private int mActiveViewId;
    
    private List<Fragment> fragments;
    
    private List<View> menuViews;

    private AsyncTask<Void, Void, Void> mRegisterTask = null;

    /**
     * A transaction that has been built but not yet committed; the drawer listener commits and
     * clears it when the drawer reaches STATE_CLOSED from STATE_CLOSING.
     */
    private FragmentTransaction pendingTransaction = null; 
    
    /**
     * The view that currently carries the selected background, so the next selection can reset it.
     */
    private View lastClickedView = null;

	private SharedLoginData loginData = null; 
    
	private RestServiceManager restService = RestServiceManager.getInstance();
	
	/**
	 * Derived in onCreateOptionsMenu from the stored user id; decides whether the login item opens
	 * the login or the logout screen.
	 */
	private LoginState loginState = LoginState.NotLogged;
	
    /**
     * Close the whole application
     */
    protected void closeApplication() {
        // Calls the superclass directly, bypassing this class's onBackPressed, which would
        // otherwise show the exit dialog again.
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

		// App-stop info goes to GamificationService as an "addGamificationInfo" intent carrying
		// the "gamificationInfo" extra.
		Intent serviceIntent = new Intent(getApplicationContext(), GamificationService.class);
		serviceIntent.setAction("addGamificationInfo");
		
		serviceIntent.putExtra("gamificationInfo", GamificationInfoBuilder.buildAppStopInfo(getApplicationContext()));

		startService(serviceIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.onSaveDrawerState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        mMenuDrawer.onRestoreDrawerState(inState.getParcelable(STATE_MENUDRAWER));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.activity_main, menu);
    	
    	MenuItem loginItem = menu.findItem(R.id.action_login);
    	// A stored user id of -1 means nobody is logged in, so the item then reads "login".
    	loginData = SharedLoginData.getInstance(getApplicationContext());
    	
    	if (loginData.getUserId() != -1) {
    		loginState = LoginState.Logged;
    		loginItem.setTitle(getString(R.string.logout));
    	}
    	else {
    		loginState = LoginState.NotLogged;
    		loginItem.setTitle(R.string.login);
    	}
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case android.R.id.home:
            // setupActionBar enables the home button, which here toggles the drawer instead of
            // navigating up.
            mMenuDrawer.toggleMenu();
            return true;

        case R.id.action_search:
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
            return true;
            
        case R.id.action_login:
        	// Both screens start for a result; onActivityResult invalidates the menu on LOGGED or
        	// LOGGED_OUT, which re-runs onCreateOptionsMenu and updates loginState and the title.
        	if (loginState == LoginState.NotLogged) {
        		Intent intent = new Intent(this, LoginActivity.class);
        		intent.putExtra("loginType", LoginType.Favourites);
        		startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
        		
        		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        	}
        	else {
	         	Intent intent = new Intent(this, LogoutActivity.class);
	         	intent.putExtra("loginType", LoginType.Favourites);
        		startActivityForResult(intent, LogoutActivity.REQUEST_LOGOUT);
        		
        		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        	}
        	
        	// Unlike the other cases this breaks rather than returning true, so the superclass
        	// handler's result is returned.
        	break;
        	
        case R.id.action_about:
            Intent aboutIntent = new Intent(this, AboutAppActivity.class);
            startActivity(aboutIntent);
            return true;
            
        case R.id.menu_settings:
            Intent settIntent = new Intent(this, SettingsActivity.class);
            startActivity(settIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    private void setupActionBar() {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View menuItem) {
        if (menuItem.getId() == mActiveViewId) {
            mMenuDrawer.closeMenu();
            return;
        }
        
        // Each case highlights the tapped view and queues the fragment at the matching index
        // without committing it; closeMenu below then lets the drawer listener commit it once the
        // drawer has closed.
        switch(menuItem.getId()) {
        
        case R.id.item1:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(START_ITEM), false, menuItem.getId());
        	break;
        case R.id.item2:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(NEWS_ITEM), false, menuItem.getId());
        	break;
        case R.id.item3:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(SERVICES_ITEM), false, menuItem.getId());
        	break;
        case R.id.item4:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(RECOMENDED), false, menuItem.getId());
        	break;
        case R.id.item5:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(PROGRAMS_ITEM), false, menuItem.getId());
        	break;
        case R.id.item6:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(MUSIC_ITEM), false, menuItem.getId());
        	break;
        case R.id.item7:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(WORD_ITEM), false, menuItem.getId());
        	break;
        case R.id.item8:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(CATEGORIES_ITEM), false, menuItem.getId());
        	break;
        case R.id.item9:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(FAVORITES_ITEM_PROG), false, menuItem.getId());
        	break;
        case R.id.item10:
        	setClickedBackground(menuItem);
        	showFragment(fragments.get(FAVORITES_ITEM_TXT), false, menuItem.getId());
        	break;
        }
        mMenuDrawer.closeMenu();
        // Updated only after showFragment, which compares the tapped id with the previous active
        // id.
        mActiveViewId = menuItem.getId();
    }
    
    /**
     * Replaces the fragmentHolder content under FRAGMENT_TAG when no tagged fragment exists or
     * when id differs from mActiveViewId. With commit false the transaction is left in
     * pendingTransaction for the drawer listener. For example, at startup the id equals
     * mActiveViewId but nothing is tagged yet, so the replace happens, and commit true applies it
     * at once.
     */
    private void showFragment(Fragment frag, boolean commit, int id) {
		Fragment activeFrag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    	
		if (activeFrag == null || mActiveViewId != id) {
        	pendingTransaction = getSupportFragmentManager().beginTransaction();
        	pendingTransaction.replace(R.id.fragmentHolder, frag, FRAGMENT_TAG);      	
        	
        	if (commit) {
        		pendingTransaction.commit();
        		pendingTransaction = null;
        	}
            
            cleanUpFragmentBackStack();
        }
    }

    /**
     * Uses popBackStackImmediate so entries are removed synchronously, before control returns.
     */
    private void cleanUpFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Dispatches on the result code, whatever the request code; either result refreshes the
    	// login item.
    	switch (resultCode) {
    	case LoginActivity.LOGGED:
    		invalidateOptionsMenu();
    		break;
    	case LogoutActivity.LOGGED_OUT:
    		invalidateOptionsMenu();
    		break;
    	}
    }
    
    public void showExitDialog() {
    	DialogFragment newFragment = new ExitDialog();
    	newFragment.show(getSupportFragmentManager(), "exit");
    }
    
    /**
     * A static nested class, so the fragment manager can re-create it; it reaches closeApplication
     * through its activity.
     */
    public static class ExitDialog extends DialogFragment {
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		
    		builder.setMessage(getString(R.string.exit_dialog))
    		       .setPositiveButton(getString(R.string.yes_dialog), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	   ((EvdeRexActivity) getActivity()).closeApplication();
    		        	   }
    		           })
    		       .setNegativeButton(getString(R.string.no_dialog), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	   getDialog().dismiss();
    		           }
    		       });

    		return builder.create();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// An open or opening drawer is closed by Back; only with the drawer closed or closing does
    	// Back ask to exit.
    	int drawerState = mMenuDrawer.getDrawerState();
        // 8 = open, 4 = opening
        if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
            mMenuDrawer.closeMenu();
            return;
        }
        
        showExitDialog();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indeterminate progress indicator is enabled here and hidden again once setup is
        // done.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // MENU_DRAG_WINDOW lets the menu be dragged in across the whole window.
        mMenuDrawer = new MenuDrawerManager(this, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setContentView(R.layout.layout_polskie_radio_activity);
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        mMenuDrawer.getMenuDrawer().setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			public void onDrawerStateChange(int oldState, int newState) {
				// commit the pending fragment change once the drawer has finished closing
				if (oldState == MenuDrawer.STATE_CLOSING && newState == MenuDrawer.STATE_CLOSED && pendingTransaction != null) {
					pendingTransaction.commit();
					pendingTransaction = null;
				}
			}
		});
        
        // The recommended entry is a NewsFragment told through the "downloadReco" argument to load
        // recommendations.
        Fragment recomendedFrag = new NewsFragment();
        Bundle recBundle = new Bundle();
        recBundle.putBoolean("downloadReco", true);
        recomendedFrag.setArguments(recBundle);
        
        // The start entry is a CategoryFragment for category id 1, flagged with "isStartup".
        Fragment startFragment = new CategoryFragment();
        Bundle catBundle = new Bundle();
        catBundle.putInt("categoryId", 1);
        catBundle.putBoolean("isStartup", true);
        startFragment.setArguments(catBundle);
        
        // The order here defines the index constants above. Arrays.asList gives a fixed-size list.
        fragments = Arrays.asList(
        		startFragment,
        		new TopCategoryNewsFragment(),
        		new ServicesFragment(),
        		recomendedFrag,
        		new ProgramsFragment(),
                new MusicFragment(),
                new WordFragment(),
                new CategoriesFragment(),
                new FavouriteProgramsFragment(),
                new FavouriteContentFragment(),
                new Fragment() //wyloguj
                );
        
        // Menu views item1 to item10 in menu order; each view's click is handled by onClick.
        menuViews = Arrays.asList(findViewById(R.id.item1),
        		findViewById(R.id.item2),
        		findViewById(R.id.item3),
        		findViewById(R.id.item4),
                findViewById(R.id.item5),
                findViewById(R.id.item6),
                findViewById(R.id.item7),
                findViewById(R.id.item8),
                findViewById(R.id.item9),
                findViewById(R.id.item10)
                );
        for (View v : menuViews) {
            v.setOnClickListener(this);
        }
        mActiveViewId = menuViews.get(0).getId();
        
        // Committed immediately because no drawer close follows at startup to flush a pending
        // transaction.
        showFragment(fragments.get(0), true, mActiveViewId);
        
        mMenuDrawer.setActiveView(menuViews.get(0));
        
        setClickedBackground(menuViews.get(0));
        
        setupActionBar();
        
        setSupportProgressBarIndeterminateVisibility(false);
        
        new GetTopCategoryItemTask(this).execute();        
       
        loginData = SharedLoginData.getInstance(getApplicationContext());
        
        // The flag is cleared before the instructions screen starts, so that screen appears only
        // once.
        boolean isFirstRun = loginData.isFirstRun();
        if (isFirstRun) {
        	loginData.saveIsFirstRun(false);
        	startActivity(new Intent(this, InstructionsScreenActivity.class));
        }
        
        setupGCM();
    }

	/**
	 * Resets the previous selection to the default list selector, then marks menuItem as selected.
	 */
	private void setClickedBackground(View menuItem) {
		if (lastClickedView != null) {
    		lastClickedView.setBackgroundResource(R.drawable.md__list_selector_holo_dark);
    	}
    	
		menuItem.setBackgroundResource(R.drawable.menu_selected);
		
		lastClickedView = menuItem;
	}
	
	private void setupGCM() {
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        final String regId = GCMRegistrar.getRegistrationId(this);
        Log.d("GCM", regId);
        if (regId.equals("")) {
            // Automatically registers application on startup.
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            // Device is already registered on GCM, check server.
            if (!GCMRegistrar.isRegisteredOnServer(this)) {
                final Context activity = this;
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Sends the stored user id as a string when someone is logged in, and null
                        // otherwise.
                        boolean registered = ServerUtilities.register(activity, regId, loginData.getUserId() != -1 ? String.valueOf(loginData.getUserId()) : null);
                        // Registering with the app server failed, so unregister
                        // the device from GCM; registration is attempted again
                        // on the next start.
                        if (!registered) {
                            GCMRegistrar.unregister(activity);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Clears the reference once the registration attempt has finished on the
                        // UI thread.
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }
	}
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    class GetTopCategoryItemTask extends SecureAsyncTask<Void, Void, TopCategoryItem> {

		public GetTopCategoryItemTask(Context context) {
			super(context);
		}

		@Override
		public void preExecuteWork() {
			
		}

		@Override
		public TopCategoryItem backgroundWork(Void... params) throws Exception {
			// Only the first top category is used; its picture and title feed the menu's
			// top-category entry.
			ServiceCategories topCategories =  restService.getTopServiceCategories(); 
			ServiceCategory category = topCategories.getServiceCategories().get(0);
			
			Drawable d = downloadDrawable(category.pictureUrl);
			
			float dpi = getResources().getDisplayMetrics().density;
			// Rounds dp to the nearest pixel: at density 1.5, 34 * 1.5 + 0.5 = 51.5, which
			// truncates to 51 px; at density 2.0 the result is 68 px.
			int size = (int)(DRAWABLE_SIZE * dpi + 0.5f);
			
			// Bounds must be set because setCompoundDrawables draws the drawable at the bounds it
			// already has.
			d.setBounds(0, 0, size, size);
			
			return new TopCategoryItem(d, category.categoryTitle);
		}

		@Override
		public void postExecuteWork(TopCategoryItem result) {
            // The view changes only when both a title and a decoded image are present; otherwise
            // the layout's default text stays.
            if (result.title != null && result.drawable != null) {
				TextView topCategory = (TextView) findViewById(R.id.topCategory);
				
				topCategory.setText(result.title);
				topCategory.setCompoundDrawables(result.drawable, null, null, null);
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

		private Drawable downloadDrawable(String url) throws MalformedURLException, IOException {
			HttpURLConnection httpCon = (HttpURLConnection) new URL(url).openConnection();
			httpCon.connect();

			// Decodes the HTTP response body into a Drawable; "src" is only the source name given
			// to the decoder.
			return Drawable.createFromStream(httpCon.getInputStream(), "src");				
		}
    }
    
    /**
     * Carries the icon and title from the background thread to postExecuteWork.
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
     * Mirrors whether SharedLoginData held a user id the last time the options menu was built.
     */
    enum LoginState {
    	NotLogged, Logged
    }
}
