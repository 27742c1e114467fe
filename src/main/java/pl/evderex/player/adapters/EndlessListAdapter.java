package pl.evderex.player.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that grows page by page. While a page is loading it shows one extra row, inflated
 * from the progress layout, after the items.
 */
public abstract class EndlessListAdapter<T> extends BaseAdapter
{
	/**
	 * Rows from the end of the list at which the next page is asked for.
	 */
	private static final int VISIBLE_THRESHOLD = 2;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_PROGRESS = 1;

	private Activity activity;
	private ListView listView;
	private int progressLayoutId;
	private List<T> items = new ArrayList<T>();
	private boolean loadingData = false;

	public EndlessListAdapter(Activity activity, ListView listView, int progressLayoutId)
	{
		this.activity = activity;
		this.listView = listView;
		this.progressLayoutId = progressLayoutId;
	}

	public abstract View doGetView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount()
	{
		return loadingData ? items.size() + 1 : items.size();
	}

	@Override
	public T getItem(int position)
	{
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position < items.size() ? TYPE_ITEM : TYPE_PROGRESS;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (getItemViewType(position) == TYPE_PROGRESS)
		{
			if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(progressLayoutId, parent, false);
			return convertView;
		}
		return doGetView(position, convertView, parent);
	}

	public void addAll(List<T> newItems)
	{
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void clear()
	{
		items.clear();
		notifyDataSetChanged();
	}

	public void setIsLoadingData(boolean loadingData)
	{
		this.loadingData = loadingData;
		notifyDataSetChanged();
	}

	public boolean isLoadingData()
	{
		return loadingData;
	}

	/**
	 * True when no page is loading, some items are shown and the list is scrolled to within
	 * VISIBLE_THRESHOLD rows of its end. The first page is always asked for by the caller.
	 */
	public boolean shouldRequestNextPage(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		return !loadingData && !items.isEmpty()
				&& firstVisibleItem + visibleItemCount >= totalItemCount - VISIBLE_THRESHOLD;
	}

	public ListView getListView()
	{
		return listView;
	}
}
