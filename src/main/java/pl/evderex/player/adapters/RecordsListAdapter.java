/*
 * Shows each record's getNotowanie() text as a row and highlights one selected row in red, all
 * others in white; setSelectedItem moves the highlight and redraws the list.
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
import pl.evderex.player.data.json.Lp3RecordList;

public class RecordsListAdapter extends BaseAdapter {

    private Context context;
    private Lp3RecordList lp3RecordsList;
    /**
     * Starts at the last index; for an empty record list this is -1, so no row is highlighted.
     */
    private int selectedItem;

    public RecordsListAdapter(Context context, Lp3RecordList lp3RecordList) {
        this.context = context;
        lp3RecordsList = lp3RecordList;
        selectedItem = lp3RecordList.getRecords().size()-1;
    }

    @Override
    public int getCount() {
        return lp3RecordsList.getRecords().size();
    }

    @Override
    public Object getItem(int i) {
        return lp3RecordsList.getRecords().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecordsAdapterHolder holder = null;

        // New rows are inflated and get a holder in their tag; recycled rows reuse that holder.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_record_list, null);

            holder = new RecordsAdapterHolder((TextView) view.findViewById(R.id.recordTV));

            view.setTag(holder);
        } else {

            holder = (RecordsAdapterHolder) view.getTag();

        }

        holder.recordsTV.setText(lp3RecordsList.getRecords().get(i).getNotowanie());
        // Both colours are set explicitly because a recycled view may still be red from the row it
        // showed before.
        if(selectedItem == i) {
            holder.recordsTV.setTextColor(Color.RED);
        } else {
            holder.recordsTV.setTextColor(Color.WHITE);
        }

        return view;
    }

    /**
     * A position outside the list leaves no row highlighted; the list is redrawn even if the
     * position is unchanged.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    private class RecordsAdapterHolder {
        public TextView recordsTV;
        public RecordsAdapterHolder(TextView recordsTV) {
            this.recordsTV = recordsTV;
        }
    }

}
