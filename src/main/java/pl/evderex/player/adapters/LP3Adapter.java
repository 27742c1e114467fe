/*
 * Backs a list of songs where the user can tick up to MAX_VOTE_NUM (10) of them and play a song's
 * audio through a music service. getView binds each recycled row through a ViewHolder. The shared
 * checkListener counts ticks in checkedCount; once the cap is reached it sets checkboxDisabled and
 * refreshes the list so the remaining boxes render disabled. The shared onClickToggle keeps
 * lastPlayed, so starting one song clears the previous song's play state. Pictures load
 * asynchronously, with a progress bar shown until the load ends.
 */
package pl.evderex.player.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.FavouriteType;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.data.json.Lp3SongsList;
import pl.evderex.player.data.json.Lp3SongsList.Lp3Song;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;

public class LP3Adapter extends BaseAdapter
{
	/**
	 * Caps both the ticks allowed through the checkboxes and the number of songs getChecked
	 * returns.
	 */
	private static final int MAX_VOTE_NUM = 10;
	
	private Context context       = null;
	private List<Lp3Song> songs   = new ArrayList<Lp3Song>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Song whose play toggle was last turned on; null until the first toggle click.
	 */
	private Lp3Song lastPlayed = null;
	/**
	 * Number of songs whose isChecked is true. checkListener keeps it in step on each change
	 * rather than recounting the list.
	 */
	private int checkedCount = 0;
	/**
	 * True while checkedCount is at or above MAX_VOTE_NUM; while it holds, getView disables every
	 * unticked box.
	 */
	private boolean checkboxDisabled = false;

