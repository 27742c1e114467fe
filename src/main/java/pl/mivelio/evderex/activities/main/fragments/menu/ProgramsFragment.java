/*
 * Shows a grid of all programs from the REST service and opens a player screen for the tapped one.
 * The overrides give the generic grid fragment its items, title and tap handling. Video channels
 * go to VideoActivity with a single stream chosen by Android version. Other programs go to
 * ProgramFragmentActivity with the ids needed for their news and their MP3 link. Analytics records
 * the view as "BroadcastPageView", and gamification records it as "CategoriesPageView".
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import pl.mivelio.evderex.activities.details.ProgramFragmentActivity;
import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.AlternateStationsStream;
import pl.mivelio.evderex.data.json.Program;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class ProgramsFragment extends GenericGridViewFragment<Program> {
	
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// analytics
		EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
		EasyTracker.getTracker().sendView("BroadcastPageView");
		// gamification
		GamificationUtils.sendGamificationInfo(getActivity().getApplicationContext(), 
				GamificationInfoBuilder.buildScreenStarted(getActivity().getApplicationContext(), "CategoriesPageView"));
	}
	
	@Override
	protected List<Program> getGridViewElements() throws Exception {
		
		// Any exception from the request is thrown on to the caller.
		return serviceManager.getProgramsItems().programs;
	}

	@Override
	protected void onGridItemClick(AdapterView<?> parent, View view,
    		int position, long id) {
    	Program item = gridViewAdapter.getItem(position);
		
		if (item.isVideoChannel())
		{
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("videoId", item.id);
			// Above JELLY_BEAN only the "iPhone" stream is tried, with no RTSP fallback. At
			// JELLY_BEAN and below only "RTSP" is tried.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			{				
				String link = getStreamUri(item.alternateStationsStreams, "iPhone");
				// The link is null when no stream has that name, and is stored as a null extra.
				intent.putExtra("videoUrl", link);
			}
			else
			{
				String link = getStreamUri(item.alternateStationsStreams, "RTSP");
				intent.putExtra("videoUrl", link);
			}
			startActivity(intent);
		}
		else
		{			
			Intent intent = new Intent(getActivity(), ProgramFragmentActivity.class);
			intent.putExtra("title", item.title);
			// Two different ids go out: programId is sent as "serviceId" for the news request, and
			// id is sent as "programId".
			intent.putExtra("serviceId", item.programId);
			// The enum goes through putExtra's Serializable overload, so the receiver reads it
			// with getSerializableExtra.
			intent.putExtra("newsType", NewsType.program);
			intent.putExtra("programId", item.id);
			intent.putExtra("image", item.image);
			// The name match is case-insensitive, so a stream named "mp3" also matches.
			String link = getStreamUri(item.alternateStationsStreams, "MP3");
			intent.putExtra("streamUrl", link);
	        startActivity(intent);
	        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
    }
	
	@Override
	protected void setTitle() {
		
		getSherlockActivity().getSupportActionBar().setTitle(R.string.menuProgramsTitle);
	}
	
	/**
	 * Returns the link of the first stream named MP3 (case-insensitive),
	 * or null if there is none.
	 * 
	 * @param streams
	 * @return
	 */
	private String getStreamUri(List<AlternateStationsStream> streams)
	{
		String link = null;
				
		for (AlternateStationsStream stream : streams)
		{
			if (stream.name.toLowerCase().equals("MP3".toLowerCase()))
			{
				link = stream.link;
				break;
			}				
		}
		
		return link;
		
	}
	
	/**
	 * Returns the link of the first stream whose name matches the given type
	 * (case-insensitive), or null if there is none.
	 * 
	 * @param streams
	 * @param type
	 * 			stream name, e.g. MP3, RTSP or iPhone
	 * @return
	 */
	private String getStreamUri(List<AlternateStationsStream> streams, String type)
	{
		String link = null;
				
		// A null list, or a stream with a null name, throws NullPointerException here.
		for (AlternateStationsStream stream : streams)
		{
			if (stream.name.toLowerCase().equals(type.toLowerCase()))
			{
				link = stream.link;
				// Stopping at the first match means list order decides between duplicate names.
				break;
			}				
		}
		
		return link;
		
	}
}
