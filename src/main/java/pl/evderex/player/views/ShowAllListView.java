package pl.evderex.player.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Simple list view based on LinearLayout. Uses getCount(), addView
 * and refresh to avoid throwing away existing views.
 */
public class ShowAllListView extends LinearLayout {

	final Object refreshLock = new Object();

	BaseAdapter myAdapter;

	AdapterView.OnItemClickListener onItemClickListener;

	public ShowAllListView(Context context) {
		super(context);
	}

	public ShowAllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowAllListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowAllListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Same as ListView.onItemClick
	 * 
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Sets adapter to the layout
	 * @param bAdapter the adapter to set
	 */
	public void setAdapter(BaseAdapter bAdapter) {
		this.myAdapter = bAdapter;
		// Each call registers a new observer and never unregisters the old one, so an earlier
		// adapter keeps triggering refresh.
		myAdapter.registerDataSetObserver(new MyObserver());
	}

	public class MyObserver extends DataSetObserver {

		@Override
		public void onInvalidated() {
			refresh();
		}

		@Override
		public void onChanged() {
			refresh();
		}
	}

	/**
	 * Checks if number of views in childCount is fitting the count from adapter. 
	 * If too many views - stored views will be removed, if not enough - will be added to the end
	 * of child view list.
	 */
	public void refresh() {
		synchronized (refreshLock) {
			if (myAdapter != null) {
				int childCount = getChildCount();
				int adaptCount = myAdapter.getCount();
				// Extra children at the end are dropped so the child count matches the adapter.
				if (childCount > adaptCount)
					removeViews(adaptCount, childCount - adaptCount);
				for (int a = 0; a < adaptCount; a++) {
					View v = getChildAt(a);
					// Existing children are passed back to the adapter for reuse; a different view
					// returned for an existing position is ignored and never added.
					final View vFinal = myAdapter.getView(a, v, this);
					final int posFinal = a;
					// Click listeners are attached only to newly added views, so a position keeps
					// its first listener and that listener's view.
					if (v == null) {
						vFinal.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View clicked) {
								if (onItemClickListener != null) {
									// No AdapterView exists here, so parent is null and the
									// position doubles as the id.
									onItemClickListener.onItemClick(null, vFinal, posFinal, posFinal);
								}
							}
						});
						addView(vFinal);
					}
				}
			}
		}
	}
}
