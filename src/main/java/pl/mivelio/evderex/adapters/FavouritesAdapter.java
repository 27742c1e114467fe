/*
 * Shows favourite playlist items as rows with an image, a title and a play toggle, and turns
 * toggle taps into start or stop requests to the music service. The click listener reads the row's
 * item from the toggle's tag, which getView sets on each bind. It also keeps lastPlayed, so that
 * starting a new item clears the flag on the previous one. The list is held by reference and can
 * be replaced, trimmed or have one item's played state changed from outside, each followed by a
 * refresh.
 */
package pl.mivelio.evderex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.data.PlaylistItem;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class FavouritesAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView icon;
		TextView title;
		ToggleButton playToggle;
	}

	private Context context = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
	/**
	 * Item most recently started from this adapter; it is set on the first toggle tap of any kind
	 * and used to clear the previous item's played flag.
	 */
	private PlaylistItem lastPlayed = null;

	private View.OnClickListener onClickToggle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToggleButton toggleBtn = (ToggleButton) v;
			PlaylistItem song = (PlaylistItem) v.getTag();
			song.isPlayed = toggleBtn.isChecked();

			if (lastPlayed == null) {
				lastPlayed = song;
			}

			// Example: tap A while lastPlayed is null, so lastPlayed becomes A and nothing else
			// changes; then tap B, which is not equal to A, so A's flag is cleared, the rows are
			// refreshed and lastPlayed becomes B.
			if (song.isPlayed) {
				if (NetworkUtils.canPlay(context)) {
					Intent intent = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
					
					// The service receives a new PlaylistItem built from the song's audio URL,
					// title, subtitle, image URL and type, with the remaining fields null or zero.
					intent.putExtra("playlistItem",
							new PlaylistItem(null, song.audioUrl, song.title, song.subtitle, 0, song.imageUrl, null, song.type));
					context.startService(intent);


					if (!song.equals(lastPlayed)) {
						lastPlayed.isPlayed = false;
						notifyDataSetChanged();
						lastPlayed = song;
					}
				} else {
					// Without a network that allows playback, the toggle and the song's flag are
					// reverted so the UI does not show a song as playing.
					toggleBtn.setChecked(false);
					song.isPlayed = false;
					Toast.makeText(context, R.string.edge_disabled, Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent("pl.mivelio.evderex.music.musicplayer.action.STOP");
				context.startService(intent);
			}
		};
	};

	public FavouritesAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		this.options = ImageLoaderHelper.getDisplayImageOptions();
	}

	public void addAll(List<PlaylistItem> items) {
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}
	}

	public void removeItem(PlaylistItem item) {
		this.items.remove(item);
		notifyDataSetChanged();
	}

    public List<PlaylistItem> getAll() {
        return this.items;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favourites, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
			holder.title = (TextView) convertView.findViewById(R.id.row_title);
			holder.playToggle = (ToggleButton) convertView.findViewById(R.id.playToggleBtn);
			holder.playToggle.setOnClickListener(onClickToggle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlaylistItem item = getItem(position);
		// The item goes into the toggle's tag on every bind because recycled rows carry a toggle
		// from an earlier position, and the click listener reads the item from that tag.
		holder.playToggle.setTag(item);
		holder.playToggle.setChecked(item.isPlayed);
		holder.title.setText(item.title);
		imageLoader.displayImage(item.imageUrl, holder.icon, options);
		convertView.setLongClickable(true);
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PlaylistItem getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Finds the first item equal to the given one and sets its played flag; an empty list or no
	 * match changes nothing and skips the refresh.
	 */
	public void setStateForPlaylistItem(PlaylistItem item, boolean isPlaying) {
		if(this.items != null && this.items.size() > 0){
			int index = this.items.indexOf(item);
			if(index > -1){
				this.items.get(index).isPlayed = isPlaying;
				notifyDataSetChanged();
				
			}
		}
	}
	
	
}
