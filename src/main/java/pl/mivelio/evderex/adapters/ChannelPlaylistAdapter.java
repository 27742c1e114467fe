/*
 * Adapts a list of channel schedule entries into list rows that show each entry's vocalist and
 * title, with a selector view marking entries flagged as played. setItems swaps in a new list and
 * refreshes the view. setPlayedItem moves the played flag, by title, onto the matching entries,
 * and getView shows that flag whenever a row is next bound.
 */
package pl.mivelio.evderex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.data.json.ChannelScheduleItem;
import pl.evderex.player.R;

public class ChannelPlaylistAdapter extends BaseAdapter {

    private List<ChannelScheduleItem> items = new ArrayList<ChannelScheduleItem>();
    private Context context = null;

    public ChannelPlaylistAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current items are kept; otherwise the given list is held by
     * reference, not copied.
     */
    public void setItems(List<ChannelScheduleItem> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
    
    /**
     * First clears every flag, then sets it on each entry whose title equals the argument, so
     * entries with the same title all end up marked; no refresh is requested here.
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
    public ChannelScheduleItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_playlist, parent, false);
        }
        ChannelScheduleItem item = getItem(position);
        TextView time = (TextView) convertView.findViewById(R.id.timeline);
        time.setText(item.vocalist);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(item.title);
        
        View selectedView = convertView.findViewById(R.id.selector);
        if (item.isPlayed) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }

}
