/*
 * Backs a list view with the playlist of a channel schedule. Empty artist or title fields are
 * hidden, the played song is colored when the selector is enabled, and row backgrounds alternate.
 * The schedule set through setItems is the only source for count and items. setPlayedItem flips
 * isPlayed flags on its playlist entries, and getView reads them when rows are next drawn.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.evderex.player.R;
import pl.evderex.player.data.json.ChannelSchedule;
import pl.evderex.player.data.json.ChannelScheduleItem;

public class ChannelPlaylistAdapter extends BaseAdapter {
	private Context context = null;
	private ChannelSchedule items;
	/**
	 * When false, played items are drawn in the normal color, so the highlight is switched off.
	 */
	private Boolean showSelector = true;

	private final int evenBGColor;
	private final int redColor;
	private final int normalColor;

	/**
	 * Reads the three colors once here so getView does not resolve them per row.
	 */
	public ChannelPlaylistAdapter(Context context, Boolean showSelector) {
		this.context = context;
		this.showSelector = showSelector;
		evenBGColor = context.getResources().getColor(R.color.list_even_bg);
		redColor = context.getResources().getColor(R.color.new_pink);
		normalColor = context.getResources().getColor(R.color.list_normal_color);
	}

	public void setItems(ChannelSchedule items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Needs setItems to have given a schedule with a non-null playlist. Items with a null title
	 * are skipped rather than compared. Every matching title is marked, so repeated titles are all
	 * highlighted.
	 */
	public void setPlayedItem(String title) {
		for (ChannelScheduleItem item : items.playlist) {
			item.isPlayed = false;
		}

		for (ChannelScheduleItem item : items.playlist) {
			if (item.title != null && item.title.equals(title)) {
				item.isPlayed = true;
			}
		}

	}

	@Override
	public int getCount() {
		// Returns zero while no schedule or playlist is set, so the list shows empty instead of
		// failing.
		if (items != null && items.playlist != null) {
			return items.playlist.size();
		} else {
			return 0;
		}
	}

	@Override
	public ChannelScheduleItem getItem(int location) {
		return items.playlist.get(location);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_channel_playlist, parent, false);
		} else {
			view = convertView;
		}

		ChannelScheduleItem item = getItem(position);

		TextView artist = (TextView) view.findViewById(R.id.artist);
		TextView title = (TextView) view.findViewById(R.id.title);

		// Null and empty strings both collapse the view with GONE so it takes no space.
		if (item.vocalist != null && !item.vocalist.equals("")) {
			artist.setVisibility(View.VISIBLE);
			artist.setText(item.vocalist);
		} else {
			artist.setVisibility(View.GONE);
		}
		if (item.title != null && !item.title.equals("")) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.title);
		} else {
			title.setVisibility(View.GONE);
		}

		// Both branches set a color because a recycled row may still carry the highlight from an
		// earlier item.
		if (item.isPlayed && showSelector) {
			title.setTextColor(redColor);
			artist.setTextColor(redColor);
		} else {
			title.setTextColor(normalColor);
			artist.setTextColor(normalColor);
		}
		// Even positions get white and odd ones list_even_bg. For example, position 3 gives 3 % 2
		// = 1, so it uses evenBGColor.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.WHITE);
		} else {
			view.setBackgroundColor(evenBGColor);
		}

		return view;
	}
}
