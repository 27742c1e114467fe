/*
 * Builds a three-page channel detail screen on DetailFragmentActivity. getFragmentsList,
 * getFragmentArguments and getFragmentPageTitle are index-aligned: 0 is now playing, 1 is the
 * description and 2 is similar channels, so all three must change together. The values channelId,
 * streamUrl, imageUrl, channelDesc and activityTitle are not declared here and are inherited from
 * the superclass. One menu action stores the channel in favourites. onCreate reports
 * "SimpleChannelPageView" to Google Analytics through EasyTracker and to the gamification service.
 */
package pl.mivelio.evderex.activities.details;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.activities.details.fragments.ChannelDescriptionFragment;
import pl.mivelio.evderex.activities.details.fragments.ChannelNowPlayingFragment;
import pl.mivelio.evderex.activities.details.fragments.SimmilarChannelsFragment;
import pl.mivelio.evderex.activities.details.generic.DetailFragmentActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class ChannelFragmentActivity extends DetailFragmentActivity{

	@Override
	protected List<Class<?>> getFragmentsList() {
		// Capacity 3 matches the three pages; moving an entry here means moving its case in both
		// switches below.
		List<Class<?>> fragments = new ArrayList<Class<?>>(3);
		fragments.add(ChannelNowPlayingFragment.class);
		fragments.add(ChannelDescriptionFragment.class);
		fragments.add(SimmilarChannelsFragment.class);
		return fragments;
	}

	@Override
	protected Bundle getFragmentArguments(int i) {
		Bundle fragArgs = new Bundle();
		// Each page gets only the keys it needs; channelId travels under the "programId" key for
		// pages 0 and 2.
		switch(i)
		{
		case 0:
			fragArgs.putInt("programId", channelId);
			fragArgs.putString("streamUrl", streamUrl);
			fragArgs.putString("image", imageUrl);
			break;
		case 1:
			fragArgs.putString("channelDescription", channelDesc);
			break;
		case 2:
			fragArgs.putInt("programId", channelId);
			break;
		default:
			// An index above 2 yields null rather than an empty bundle.
			fragArgs = null;
			break;
		}		
		return fragArgs;
	}

	@Override
	protected CharSequence getFragmentPageTitle(int i) {
		// Each valid index gets a string resource; any other index returns null.
		String res=null;
		switch(i)
		{
		case 0:
			res = getString(R.string.channel_section_1);
			break;
		case 1:
			res = getString(R.string.channel_section_2);
			break;
		case 2:
			res = getString(R.string.channel_section_3);
			break;
		default:
			res = null;
			break;
		}
		return res;
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
		// it.
		menu.add(0, R.string.ic_action_add, 0, R.string.ic_action_add)
	    .setIcon(R.drawable.add_to_fav)
	    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EasyTracker easyTracker = EasyTracker.getInstance();
	    // EasyTracker is given the application context before the view is sent.
	    easyTracker.setContext(this.getApplicationContext());		
		easyTracker.getTracker().sendView("SimpleChannelPageView");	
		
		GamificationUtils.sendGamificationInfo(this.getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(this.getApplicationContext(), "SimpleChannelPageView"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch(item.getItemId()) {
		case R.string.ic_action_add:
        	// The first argument is null and imageUrl fills two slots; the remaining values come
        	// from inherited fields.
        	PlaylistItem fav = new PlaylistItem(null, streamUrl,
        			activityTitle, channelId, 
        			 imageUrl, 
        			 imageUrl,
        			 FavouriteType.Program);
        	favouritesData.addToFavourites(fav);        	
        	Toast.makeText(this, "Dodano do ulubionych.", Toast.LENGTH_SHORT).show();        	
        	// Marks the click as consumed after the item is stored and the confirmation toast is
        	// shown.
        	res = true;
            break;      				        	
		default:
			// Any other id, the up arrow included, goes to DetailFragmentActivity.
			res = super.onOptionsItemSelected(item);
			break;		
		}
		return res;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish() so the slide animation replaces the default exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
