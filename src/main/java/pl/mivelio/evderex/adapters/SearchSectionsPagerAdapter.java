/*
 * Supplies six search tabs. Each is a new SearchFragment whose arguments pick a SearchType and,
 * for some tabs, a SearchItemType, while getPageTitle gives the matching label. Labels and
 * arguments are tied together only by position, so both switches and getCount must change
 * together.
 */
package pl.mivelio.evderex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.mivelio.evderex.activities.search.fragments.SearchFragment;
import pl.mivelio.evderex.data.SearchItemType;
import pl.mivelio.evderex.data.SearchType;

public class SearchSectionsPagerAdapter extends FragmentPagerAdapter {

	public SearchSectionsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, and
		// each call builds a new one.
		Fragment fragment = new SearchFragment();
		Bundle args = getArguments(i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Matches the six cases in each switch; any larger count would give the extra tabs an
		// empty title and null arguments.
		return 6;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0–5 get an empty title.
		String title = "";
		switch (position) {
		case 0:
			title = "Wszystko";
			break;
		case 1:
			title = "Artykuły";
			break;
		case 2:
			title = "Audio";
			break;
		case 3:
			title = "Sklep";
			break;
		case 4:
			title = "Ludzie";
			break;
		case 5:
			title = "Informacje o audycji";
			break;
		}
		return title;
	}

	private Bundle getArguments(int position) {
		// Stays null for positions outside 0–5, and that null is passed to setArguments as is.
		Bundle fragArgs = null;
		switch (position) {
		case 0:
			fragArgs = new Bundle();
			// Tabs 0 and 3 set only searchType; the other tabs also set searchItemType.
			fragArgs.putSerializable("searchType", SearchType.Radio);
			break;
		case 1:
			fragArgs = new Bundle();
			fragArgs.putSerializable("searchType", SearchType.Radio);
			fragArgs.putSerializable("searchItemType", SearchItemType.Artykul);
			break;
		case 2:
			fragArgs = new Bundle();
			fragArgs.putSerializable("searchType", SearchType.Radio);
			fragArgs.putSerializable("searchItemType", SearchItemType.Audio);
			break;
		case 3:
			fragArgs = new Bundle();
			fragArgs.putSerializable("searchType", SearchType.Sklep);
			break;
		case 4:
			fragArgs = new Bundle();
			fragArgs.putSerializable("searchType", SearchType.Radio);
			fragArgs.putSerializable("searchItemType",
					SearchItemType.LudziePolskiegoRadia);
			break;
		case 5:
			fragArgs = new Bundle();
			fragArgs.putSerializable("searchType", SearchType.Radio);
			fragArgs.putSerializable("searchItemType",
					SearchItemType.InformacjeOAudycji);
			break;
		}
		return fragArgs;
	}
}
