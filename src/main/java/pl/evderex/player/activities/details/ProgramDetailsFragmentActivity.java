/*
 * Shows program details as a pager with an optional news tab followed by a description tab. While
 * hasPrevious is true, the tabs are news then description. dontHaveAnyPrevious drops the news tab,
 * and after that position 0 gets the description's arguments and title.
 */
package pl.evderex.player.activities.details;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.fragments.ChannelDescriptionFragment;
import pl.evderex.player.activities.details.generic.DetailFragmentActivity;
import pl.evderex.player.activities.main.fragments.menu.NewsFragment;
import pl.evderex.player.data.NewsType;

public class ProgramDetailsFragmentActivity extends DetailFragmentActivity {

	/**
	 * Used only as the list's starting capacity, so changing it does not change the tab count.
	 */
	private int FRAGMENT_COUNT = 2;
	private boolean hasPrevious = true;

	@Override
	protected List<Class<?>> getFragmentsList() {
		List<Class<?>> fragmentsList = new ArrayList<Class<?>>(FRAGMENT_COUNT);
		if (hasPrevious) {
			fragmentsList.add(NewsFragment.class);
		}
		fragmentsList.add(ChannelDescriptionFragment.class);
		return fragmentsList;
	}
	
	/**
	 * Both tabs shift down by one here, so the adapter and the title indicator are told to re-read
	 * their positions after the flag flips.
	 */
	public void dontHaveAnyPrevious() {
		hasPrevious = false;
		FRAGMENT_COUNT = 1;
		sectionsPagerAdapter.notifyChangeInPosition();
        sectionsPagerAdapter.notifyDataSetChanged();
        titleIndicator.notifyDataSetChanged();
	}

	@Override
	protected Bundle getFragmentArguments(int position) {
		Bundle fragArgs = new Bundle();
		switch (position) {
		case 0:
			if (!hasPrevious) {
				fragArgs.putInt("serviceId", serviceId);
				break;
			}
			// This news tab is told not to download a survey, unlike the one on the program
			// screen; fragmentResId points at the activity's root content view.
			fragArgs.putBoolean("downloadSurvey", false);
			fragArgs.putString("title", activityTitle);
			fragArgs.putInt("serviceId", serviceId);
			fragArgs.putSerializable("newsType", newsType);
			fragArgs.putInt("fragmentResId",
					android.R.id.content);
			break;
		case 1:
			fragArgs.putInt("serviceId", serviceId);
			break;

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
			if (!hasPrevious) {
				title = language.getLabels().getProgramDetailsAbout();
				break;
			}
			// newsType audycja takes the previous-programmes label; any other type, including
			// null, takes the channel programme label.
			title = (newsType == NewsType.audycja) ? language.getLabels()
					.getProgramDetailsPrevious() : language.getLabels()
					.getChannelProgram();

			break;
		case 1:
			title = language.getLabels().getProgramDetailsAbout();
			break;
		}
		return title;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

}
