/*
 * Shows a programme's detail screen with news, now-playing and similar-channels tabs, a favourites
 * star and, for serviceId 3, an LP3 entry. The news tab is asked to download a survey and hands it
 * back through onSurveyDownloaded, which stores it in survey. invalidateLP3Container then derives
 * the visibility of the LP3 and chart buttons from serviceId and survey. The chart button opens
 * the survey as a dialog, while the LP3 button and menu item open RecordChartActivity, and a
 * result code of 3 opens LP3Activity.
 */
package pl.evderex.player.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.ProgramNowPlayingFragment;
import pl.evderex.player.activities.details.fragments.SimmilarChannelsFragment;
import pl.evderex.player.activities.details.fragments.dialog.SurveyFragment;
import pl.evderex.player.activities.details.generic.DetailsHeaderFragmentActivity;
import pl.evderex.player.activities.main.fragments.menu.NewsFragment;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.Survey;
import pl.evderex.player.service.GamificationUtils;

public class ProgramFragmentActivity extends DetailsHeaderFragmentActivity
        implements NewsFragment.OnSurveyDownloadedListener {

    /**
     * Used only as the list capacity; the tab order below is what the argument and title switches
     * index.
     */
    private static final int FRAGMENT_COUNT = 3;

    @Override
    protected List<Class<?>> getFragmentsList() {
        List<Class<?>> fragmentsList = new ArrayList<Class<?>>(FRAGMENT_COUNT);
        fragmentsList.add(NewsFragment.class);
        fragmentsList.add(ProgramNowPlayingFragment.class);
        fragmentsList.add(SimmilarChannelsFragment.class);
        return fragmentsList;
    }

    @Override
    protected Bundle getFragmentArguments(int position) {
        Bundle fragArgs = new Bundle();
        switch (position) {
            case 0: {
                // true asks the news tab to fetch a survey, which this activity receives as a
                // NewsFragment.OnSurveyDownloadedListener.
                fragArgs.putBoolean("downloadSurvey", true);
                fragArgs.putString("title", activityTitle);
                fragArgs.putInt("serviceId", serviceId);
                fragArgs.putSerializable("newsType", newsType);
                fragArgs.putInt("fragmentResId",
                        android.R.id.content);
                fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
                break;
            }
            // The schedule tab receives both serviceId and the programme id (channelId), plus the
            // stream URL, image and language.
            case 1: {
                fragArgs.putString("title", activityTitle);
                fragArgs.putInt("serviceId", serviceId);
                fragArgs.putInt("programId", channelId);
                fragArgs.putString("streamUrl", streamUrl);
                fragArgs.putString("image", imageUrl);
                fragArgs.putInt("languageId", languageId);
                fragArgs.putString("title", activityTitle);
                fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
                break;
            }
            case 2:
                fragArgs.putString("title", activityTitle);
                fragArgs.putInt("programId", channelId);
                fragArgs.putInt("languageId", languageId);
                fragArgs.putBoolean("INSIDE_A_SCROLLVIEW", true);
                break;
            // Positions past 2 get null instead of a bundle.
            default:
                fragArgs = null;
                break;
        }

        return fragArgs;
    }

    @Override
    protected CharSequence getFragmentPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                // newsType audycja takes the previous-programmes label; any other type takes the
                // channel programme label.
                title = (newsType == NewsType.audycja) ? language.getLabels()
                        .getProgramDetailsPrevious() : language.getLabels()
                        .getChannelProgram();
                break;
            case 1:
                title = language.getLabels().getChannelSchedule();
                break;
            case 2:
                title = language.getLabels().getChannelSimmilar();
                break;
        }
        return title;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id is reused as the menu item id so onOptionsItemSelected can match
        // it.
        MenuItem add = menu.add(Menu.NONE, R.string.ic_action_add, Menu.NONE,
                R.string.ic_action_add
        );
        boolean contains = false;
        // A null list counts as not favourite.
        List<PlaylistItem> favourites = favouritesData.getFavourites();
        if (favourites != null)
            for(PlaylistItem item : favourites) {
                if (item.id == channelId) {
                    contains = true;
                    break;
                }
            }
        // A filled star when channelId is already in the favourites, an empty one otherwise.
        add.setIcon(contains ? R.drawable.navbar_star : R.drawable.navbar_star_not);

        MenuItemCompat.setShowAsAction(add, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Only service 3 gets the extra LP3 item; it has no icon or show-as-action flag, so it
        // sits in the overflow menu.
        if (serviceId == 3) {
            menu.add(Menu.NONE, R.string.lp3title, Menu.NONE, R.string.lp3title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.string.ic_action_add:
                // -1 marks not found; only the first item with a matching id is removed, so
                // duplicate ids leave the rest in place.
                int index = -1;
                List<PlaylistItem> favourites = favouritesData.getFavourites();
                if (favourites != null) {
                    for (int i = 0; i < favourites.size(); i++) {
                        if (favourites.get(i).id == channelId) {
                            index = i;
                            break;
                        }
                    }
                }
                if(index == -1) { //Not on our list, add to favourites
                    // Built from the screen's stream URL, title, channelId and imageUrl, and typed
                    // FavouriteType.Program.
                    PlaylistItem newFavourite = new PlaylistItem(null, null, streamUrl, null, activityTitle, channelId, imageUrl, imageUrl, FavouriteType.Program, false);
                    favouritesData.addToFavourites(newFavourite);
                    Toast.makeText(this, "Dodano do ulubionych.", Toast.LENGTH_SHORT).show();
                } else {    //Already on our list, remove it from favourites
                    favouritesData.removeFavourite(index);
                    Toast.makeText(this, "Usunięto z ulubionych.", Toast.LENGTH_SHORT).show();
                }
                // Rebuilding the menu reruns onCreateOptionsMenu so the star reflects the toggle.
                invalidateOptionsMenu();
                return true;
            // Added in onCreateOptionsMenu for the programme that has the chart, as its LP3 button.
            case R.string.lp3title:
                intent = new Intent(this, RecordChartActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any activity started for a result that
        // returns 3 leads to LP3Activity; other codes do nothing beyond the super call.
        switch (resultCode) {
            case 3: {
                Intent intent = new Intent(this, LP3Activity.class);
                startActivity(intent);
                break;
            }
            default:
        }
    }

    /**
     * Null until the news tab delivers a survey; the chart button shows only once it is set.
     */
    private Survey survey = null;

    @Override
    public void finish() {
        super.finish();
        // Sets the slide-out animation for the closing screen, so it has to follow super.finish.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

    @Override
    public void onSurveyDownloaded(Survey survey) {
        this.survey = survey;
        invalidateLP3Container();
    }

    public void invalidateLP3Container() {
        // Example: serviceId 3 with no survey shows the container and the LP3 button and hides the
        // chart button. Another service with a survey shows the container and only the chart
        // button. With neither, the whole row is hidden.
        lp3buttonsContainer.setVisibility(serviceId == 3 || survey != null ? View.VISIBLE : View.GONE);
        lp3Button.setVisibility(serviceId == 3 ? View.VISIBLE : View.GONE);
        chartButton.setVisibility(survey != null ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ((EvdeRexApp)(getApplication())).analyticsScreenSend("ProgramChannelPageView");
        GamificationUtils.sendGamificationInfo(getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getApplicationContext(), "ProgramChannelPageView"));
        lp3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgramFragmentActivity.this, RecordChartActivity.class);
                startActivity(intent);
            }
        });
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Reads the field at click time, so the dialog gets the latest survey delivered.
                args.putSerializable("survey", ProgramFragmentActivity.this.survey);
                SurveyFragment frag = new SurveyFragment();
                frag.setArguments(args);
                frag.show(ProgramFragmentActivity.this.getSupportFragmentManager(), null);
            }
        });
        // Run once at start so the buttons match serviceId before any survey arrives;
        // onSurveyDownloaded runs it again later.
        invalidateLP3Container();
	}
}
