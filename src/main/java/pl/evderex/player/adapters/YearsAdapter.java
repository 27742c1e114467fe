/*
 * Lists the years of an Lp3YearsList, one text row each, and highlights the selected row in red
 * while the rest stay white; setSelectedItem moves the highlight and redraws the list.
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
import pl.evderex.player.data.json.Lp3YearsList;

public class YearsAdapter extends BaseAdapter {

    private Context context;
    private Lp3YearsList lp3YearsList;
    /**
     * Starts at the last index, or -1 for an empty list, in which case no row is red.
     */
    private int selectedItem;

    public YearsAdapter(Context context, Lp3YearsList lp3YearsList) {
        this.context = context;
        this.lp3YearsList = lp3YearsList;
        selectedItem = lp3YearsList.size()-1;
    }

    @Override
    public int getCount() {
        return lp3YearsList.size();
    }

    @Override
    public Object getItem(int i) {
        return lp3YearsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        YearsAdapterHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_year, null);

            holder = new YearsAdapterHolder((TextView) view.findViewById(R.id.yearTV));

            view.setTag(holder);
        } else {

            holder = (YearsAdapterHolder) view.getTag();

        }

        // Row text is the element's toString().
        holder.yearsTV.setText(lp3YearsList.get(i).toString());
        // Both colours are set so a recycled row does not keep red from an earlier position.
        if(selectedItem == i) {
            holder.yearsTV.setTextColor(Color.RED);
        } else {
            holder.yearsTV.setTextColor(Color.WHITE);
        }

        return view;
    }

    /**
     * Redraws the list even when the position is unchanged; a position outside the list highlights
     * nothing.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    private class YearsAdapterHolder {
        public TextView yearsTV;
        public YearsAdapterHolder(TextView yearsTV) {
            this.yearsTV = yearsTV;
        }
    }

}
