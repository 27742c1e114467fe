/*
 * Lists a program schedule, marks the entries on air now, and streams an entry's first sound on
 * request. setItems swaps in the list. setPlayedItem flags the current entries by comparing their
 * start and stop times with now. getView shows each entry's start time and title, highlights
 * flagged entries in red when showSelector is set, and alternates row backgrounds. Tapping the
 * speaker icon sends the sound to the music service through an intent.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.evderex.player.R;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.ScheduleItem;
import pl.evderex.player.data.json.Sound;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.FormatHelper;
import pl.evderex.player.utils.LolipopUtils;

public class ProgramPlaylistAdapter extends BaseAdapter
{
	private List<ScheduleItem> items = new ArrayList<ScheduleItem>();
	private Context context = null;
	/**
	 * Pattern of the startHour and stopHour strings; timeFormat is the form the rows display.
	 */
	private String dateFormat = new String("yyyy-MM-dd'T'HH:mm:ss");
	private String timeFormat = new String("HH:mm");
	private final int evenBGColor;
	private final int redColor;
	private final int normalColor;
	/**
	 * When false, the current entry is never highlighted.
	 */
	private Boolean showSelector = false;

	public ProgramPlaylistAdapter(Context context,Boolean showSelector)
	{
		this.context = context;
		this.showSelector = showSelector;
		
		evenBGColor = context.getResources().getColor(R.color.list_even_bg);
		redColor = context.getResources().getColor(R.color.new_pink);	
		normalColor = context.getResources().getColor(R.color.list_normal_color);
	}
	
	public void setItems(List<ScheduleItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Clears every flag, then marks the items whose start-stop span contains now and returns the
	 * index of the last match, or 0 if none match. Only hours and minutes are used, placed on
	 * today's date; a stop at or before its start (23:00-01:00) falls on the next day.
	 */
	public int setPlayedItem()
	{
		for (ScheduleItem item : items)
			item.isPlayed = false;
		
		// One snapshot of now is used for every item, so all comparisons agree.
		Date currentTime  = new Date();
		Calendar calFrom = Calendar.getInstance();
		Calendar calTo = Calendar.getInstance();
		int itemCount = 0;
		int playedItem = 0;
		
		for (ScheduleItem item : items)
		{
			try
			{
				// A new parser is created for each item. A ParseException leaves that item
				// unflagged, but it is still counted in the index.
				SimpleDateFormat sdf= new SimpleDateFormat(dateFormat, Locale.getDefault());
				Date startDate = sdf.parse(item.startHour);
				Date stopDate = sdf.parse(item.stopHour);
				
	            // Only the hour and minute are replaced, so the seconds and milliseconds of now
	            // remain.
	            calFrom.setTime(currentTime);
	            calFrom.set(Calendar.HOUR_OF_DAY, startDate.getHours());
	            calFrom.set(Calendar.MINUTE, startDate.getMinutes());
	            startDate.setTime(calFrom.getTimeInMillis());
	            
	            calTo.setTime(currentTime);
	            calTo.set(Calendar.HOUR_OF_DAY, stopDate.getHours());
	            calTo.set(Calendar.MINUTE, stopDate.getMinutes());
	            if (!calTo.after(calFrom))
	            	calTo.add(Calendar.DATE, 1);
	            stopDate.setTime(calTo.getTimeInMillis());
	            
	            // Because the seconds come from now, a start in the current minute gives a
	            // startDate equal to now, which the equals check catches. Example: at 10:00:37, a
	            // start of 10:00 becomes 10:00:37, so the item is flagged. A stop of 11:00 checked
	            // at 11:00:20 becomes 11:00:20, which is not before now, so the item is not
	            // flagged.
	            if (currentTime.equals(startDate) || (currentTime.after(startDate) && currentTime.before(stopDate)))
	            {
	            	item.isPlayed = true;
	            	// Called for each match; playedItem keeps the index of the last one.
	            	notifyDataSetChanged();
	            	playedItem = itemCount;
	            }
			}
			catch (ParseException exc) {}
			
			itemCount++;
		}
		
		return playedItem;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public ScheduleItem getItem(int index)
	{
		return items.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// No holder here: the views are looked up on every bind.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_program_playlist, parent, false);
		}
		
		TextView time = (TextView)convertView.findViewById(R.id.timeline);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		final ScheduleItem item = getItem(position);
		time.setText(FormatHelper.parseToDataFormat(dateFormat, timeFormat, item.startHour));
		name.setText(item.title.trim());
		
		ImageView speakerImage = (ImageView)convertView.findViewById(R.id.soundButton);
		
		if (item.sounds != null)
		{
			speakerImage.setVisibility(View.VISIBLE);
			
			// Set on each bind, so a recycled row's listener streams the item the row now shows.
			speakerImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startStreaming(item);				
				}
			});
		}
		else
			speakerImage.setVisibility(View.GONE);
		
		if (item.isPlayed && showSelector) {
			name.setTextColor(redColor);
		} else {
			name.setTextColor(normalColor);
		}
		
		// Odd rows are white; even rows use evenBGColor.
		if (position % 2 == 1)
			convertView.setBackgroundColor(Color.WHITE);
		else
			convertView.setBackgroundColor(evenBGColor);

		return convertView;
	}
	
	/**
	 * Streams the first entry in item.sounds. A null item, a null or empty list, a null first
	 * sound, or a refusal from NetworkUtils.canPlay shows a toast instead.
	 */
	private void startStreaming(final ScheduleItem item)
	{
		Sound soundInfo = null;
		
		if (item != null && item.sounds != null && !item.sounds.isEmpty())
			soundInfo = item.sounds.get(0);
		else
		{
			cannotPlaySound();
			return;
		}
		
		if (soundInfo == null)
			cannotPlaySound();
		else
		{
			if (!NetworkUtils.canPlay(context))
				cannotPlaySound();
			else
			{
				Intent songIntent = new Intent("pl.evderex.player.music.musicplayer.action.URL");
				songIntent.putExtra("playlistItem", new PlaylistItem(null, null, null, soundInfo.mediaStreams, item.title, soundInfo.id, item.photo, null, FavouriteType.Article, true));
				// The constructor's context must be an ActionBarActivity here, because it is cast
				// to show the action bar's indeterminate progress.
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, songIntent));
				((ActionBarActivity)context).setSupportProgressBarIndeterminateVisibility(true);
            }
		}	
	}
	
	/**
	 * Uses the application context for the toast.
	 */
	private void cannotPlaySound()
	{
		Toast.makeText(context.getApplicationContext(), context.getString(R.string.cannot_play_sound), Toast.LENGTH_LONG).show();
	}
}
