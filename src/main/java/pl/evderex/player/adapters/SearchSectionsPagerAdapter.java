/*
 * Supplies the six tabs of the search screen, each a new SearchFragment whose arguments pick what
 * it searches. getPageTitle and getArguments switch on the same positions 0 to 5, so a tab's title
 * and its search filter stay paired by index.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.evderex.player.activities.search.fragments.SearchFragment;
import pl.evderex.player.data.SearchItemType;
import pl.evderex.player.data.SearchType;

public class SearchSectionsPagerAdapter extends FragmentPagerAdapter {

    public SearchSectionsPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already held by
     * the FragmentManager, so each fragment gets its arguments once.
     */
    @Override
    public Fragment getItem(int position) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = getArguments(position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Positions outside 0 to 5 get an empty title.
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

    @Override
    public int getCount() {
        // Must match the cases in getPageTitle and getArguments; a position beyond them would get
        // an empty title and null arguments.
        return 6;
    }

    private Bundle getArguments(int position) {
        Bundle args = new Bundle();

        // Positions 0 and 3 set only a searchType and no searchItemType; 3 is the only tab using
        // SearchType.Sklep, all others use SearchType.Radio.
        switch (position) {
            case 0:
                args.putSerializable("searchType", SearchType.Radio);
                break;
            case 1:
                args.putSerializable("searchType", SearchType.Radio);
                args.putSerializable("searchItemType", SearchItemType.Artykul);
                break;
            case 2:
                args.putSerializable("searchType", SearchType.Radio);
                args.putSerializable("searchItemType", SearchItemType.Audio);
                break;
            case 3:
                args.putSerializable("searchType", SearchType.Sklep);
                break;
            case 4:
                args.putSerializable("searchType", SearchType.Radio);
                args.putSerializable("searchItemType", SearchItemType.LudziePolskiegoRadia);
                break;
            case 5:
                args.putSerializable("searchType", SearchType.Radio);
                args.putSerializable("searchItemType", SearchItemType.InformacjeOAudycji);
                break;
            default:
                args = null;
                break;
        }

        return args;
    }
}
