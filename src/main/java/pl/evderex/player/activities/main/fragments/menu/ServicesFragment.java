/*
 * Shows the service categories from the server in a grid and opens ServiceActivity for the tapped
 * one. The activity receives the category id as "serviceId", the category news type, the fragment
 * holder id and the title. These "serviceId" and "newsType" keys are the ones NewsFragment reads
 * from its arguments.
 */
package pl.evderex.player.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.evderex.player.EvdeRexApp;
import pl.evderex.player.R;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.activities.main.ServiceActivity;
import pl.evderex.player.builders.GamificationInfoBuilder;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.ServiceCategory;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.service.GamificationUtils;

public class ServicesFragment extends GenericGridViewFragment<ServiceCategory>
{
    private RestServiceManager serviceManager = RestServiceManager.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((EvdeRexApp)getActivity().getApplication()).analyticsScreenSend("ChannelsPageView");
        GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "ChannelsPageView"));
    }

    @Override
    protected List<ServiceCategory> getGridViewElements() throws Exception
    {
        // Exceptions from the request are declared to propagate to the caller.
        return serviceManager.getServiceCategories().getServiceCategories();
    }

    @Override
    protected void onGridItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The same position is looked up twice, once for the id and once for the title.
        performFragmentTransaction(gridViewAdapter.getItem(position).categoryId , gridViewAdapter.getItem(position).getTitle());
    }

    @Override
    protected void setTitle()
    {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_section3);
    }

    /**
     * Despite its name, this performs no fragment transaction. It builds an extras bundle and
     * starts ServiceActivity with a slide animation.
     */
    private void performFragmentTransaction(int serviceId, String title)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("serviceId", serviceId);
        arguments.putSerializable("newsType", NewsType.kategoria);

        // The layout id of the fragment container is passed as a plain int argument.
        arguments.putInt("fragmentResId", R.id.fragmentHolder);
        arguments.putString("title", title);

        Intent intent = new Intent(getActivity(), ServiceActivity.class);
        // replaceExtras makes this bundle the intent's whole extras set.
        intent.replaceExtras(arguments);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
