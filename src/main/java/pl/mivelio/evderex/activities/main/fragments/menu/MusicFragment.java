/*
 * Shows a grid of music programs fetched from the REST service under the category key "muzyka" and
 * opens a player screen for the tapped one. The overrides give the generic grid fragment its
 * items, its action bar title and its tap handling, and the tap handler reads the tapped Program
 * back from gridViewAdapter. Video channels go to VideoActivity with a stream link chosen by
 * Android version. Other programs go to ChannelFragmentActivity with their MP3 link. The page view
 * is reported to analytics and gamification once the activity is created.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import pl.mivelio.evderex.activities.details.ChannelFragmentActivity;
import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.builders.GamificationInfoBuilder;
import pl.mivelio.evderex.data.json.AlternateStationsStream;
import pl.mivelio.evderex.data.json.Program;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.mivelio.evderex.service.GamificationUtils;
import pl.evderex.player.R;

public class MusicFragment extends GenericGridViewFragment<Program> {
	
	/**
	 * Shared singleton, so every fragment that calls getInstance talks to the same manager.
	 */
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
	protected List<Program> getGridViewElements() throws Exception {
		
		// Any exception from the request is thrown on to the caller rather than turned into an
		// empty list.
		return serviceManager.getCategoryItems("muzyka").programs;
	}

	@Override
	protected void onGridItemClick(AdapterView<?> parent, View view,
    		int position, long id) {
    	
    	// The position indexes the adapter's items directly, so it must still be in range when the
    	// tap arrives.
    	Program selectedStation = gridViewAdapter.getItem(position);
		
		if (selectedStation.isVideoChannel())
		{
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("videoId", selectedStation.id);
				
				// Only API levels above JELLY_BEAN (16), that is 17 and later, try the "iPhone"
				// stream first and fall back to "RTSP" when no stream has that name. API 16 and
				// below use RTSP only. For example, with streams named "IPHONE" and "rtsp" on API
				// 18, the IPHONE link is used because names are matched case-insensitively.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
				{				
					String link = getStreamUri(selectedStation.alternateStationsStreams, "iPhone");
					
					if (link != null)
					{
						intent.putExtra("videoUrl", link);	
					}
					else
					{
						// The fallback can still be null when there is no RTSP stream either, and
						// the extra is then stored as null.
						intent.putExtra("videoUrl", getStreamUri(selectedStation.alternateStationsStreams, "RTSP"));
					}
				}
				else
				{
					intent.putExtra("videoUrl", getStreamUri(selectedStation.alternateStationsStreams, "RTSP"));
				}
				startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
	        intent.putExtra("title", selectedStation.title);
	        intent.putExtra("programId", selectedStation.id);
	        // The one-argument overload looks only for an MP3 stream and yields null when there is
	        // none.
	        intent.putExtra("streamUrl", getStreamUri(selectedStation.alternateStationsStreams));
	        intent.putExtra("channelDescription", selectedStation.description );
	        intent.putExtra("image", selectedStation.image);
	        startActivity(intent);
	        // overridePendingTransition applies to the activity just started, so it has to follow
	        // startActivity directly.
	        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
    }
	
	@Override
	protected void setTitle() {
		
		getSherlockActivity().getSupportActionBar().setTitle(R.string.menuMusicTitle);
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
				
		// A null list, or a stream with a null name, throws NullPointerException here instead of
		// returning null.
		for (AlternateStationsStream stream : streams)
		{
			if (stream.name.toLowerCase().equals("MP3".toLowerCase()))
			{
				link = stream.link;
				// Stopping at the first match means that, with duplicate names, list order decides
				// which link wins.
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
				
		for (AlternateStationsStream stream : streams)
		{
			// Both sides are lowercased, so "mp3", "MP3" and "Mp3" all match the type "MP3".
			if (stream.name.toLowerCase().equals(type.toLowerCase()))
			{
				link = stream.link;
				break;
			}				
		}
		
		return link;
		
	}
}
