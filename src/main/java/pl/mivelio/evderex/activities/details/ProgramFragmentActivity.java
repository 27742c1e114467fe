/*
 * Program detail screen with three index-aligned pages: now playing, news and similar channels.
 * The news page gets downloadSurvey set to true. Its listener callback, onSurveyDownloaded, stores
 * the survey and invalidates the menu, so onCreateOptionsMenu adds a survey action. That action
 * opens SurveyFragment as a dialog holding the survey. An activity result code of 3 starts
 * LP3Activity. A favourites action saves the program from fields inherited from
 * DetailFragmentActivity.
 */
package pl.mivelio.evderex.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.activities.details.fragments.ProgramNowPlayingFragment;
import pl.mivelio.evderex.activities.details.fragments.SimmilarChannelsFragment;
import pl.mivelio.evderex.activities.details.fragments.dialog.SurveyFragment;
import pl.mivelio.evderex.activities.details.generic.DetailFragmentActivity;
import pl.mivelio.evderex.activities.main.fragments.menu.NewsFragment;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.evderex.player.data.json.Survey;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class ProgramFragmentActivity extends DetailFragmentActivity implements
		NewsFragment.OnSurveyDownloadedListener {

	/**
	 * Sizes the list for the three pages, indexes 0 to 2, used by every switch below.
	 */
	private static final int FRAGMENT_COUNT = 3;
	/**
	 * Null until onSurveyDownloaded runs, and the survey menu item exists only while it is
	 * non-null. Nothing here saves it across recreation.
	 */
	private Survey survey = null;

	@Override
	protected List<Class<?>> getFragmentsList() {
		List<Class<?>> fragments = new ArrayList<Class<?>>(FRAGMENT_COUNT);
		fragments.add(ProgramNowPlayingFragment.class);
		fragments.add(NewsFragment.class);
		fragments.add(SimmilarChannelsFragment.class);
		return fragments;
	}

	@Override
	protected Bundle getFragmentArguments(int i) {
		Bundle fragArgs = new Bundle();
		switch (i) {
		case 0:
			fragArgs.putString("title", activityTitle);
			fragArgs.putInt("serviceId", serviceId);
			// channelId is passed under the "programId" key, here and for page 2.
			fragArgs.putInt("programId", channelId);
			fragArgs.putString("streamUrl", streamUrl);
			fragArgs.putString("image", imageUrl);
			break;
		case 1:
			// True here, in contrast to ProgramDetailsFragmentActivity, so the news page is asked
			// for a survey.
			fragArgs.putBoolean("downloadSurvey", true);
			fragArgs.putString("title", activityTitle);
			fragArgs.putInt("serviceId", serviceId);
			fragArgs.putSerializable("newsType", newsType);
			fragArgs.putInt("fragmentResId", android.R.id.content);
			break;
		case 2:
			fragArgs.putString("title", activityTitle);
			fragArgs.putInt("programId", channelId);
			break;
		default:
			fragArgs = null;
			break;
		}
		return fragArgs;
	}

	@Override
	protected CharSequence getFragmentPageTitle(int i) {
		String res = null;
		switch (i) {
		case 0:
			res = getString(R.string.program_section_1);
			break;
		case 1:
			res = getString(R.string.program_section_2);
			break;
		case 2:
			res = getString(R.string.program_section_3);
			break;
		default:
			res = null;
			break;
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Checked on every menu build. The first build shows only add-to-favourites; after
		// onSurveyDownloaded invalidates the menu, the survey item is added before it.
		if (survey != null) {
			menu.add(0, R.string.ic_action_survey, 0,
					R.string.ic_action_survey)
					.setIcon(R.drawable.sonda_action)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, R.string.ic_action_add, 0, R.string.ic_action_add)
				.setIcon(R.drawable.add_to_fav)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.string.ic_action_add:
			// The first argument is null and imageUrl fills two slots.
			PlaylistItem fav = new PlaylistItem(null, streamUrl, activityTitle,
					channelId, imageUrl, imageUrl, FavouriteType.Program);
			favouritesData.addToFavourites(fav);
			Toast.makeText(this, "Dodano do ulubionych.", Toast.LENGTH_SHORT)
					.show();
			res = true;
			break;
		case R.string.ic_action_survey:
			Bundle args = new Bundle();
			// The survey goes in as a Serializable under "survey", and the dialog is shown without
			// a tag.
			args.putSerializable("survey", survey);
			SurveyFragment frag = new SurveyFragment();
			frag.setArguments(args);
			frag.show(getSupportFragmentManager(), null);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode and ignores requestCode, so any result of 3 reaching this
		// activity starts the vote screen.
		switch (resultCode) {
		case 3:
			// the survey asked to open the LP3 vote screen
			Intent intent = new Intent(this, LP3Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSurveyDownloaded(Survey survey) {
		this.survey = survey;
		// Makes the menu rebuild so the survey item appears for the non-null survey.
		invalidateOptionsMenu();
	}

	@Override
	public void finish() {
		super.finish();
		// Follows super.finish() so the right-slide animation replaces the default exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTracker easyTracker = EasyTracker.getInstance();
	    easyTracker.setContext(this.getApplicationContext());		
		// Reported under "ProgramChannelPageView", a different name from the channel screen's
		// "SimpleChannelPageView".
		easyTracker.getTracker().sendView("ProgramChannelPageView");	
		
		GamificationUtils.sendGamificationInfo(this.getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(this.getApplicationContext(), "ProgramChannelPageView"));
	}
}
