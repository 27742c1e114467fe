/*
 * Shows a program in two pages, a description and news, at indexes 0 and 1 of all three overrides.
 * Unlike ProgramFragmentActivity, it passes downloadSurvey as false to NewsFragment. It also
 * defines no menu and sends no analytics of its own.
 */
package pl.mivelio.evderex.activities.details;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.activities.details.fragments.ChannelDescriptionFragment;
import pl.mivelio.evderex.activities.details.generic.DetailFragmentActivity;
import pl.mivelio.evderex.activities.main.fragments.menu.NewsFragment;
import pl.evderex.player.R;

public class ProgramDetailsFragmentActivity extends DetailFragmentActivity{
	
	/**
	 * Sizes the fragment list and matches the two cases handled in each switch.
	 */
	private static final int FRAGMENT_COUNT = 2;	

	@Override
	protected List<Class<?>> getFragmentsList() {
		List<Class<?>> fragments = new ArrayList<Class<?>>(FRAGMENT_COUNT);
		fragments.add(ChannelDescriptionFragment.class);
		fragments.add(NewsFragment.class);
		return fragments;
	}

	@Override
	protected Bundle getFragmentArguments(int i) {
		Bundle fragArgs = new Bundle();
		switch(i)
		{
		case 0:
			// The description page receives only serviceId.
			fragArgs.putInt("serviceId", serviceId);
			break;
		case 1:
			// False, so this news page is not asked for a survey.
			fragArgs.putBoolean("downloadSurvey", false);
			fragArgs.putString("title", activityTitle);
			fragArgs.putInt("serviceId", serviceId);        	
			fragArgs.putSerializable("newsType", newsType);
			// Passes the window's content view id under "fragmentResId".
			fragArgs.putInt("fragmentResId", android.R.id.content);
			break;
		default:
			fragArgs = null;
			break;
		}		
		return fragArgs;
	}

	@Override
	protected CharSequence getFragmentPageTitle(int i) {
		String res=null;
		switch(i)
		{
		case 0:
			// Index 0 uses a literal title while index 1 comes from resources; any other index
			// returns null.
			res = "Opis";
			break;
		case 1:
			res = getString(R.string.program_section_2);
			break;		
		default:
			res = null;
			break;
		}
		return res;
	}		
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
