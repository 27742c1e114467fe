// Stand-in for devsmart's com.devsmart.android.ui.HorizontalListView (not served): a horizontal
// strip of an adapter's views (a HorizontalScrollView holding a LinearLayout), rebuilt when the
// adapter's data changes, reporting a tap on an item to the OnItemClickListener.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout mItems;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	/** A scroll asked for before the first layout, applied once the view is laid out. */
	private int mPendingScrollX = -1;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItems, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		fillItems();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Scrolls the strip so that x pixels of it lie left of the view. */
	public void scrollTo(int x) {
		if (getWidth() == 0)
			mPendingScrollX = x;
		else
			scrollTo(x, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingScrollX >= 0) {
			int x = mPendingScrollX;
			mPendingScrollX = -1;
			scrollTo(x, 0);
		}
	}

	/** Binds one child per adapter item, handing the existing child to the adapter for reuse. */
	private void fillItems() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mItems.getChildCount() ? mItems.getChildAt(i) : null;
			View child = mAdapter.getView(i, old, mItems);
			if (child != old) {
				if (old != null)
					mItems.removeViewAt(i);
				mItems.addView(child, i);
			}
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(null, view, position,
								mAdapter.getItemId(position));
				}
			});
		}
		while (mItems.getChildCount() > count)
			mItems.removeViewAt(count);
	}
}
