/*
 * Shows a grid of service categories from the REST service. Tapping one opens ServiceActivity for
 * that category's news. The overrides give the generic grid fragment its items, title and tap
 * handling. The page view is reported to analytics and gamification once the activity is created.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.activities.main.ServiceActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.NewsType;
import pl.evderex.player.data.json.ServiceCategory;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class ServicesFragment extends GenericGridViewFragment<ServiceCategory> {
	
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		EasyTracker.getTracker().sendView("ChannelsPageView");
		// gamification
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), 
				GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "ChannelsPageView"));
	}
	
	@Override
	protected List<ServiceCategory> getGridViewElements() throws Exception {
		// Any exception from the request is thrown on to the caller.
		return serviceManager.getServiceCategories().getServiceCategories();
	}

	@Override
	protected void onGridItemClick(AdapterView<?> parent, View view,
    		int position, long id) {
    	// The same position is looked up twice, once for the category id and once for the title.
    	performFragmentTransaction(gridViewAdapter.getItem(position).categoryId, gridViewAdapter.getItem(position).getTitle());
    }
	
	@Override
	protected void setTitle() {
		getSherlockActivity().getSupportActionBar().setTitle(R.string.title_section3);
	}
	
	private void performFragmentTransaction(int categoryId, String title) {
		
		Bundle data = new Bundle();
    	// The category id goes out under "serviceId", the key that NewsFragment reads from its
    	// arguments.
    	data.putInt("serviceId", categoryId);
    	// Category news is requested with NewsType.kategoria, which is also NewsFragment's default
    	// type.
    	data.putSerializable("newsType", NewsType.kategoria);
    	data.putInt("fragmentResId", R.id.fragmentHolder);
    	data.putString("title", title);
    	
    	Intent intent = new Intent(getActivity(), ServiceActivity.class);
    	// replaceExtras makes the bundle the intent's whole set of extras.
    	intent.replaceExtras(data);
    	startActivity(intent);
    	// Called right after startActivity, so the slide animation applies to ServiceActivity.
    	getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
