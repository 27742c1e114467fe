/*
 * Shows a strip of days, each given as a time in milliseconds, as a day-of-month number with a
 * short localized weekday name. The active position is drawn in red and all others in black. The
 * active position starts at 7, is changed through setActivePosition and is read by getView when
 * rows are drawn. The most recently inflated row is kept so getElementWidth can report a cell
 * width to callers.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.json.Language;

public class DayOfWeekAdapter extends BaseAdapter {

	private Context context = null;
	private List<Long> dayListInMilliSec = null;

	/**
	 * Index of the day drawn in red. It starts at 7, the eighth entry, and is not checked against
	 * the list size, so an index outside the list highlights no row.
	 */
	private int activePosition = 7;
	/**
	 * Most recently inflated row, kept only to measure its width.
	 */
	private View elementView = null;

	private Language language;

	/**
	 * Stored on each row's tag. Its two fields are looked up again on every getView call.
	 */
	static class GroupHolder {
		TextView dayName, dayNumber;
	}

	public DayOfWeekAdapter(Context context, List<Long> dayListInMilliSec, Language language) {
		this.context = context;
		this.dayListInMilliSec = dayListInMilliSec;
		this.language = language;
	}

	@Override
	public int getCount() {
		return dayListInMilliSec.size();
	}

	@Override
	public Long getItem(int position) {
		return dayListInMilliSec.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns 1 before any row has been inflated. A row that has not been laid out yet reports a
	 * width of 0.
	 */
	public int getElementWidth() {
		return elementView != null ? elementView.getWidth() : 1;
	}

	public void setActivePosition(int position) {
		activePosition = position;
	}

	public int getActivePosition() {
		return activePosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params from the XML root are not applied.
			convertView = mInflater.inflate(R.layout.item_day_of_week, null);
			elementView = convertView;

			groupHolder = new GroupHolder();
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// Splits the timestamp in the device's default time zone. For example, a value falling on
		// Wednesday the 5th yields "5" and Calendar.WEDNESDAY.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dayListInMilliSec.get(position));
		String dayNumber = "" + calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfWeekInt = calendar.get(Calendar.DAY_OF_WEEK);

		groupHolder.dayNumber = (TextView) convertView.findViewById(R.id.day_number);
		groupHolder.dayName = (TextView) convertView.findViewById(R.id.day_name);

		groupHolder.dayNumber.setText(dayNumber);
		groupHolder.dayName.setText(getDayOfWeekName(dayOfWeekInt));

		// Both branches set colors because a recycled row may come from the previously active day.
		if (activePosition == position) {
			groupHolder.dayName.setTextColor(Color.RED);
			groupHolder.dayNumber.setTextColor(Color.RED);
		} else {
			groupHolder.dayName.setTextColor(Color.BLACK);
			groupHolder.dayNumber.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	/**
	 * Maps Calendar's weekday constants to the language's short labels. Any other value returns
	 * the empty string.
	 */
	private String getDayOfWeekName(int dayOfWeekInt) {
		String short_name = "";

		switch (dayOfWeekInt) {
			case Calendar.MONDAY:
				short_name = language.getLabels().getMondayShort();
				break;
			case Calendar.TUESDAY:
				short_name = language.getLabels().getTuesdayShort();
				break;
			case Calendar.WEDNESDAY:
				short_name = language.getLabels().getWednesdayShort();
				break;
			case Calendar.THURSDAY:
				short_name = language.getLabels().getThursdayShort();
				break;
			case Calendar.FRIDAY:
				short_name = language.getLabels().getFridayShort();
				break;
			case Calendar.SATURDAY:
				short_name = language.getLabels().getSaturdayShort();
				break;
			case Calendar.SUNDAY:
				short_name = language.getLabels().getSundayShort();
				break;
		}

		return short_name;
	}
}