	/**
	 * Row views cached on the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		TextView artist;
		TextView title;
		CheckBox checkbox;
		ToggleButton playToggle;
		ImageView icon;
		ProgressBar progressBar;
	}
	
	public LP3Adapter(Context context)
	{
		this.context = context;
		imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}
	
	/**
	 * Replaces the list rather than appending to it, keeps the caller's list object, and redraws.
	 */
	public void addAll(List<Lp3Song> items)
	{
		songs = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Walks the list in order and stops at MAX_VOTE_NUM ticked songs, so with 12 ticked only the
	 * first 10 are returned.
	 */
	public List<Lp3Song> getChecked()
	{
		List<Lp3Song> checked = new ArrayList<Lp3SongsList.Lp3Song>();
		
		for (Lp3Song song : songs)
			if (checked.size() == LP3Adapter.MAX_VOTE_NUM)
				break;
			else if (song.isChecked)
				checked.add(song);
		
		return checked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lp3, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.songImage);
			holder.artist = (TextView)convertView.findViewById(R.id.songArtist);
			holder.title = (TextView)convertView.findViewById(R.id.songTitle);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.songImageProgress);
			holder.playToggle = (ToggleButton)convertView.findViewById(R.id.playToggleBtn);
			holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkBox);
			// Listeners are attached once per inflated row; they find their song through the view
			// tag that is set on every bind below.
			holder.checkbox.setOnCheckedChangeListener(checkListener);
			holder.playToggle.setOnClickListener(onClickToggle);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		final Lp3Song item = getItem(position);
		// The tag must point at this row's song before setChecked runs. If the recycled box flips
		// state, checkListener fires with isChecked equal to the new song's own flag, so
		// checkedCount is left unchanged.
		holder.checkbox.setTag(item);
		holder.checkbox.setChecked(item.isChecked);
		
		// Ticked boxes stay enabled at the cap, so the user can untick one and free a slot.
		if (!item.isChecked && checkboxDisabled == true)
			holder.checkbox.setEnabled(false);
		else
			holder.checkbox.setEnabled(true);
		
		holder.playToggle.setTag(item);
		holder.playToggle.setChecked(item.isPlayed);
		
		// Songs without an audio URL get no play toggle.
		if (item.trackAudioUrl == null)
			holder.playToggle.setVisibility(View.GONE);
		else
			holder.playToggle.setVisibility(View.VISIBLE);
		
		// Final copy for the loader callbacks, which may run after this method returns.
		final ViewHolder capturedHolder = holder;
		
		// A URL ending in "/" gets the empty placeholder instead of a load.
		if (item.trackPictureUrl == null || !item.trackPictureUrl.endsWith("/"))
		{
			holder.icon.setImageDrawable(null);
			holder.progressBar.setVisibility(View.VISIBLE);
			
			imageLoader.displayImage(item.trackPictureUrl, holder.icon, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					capturedHolder.icon.setVisibility(View.INVISIBLE);
					capturedHolder.progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					capturedHolder.icon.setImageDrawable(null);
					capturedHolder.progressBar.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					capturedHolder.icon.setVisibility(View.VISIBLE);
					capturedHolder.progressBar.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		else
		{
			// A recycled row may still show a load's spinner in place of the icon.
			holder.icon.setImageResource(R.drawable.empty);
			holder.icon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		
		holder.artist.setText(item.trackAuthor);
		holder.title.setText(item.trackTitle);
		
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		return songs.size();
	}

	@Override
	public Lp3Song getItem(int pos)
	{
		return songs.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	/**
	 * Compares the new state with the song's stored flag before storing it, so only real changes
	 * move the count. Example: with 9 ticked, ticking one more makes checkedCount 10, flips
	 * checkboxDisabled to true and refreshes. Unticking one then drops the count to 9, and because
	 * checkboxDisabled was true the list refreshes again to re-enable the boxes.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
        	final Lp3Song song = (Lp3Song)checkboxView.getTag();
        	
        	if (isChecked && song.isChecked == false)
        		checkedCount++;
        	
        	if (!isChecked && song.isChecked == true)
        		checkedCount--;
        	
        	boolean viewUpdateNeeded = false;
        	
        	if (checkedCount >= MAX_VOTE_NUM)
        	{
        		if (checkboxDisabled == false)
        			viewUpdateNeeded = true;
        		
        		checkboxDisabled = true;
        	}
        	else
        	{
        		viewUpdateNeeded = checkboxDisabled;
        		checkboxDisabled = false;
        	}
        	
        	if (viewUpdateNeeded == true)
            	notifyDataSetChanged();
        	
        	// Stored last, because the comparisons above need the old value.
        	song.isChecked = isChecked;
        }
    };

	/**
	 * Handles clicks on a row's play toggle. The toggle has already changed state when onClick
	 * runs, so isChecked gives the requested state.
	 */
	private View.OnClickListener onClickToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final Lp3Song song = (Lp3Song)v.getTag();
        	final ToggleButton toggleBtn = (ToggleButton)v;
        	song.isPlayed = toggleBtn.isChecked();
        	
        	// On the first click lastPlayed becomes this song, so the switch-over block below is
        	// skipped.
        	if (lastPlayed == null)
        		lastPlayed = song;
        	
        	if (song.isPlayed)
        	{
        		if (NetworkUtils.canPlay(context))
        		{
        			Intent songIntent = new Intent("pl.evderex.player.music.musicplayer.action.URL");
        			songIntent.putExtra("playlistItem", new PlaylistItem(null, null, song.trackAudioUrl, null, song.trackAuthor, song.trackTitle, 0, song.trackPictureUrl, null, FavouriteType.Program, true));
					context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, songIntent));
        			
        			// Starting a different song clears the old song's flag and refreshes the list,
        			// so its toggle redraws unchecked.
        			if (song.equals(lastPlayed) == false)
        			{
	        			lastPlayed.isPlayed = false;
	        			notifyDataSetChanged();
	        			lastPlayed = song;
        			}
        		}
        		else
        		{
        			// When playback is not allowed, both the toggle and the flag are rolled back.
        			toggleBtn.setChecked(false);
        			song.isPlayed = false;
        		}
        	}
    		else
			{
				// Turning any toggle off sends STOP; lastPlayed is left as it is.
				Intent songIntent = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, songIntent));
			}
        }
	};
}
