/*
 * Lists a schedule's entries with start time and name, shows headings in bold, and shows a
 * selector on any entry airing now. setItems swaps in a new list. setPlayedItem recomputes the
 * isPlayed flags against the current clock and returns an index the caller can use. getView
 * renders rows from those flags.
 */
package pl.mivelio.evderex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.mivelio.evderex.data.json.ScheduleItem;
import pl.evderex.player.R;

public class ProgramPlaylistAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before setItems. setItems keeps the caller's list itself, and
	 * setPlayedItem changes flags on its items.
	 */
	private List<ScheduleItem> items = new ArrayList<ScheduleItem>();
	private Context context = null;
	/**
	 * Parses "HH:mm" strings; only the hour and minute of each result are used.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	public ProgramPlaylistAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<ScheduleItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag first, so only entries matching the current time stay marked. It returns
	 * the index of the last match, or 0 when nothing matches or the list is empty; this is
	 * indistinguishable from a match at index 0.
	 */
	public int setPlayedItem() {
		for (ScheduleItem item : items) {
			item.isPlayed = false;
		}
		Date now = new Date();
		int counter = 0;
		int foundPos = 0;
		Calendar calFrom = Calendar.getInstance();
		Calendar calTo = Calendar.getInstance();
		for (ScheduleItem item : items) {
			try {
				Date start = dateFormat.parse(item.start);
				Date stop = dateFormat.parse(item.stop);

				// Moves the parsed times onto today, keeping the seconds and milliseconds of now.
				// At 14:00:37, "14:00" becomes 14:00:37 today and equals now; at 15:00:10, a stop
				// of "15:00" becomes 15:00:10, and before() fails.
				calFrom.setTime(now);
				calFrom.set(Calendar.HOUR_OF_DAY, start.getHours());
				calFrom.set(Calendar.MINUTE, start.getMinutes());
				start.setTime(calFrom.getTimeInMillis());

				calTo.setTime(now);
				calTo.set(Calendar.HOUR_OF_DAY, stop.getHours());
				calTo.set(Calendar.MINUTE, stop.getMinutes());
				stop.setTime(calTo.getTimeInMillis());

				// The start is inclusive and the stop exclusive: the check matches from the start
				// minute up to, but not including, the stop minute.
				if (now.equals(start) || (now.after(start) && now.before(stop))) {
					item.isPlayed = true;
					notifyDataSetChanged();
					foundPos = counter;
				}
			} catch (ParseException e) {
			}
			// The counter also advances for entries that failed to parse, so foundPos stays a true
			// list index.
			counter++;
		}
		return foundPos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ScheduleItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous row's typeface and selector state, so each branch below
		// sets both cases explicitly.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_program_playlist, parent, false);
		}
		ScheduleItem item = getItem(position);
		// One local variable is reused for the time view and then the name view.
		TextView holder = (TextView) convertView.findViewById(R.id.timeline);
		holder.setText(item.start.trim());
		holder = (TextView) convertView.findViewById(R.id.name);
		holder.setText(item.name.trim());
		if (item.isHeading) {
			holder.setTypeface(null, Typeface.BOLD);
		} else {
			holder.setTypeface(null, Typeface.NORMAL);
		}
		View selectedView = convertView.findViewById(R.id.selector);
		if (item.isPlayed) {
			selectedView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the row keeps the same layout whether or not it is
			// selected.
			selectedView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
