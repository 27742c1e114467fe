/*
 * Backs a list view with Category objects and shows each one's name in the platform's one-line row
 * layout; setItems swaps in the whole list and notifies the view, which then reads getCount,
 * getItem, getItemId and getView from that list.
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

import pl.evderex.player.data.json.Category;

/**
 * Program categories, one row with the name each.
 */
public class CategoryListAdaper extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so the count is 0 before setItems.
     */
    private List<Category> items = new ArrayList<Category>();

    public CategoryListAdaper(Context context) {
        this.context = context;
    }

    public void setItems(List<Category> items) {
        // Keeps the caller's list itself; a null list makes getCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Category getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are category ids, not positions.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(i).name);
        return view;
    }
}
