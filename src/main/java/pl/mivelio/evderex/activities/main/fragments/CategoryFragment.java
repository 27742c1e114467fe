/*
 * Shows the programs of one custom category as a grid; the list is fetched from RestServiceManager
 * using the category id in the arguments. A tapped item opens the video player if it is a video
 * channel, a program screen if its category is Programy, and a channel screen otherwise. Each
 * destination gets a stream link picked from the item's alternate streams by a case-insensitive
 * match on the stream name.
 */
package pl.mivelio.evderex.activities.main.fragments;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pl.mivelio.evderex.activities.details.ChannelFragmentActivity;
import pl.mivelio.evderex.activities.details.ProgramFragmentActivity;
import pl.mivelio.evderex.activities.generic.GenericGridViewFragment;
import pl.mivelio.evderex.activities.video.VideoActivity;
import pl.mivelio.evderex.data.CategoryType;
import pl.mivelio.evderex.data.NewsType;
import pl.mivelio.evderex.data.json.AlternateStationsStream;
import pl.mivelio.evderex.data.json.Program;
import pl.mivelio.evderex.rest.RestServiceManager;
import pl.evderex.player.R;

public class CategoryFragment extends GenericGridViewFragment<Program> {
	private RestServiceManager serviceManager = RestServiceManager.getInstance();
	private int categoryId = -1;
	private boolean setTitle = false;

	@Override
	protected List<Program> getGridViewElements() throws Exception {
		// Arguments are read here rather than in a lifecycle callback, so the id is set just
		// before the request that needs it.
		categoryId = getArguments().getInt("categoryId");
		setTitle = getArguments().getBoolean("setTitle");
		return serviceManager.getCustomCategory(categoryId).programs;
	}

	@Override
	protected void onGridItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
		final Program clickedItem = gridViewAdapter.getItem(position);
		if (clickedItem.isVideoChannel()) {
			final Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("videoId", clickedItem.id);

			// Above JELLY_BEAN the stream named "iPhone" is used, otherwise "RTSP"; if no stream
			// matches, the extra is null.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				intent.putExtra("videoUrl",
								getStreamUri(clickedItem.alternateStationsStreams, "iPhone"));
			} else {
				intent.putExtra("videoUrl",
								getStreamUri(clickedItem.alternateStationsStreams, "RTSP"));
			}

			startActivity(intent);
		} else {
			if (clickedItem.category == CategoryType.Programy) {
				final Intent intent = new Intent(getActivity(), ProgramFragmentActivity.class);
				intent.putExtra("title", clickedItem.title);
				intent.putExtra("serviceId",
								Math.abs(clickedItem.programId));
				intent.putExtra("newsType", NewsType.program);
				intent.putExtra("programId", clickedItem.id);
				intent.putExtra("streamUrl",
								getStreamUri(clickedItem.alternateStationsStreams));
				intent.putExtra("channelDescription",
								clickedItem.description);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
			} else {
				final Intent intent = new Intent(getActivity(), ChannelFragmentActivity.class);
				intent.putExtra("title", clickedItem.title);
				intent.putExtra("programId", clickedItem.id);
				intent.putExtra("streamUrl",
								getStreamUri(clickedItem.alternateStationsStreams));
				intent.putExtra("channelDescription", clickedItem.description);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_left);
			}
		}
	}

	@Override
	protected void setTitle() {
		getSherlockActivity().getSupportActionBar().setTitle(R.string.title_section3);
	}

	/**
	 * Returns the link of the first stream whose name equals "MP3" ignoring case, so "mp3" and
	 * "Mp3" both match. Returns null when none does, including for an empty list.
	 */
	private String getStreamUri(final List<AlternateStationsStream> streams) {
		for (final AlternateStationsStream stream : streams) {
			if (stream.name.toLowerCase().equals("MP3".toLowerCase())) {
				return stream.link;
			}
		}

		return null;
	}

	/**
	 * Same first-match rule as the MP3 version, but for any pattern; both sides are lower-cased
	 * before the comparison.
	 */
	private String getStreamUri(final List<AlternateStationsStream> streams, final String pattern) {
		for (final AlternateStationsStream stream : streams) {
			if (stream.name.toLowerCase().equals(pattern.toLowerCase())) {
				return stream.link;
			}
		}

		return null;
	}
}
