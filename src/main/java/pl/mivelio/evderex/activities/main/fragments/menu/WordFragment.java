/*
 * Grid of programs from the "slowo" category that opens each one according to its kind. A video
 * channel goes to VideoActivity with a stream chosen by platform version. Any other program goes
 * to ChannelFragmentActivity with its MP3 stream and details. Both getStreamUri overloads search
 * alternateStationsStreams by stream name.
 */
package pl.mivelio.evderex.activities.main.fragments.menu;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.mivelio.evderex.activities.details.ChannelFragmentActivity;
import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.data.json.AlternateStationsStream;
import pl.mivelio.evderex.data.json.Program;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class WordFragment extends GenericGridViewFragment<Program> {

	private RestServiceManager serviceManager = RestServiceManager.getInstance();

	@Override
	protected List<Program> getGridViewElements() throws Exception {
		return serviceManager.getCategoryItems("slowo").programs;
	}

	@Override
	protected void onGridItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Program item = gridViewAdapter.getItem(position);
		if (item.isVideoChannel()) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("videoId", item.id);
			// Devices above JELLY_BEAN (API 16) get the stream named "iPhone" and older ones the
			// "RTSP" stream; either is null when no stream has that name.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
				intent.putExtra("videoUrl", getStreamUri(item.alternateStationsStreams, "iPhone"));	
			} else {
				intent.putExtra("videoUrl", getStreamUri(item.alternateStationsStreams, "RTSP"));
				
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					ChannelFragmentActivity.class);
			intent.putExtra("title", item.title);
			intent.putExtra("programId", item.id);
			// Non-video programs get the MP3 stream, or null when none is listed.
			intent.putExtra("streamUrl", getStreamUri(item.alternateStationsStreams));
			intent.putExtra("channelDescription", item.description);
			intent.putExtra("image", item.image);
			startActivity(intent);
			WordFragment.this.getActivity().overridePendingTransition(
					R.anim.slide_in_left, R.anim.slide_out_left);
		}

	}

	private String getStreamUri(List<AlternateStationsStream> alternateStationsStreams) {
		String streamUri = null;
		// The match ignores case, so "mp3" or "Mp3" also qualify, the first match wins, and the
		// result is null when nothing matches.
		for (AlternateStationsStream stream : alternateStationsStreams) {
			if (stream.name.toLowerCase().equals("MP3".toLowerCase())) {
				streamUri = stream.link;
				break;
			}
		}
		return streamUri;
	}

	private String getStreamUri(List<AlternateStationsStream> alternateStationsStreams,
			String name) {
		String streamUri = null;
		for (AlternateStationsStream stream : alternateStationsStreams) {
			// Same search with a caller-given name, compared in lower case on both sides, so
			// "rtsp" matches a stream named "RTSP".
			if (stream.name.toLowerCase().equals(name.toLowerCase())) {
				streamUri = stream.link;
				break;
			}
		}
		return streamUri;
	}

	@Override
	protected void setTitle() {
		getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.menuWordsTitle);
	}

}
