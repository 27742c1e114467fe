/*
 * Shows a channel's detail screen as three tabs: description, now playing and similar channels.
 * Each tab is fed from fields the base class holds. The three overridden tab methods are all
 * indexed by the same position, so their switches must keep the order of the list. The options
 * menu carries a star that adds or removes the channel in the shared favourites data, and the star
 * is redrawn after each change. On start the screen is reported to analytics and gamification, and
 * the LP3 button row is hidden.
 */
package pl.evderex.player.activities.details;

import android.os.Bundle;
import android.support.v4.view.MenuCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.ChannelDescriptionFragment;
import pl.evderex.player.activities.details.fragments.ChannelNowPlayingFragment;
import pl.evderex.player.activities.details.fragments.SimmilarChannelsFragment;
import pl.evderex.player.activities.details.generic.DetailsHeaderFragmentActivity;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.service.GamificationUtils;

public class ChannelFragmentActivity extends DetailsHeaderFragmentActivity {

	@Override
	protected List<Class<?>> getFragmentsList() {
		List<Class<?>> fragmentsList = new ArrayList<Class<?>>(3);
		fragmentsList.add(ChannelDescriptionFragment.class);
		fragmentsList.add(ChannelNowPlayingFragment.class);
		fragmentsList.add(SimmilarChannelsFragment.class);
		return fragmentsList;
	}

	@Override
	protected Bundle getFragmentArguments(int position) {
		Bundle fragArgs = new Bundle();
		// Every tab gets INSIDE_A_SCROLLVIEW set to true, and positions outside 0 to 2 return null
		// instead of a bundle.
		switch (position) {
		case 0:
			fragArgs.putString("channelDescription",
					channelDesc);
			fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
			break;
		case 1:
			// programId carries the channel id here, and the now-playing tab also gets the stream
			// and image URLs.
			fragArgs.putInt("programId", channelId);
			fragArgs.putString("streamUrl", streamUrl);
			fragArgs.putString("image", imageUrl);
			fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
			break;
		case 2:
			fragArgs.putInt("programId",
					channelId);
			fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
			break;
		default:
			fragArgs = null;
		}

		return fragArgs;
	}

	@Override
	protected CharSequence getFragmentPageTitle(int position) {
		CharSequence title = null;
		// Position 0 takes channel_section_2 and position 1 takes channel_section_1, so the
		// resource numbers do not follow tab order; any other position yields null.
		switch (position) {
		case 0:
			title = getString(R.string.channel_section_2);
			break;
		case 1:
			title = getString(R.string.channel_section_1);
			break;
		case 2:
			title = getString(R.string.channel_section_3);
			break;
		}
		return title;
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id, which is how onOptionsItemSelected
        // recognises this item.
        MenuItem add = menu.add(Menu.NONE, R.string.ic_action_add, Menu.NONE,
                R.string.ic_action_add
        );
        boolean contains = false;
        // The check reads the playlist field after getFavourites; a null playlist leaves contains
        // false, and a match is by id alone.
        favouritesData.getFavourites();
        if (favouritesData.playlist != null)
        for(PlaylistItem item : favouritesData.playlist) {
            if (item.id == channelId) {
                contains = true;
                break;
            }
        }
        // A filled star means the channel is already a favourite, an empty one that it is not.
        add.setIcon(contains ? R.drawable.navbar_star : R.drawable.navbar_star_not);
        MenuCompat.setShowAsAction(add, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ((EvdeRexApp)(getApplication())).analyticsScreenSend("SimpleChannelPageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "SimpleChannelPageView"));

        // Channel pages never show the inherited LP3 and chart button row.
        lp3buttonsContainer.setVisibility(View.GONE);

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.string.ic_action_add:
                // index stays -1 unless an item with the same id is found; the first match wins,
                // so the removal below takes out only that one entry.
                int index = -1;
                favouritesData.getFavourites();
                if (favouritesData.playlist != null) {
                    for (int i = 0; i < favouritesData.playlist.size(); i++) {
                        if (favouritesData.playlist.get(i).id == channelId) {
                            index = i;
                            break;
                        }
                    }
                }
                if(index == -1) { //Not on our list, add to favourites
                    // The new entry is typed FavouriteType.Program and passes imageUrl for both
                    // image arguments.
                    PlaylistItem newFavourite = new PlaylistItem(null, null, streamUrl, null, activityTitle, channelId, imageUrl, imageUrl, FavouriteType.Program, false);
                    favouritesData.addToFavourites(newFavourite);
                    Toast.makeText(this, "Dodano do ulubionych.", Toast.LENGTH_SHORT).show();
                } else {    //Already on our list, remove it from favourites
                    favouritesData.removeFavourite(index);
                    Toast.makeText(this, "Usunięto z ulubionych.", Toast.LENGTH_SHORT).show();
                }
                // Rebuilding the menu reruns onCreateOptionsMenu, which flips the star icon to the
                // new state.
                invalidateOptionsMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the closing screen slides out to the right instead of
		// using the default transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}

}
