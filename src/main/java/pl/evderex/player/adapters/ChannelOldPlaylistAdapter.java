/*
 * Backs a list view with schedule items, showing each item's vocalist in the timeline field, its
 * title in the name field, and a selector view for played items. Callers replace the list with
 * setItems and mark the current song with setPlayedItem. getView reads the isPlayed flags that
 * setPlayedItem leaves behind.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.json.ChannelScheduleItem;

public class ChannelOldPlaylistAdapter extends BaseAdapter {
	private Context context = null;

	private List<ChannelScheduleItem> items = new ArrayList<>();

	public ChannelOldPlaylistAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored and the current items are kept. The given list is held by reference,
	 * not copied.
	 */
	public void setItems(List<ChannelScheduleItem> items) {
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears every flag first, then sets it on each item whose title equals the given one, so
	 * repeated titles are all marked. An item whose title is null makes the equals call throw. No
	 * redraw is requested here.
	 */
	public void setPlayedItem(String title) {
		for (ChannelScheduleItem item : items) {
			item.isPlayed = false;
		}

		for (ChannelScheduleItem item : items) {
			if (item.title.equals(title)) {
				item.isPlayed = true;
			}
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ChannelScheduleItem getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Reuses a recycled row when the list offers one. Otherwise it inflates a new row without
		// attaching it, since the list attaches it itself.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_channel_playlist_old, parent, false);
		} else {
			view = convertView;
		}

		ChannelScheduleItem item = getItem(position);

		//set item parameters
		TextView time = (TextView) view.findViewById(R.id.timeline);
		time.setText(item.vocalist);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(item.title);

		View selectedView = view.findViewById(R.id.selector);
		// INVISIBLE rather than GONE keeps the selector's space in the layout for unplayed rows.
		if (item.isPlayed) {
			selectedView.setVisibility(View.VISIBLE);
		} else {
			selectedView.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
