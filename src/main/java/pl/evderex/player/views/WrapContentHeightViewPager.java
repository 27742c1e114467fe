package pl.evderex.player.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager as high as its current page, for use inside a ScrollView. The current page is the one
 * nearest the scroll position; before the first layout that is the first page added, which the
 * pager adds first.
 */
public class WrapContentHeightViewPager extends ViewPager {

	private View measuredPage;

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass creates the pages.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredPage = getCurrentPage();
		if (measuredPage != null) {
			measuredPage.measure(MeasureSpec.makeMeasureSpec(measuredPage.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = measuredPage.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * A page change is reported before the pager settles; once it has, the height follows the
	 * page now shown.
	 */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (offset == 0 && getCurrentPage() != measuredPage) {
			requestLayout();
		}
	}

	public void refreshHeight() {
		requestLayout();
	}

	private View getCurrentPage() {
		View page = null;
		int scrollLeft = getScrollX() + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (((LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			if (page == null || Math.abs(child.getLeft() - scrollLeft) < Math.abs(page.getLeft() - scrollLeft)) {
				page = child;
			}
		}
		return page;
	}
}
