/*
 * Shows a grid of the programs in one custom category, fetched by the categoryId argument, and
 * opens the right screen for a tapped item. Video channels stop the music service and start the
 * video player with an "iPhone" stream. Items in the Programy category open the program screen
 * with its MP3 stream, and all other items open the channel screen with the same kind of stream.
 * The action-bar title comes from the "title" argument.
 */
package pl.evderex.player.activities.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.activities.details.ChannelFragmentActivity;
import pl.evderex.player.activities.details.ProgramFragmentActivity;
import pl.evderex.player.activities.generic.GenericGridViewFragment;
import pl.evderex.player.activities.video.VideoActivity;
import pl.evderex.player.data.CategoryType;
import pl.evderex.player.data.NewsType;
import pl.evderex.player.data.json.AlternateStationsStream;
import pl.evderex.player.data.json.Program;
import pl.evderex.player.rest.RestServiceManager;
import pl.evderex.player.utils.LolipopUtils;

public class CategoryFragment extends GenericGridViewFragment<Program> {
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	
	private int categoryId = -1;

	private boolean setTitle = false;

	@Override
	protected List<Program> getGridViewElements() throws Exception {
		categoryId = getArguments().getInt("categoryId");
		
		setTitle = getArguments().getBoolean("setTitle");

		return serviceManager.getCustomCategory(categoryId).programs;
	}

	@Override
	protected void onGridItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Program clickedItem = gridViewAdapter.getItem(position);

		if (clickedItem.isVideoChannel()) {
			Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
			getActivity().startService(LolipopUtils.createExplicitFromImplicitIntent(getActivity(), i));

			Intent intent = new Intent(getActivity(), VideoActivity.class);
			
			intent.putExtra("videoId", clickedItem.id);
			// The stream name is matched to "iPhone" without regard to case; when no stream
			// matches, a null URL is passed.
			intent.putExtra("videoUrl", getStreamUri(clickedItem.alternateStationsStreams, "iPhone"));
			startActivity(intent);
		} else if (clickedItem.category == CategoryType.Programy) {
			Intent intent = new Intent(getActivity(),
					ProgramFragmentActivity.class);
			
			intent.putExtra("title", clickedItem.title);
			// The absolute value is used, so a programId of -12 is sent as serviceId 12.
			intent.putExtra("serviceId", Math.abs(clickedItem.programId));
			intent.putExtra("newsType", NewsType.program);
			intent.putExtra("programId", clickedItem.id);
			intent.putExtra("image", clickedItem.image);
			intent.putExtra("streamUrl",
					getStreamUri(clickedItem.alternateStationsStreams));
			intent.putExtra("channelDescription", clickedItem.description);
			intent.putExtra("languageId", clickedItem.languageId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else {
			Intent intent = new Intent(getActivity(),
					ChannelFragmentActivity.class);

			intent.putExtra("title", clickedItem.title);
			intent.putExtra("programId", clickedItem.id);
			intent.putExtra("image", clickedItem.image);
			intent.putExtra("streamUrl",
					getStreamUri(clickedItem.alternateStationsStreams));
			intent.putExtra("channelDescription", clickedItem.description);
			intent.putExtra("languageId", clickedItem.languageId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The custom title from the arguments is applied after the base view is created.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setCustomTitle(getArguments().getString("title"));

		return view;
	}

	@Override
	protected void setTitle() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.title_section3);
	}

	protected void setCustomTitle(String title) {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				title);
	}

	/**
	 * Returns the link of the first stream whose name is "mp3" in any letter case, or null if none
	 * matches. The list must not be null, since the for-each loop would throw on it.
	 */
	private String getStreamUri(List<AlternateStationsStream> streams) {
		String result = null;

		for (AlternateStationsStream stream : streams) {
			if (stream.name.toLowerCase().equals(
					"MP3".toLowerCase())) {
				result = stream.link;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Same first-match rule as above, but compares against the given pattern, with both sides
	 * lower-cased.
	 */
	private String getStreamUri(List<AlternateStationsStream> streams, String pattern) {
		String result = null;

		for (AlternateStationsStream stream : streams) {
			if (stream.name.toLowerCase().equals(pattern.toLowerCase())) {
				result = stream.link;
				break;
			}
		}

		return result;
	}
}
