/*
 * Lists favourite songs with an icon, a title and a play toggle, and turns toggle taps into start
 * and stop requests sent to the music player service. Each toggle carries its row's PlaylistItem
 * as a tag, set in getView. The shared click listener reads that tag, updates the song's isPlayed
 * flag, and tracks the last played song so a previously started song is cleared when another
 * starts. Outside code can replace or remove songs and mirror player state back through
 * setStateForPlaylistItem.
 */
package pl.evderex.player.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.evderex.player.R;
import pl.evderex.player.data.PlaylistItem;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;

public class FavouritesAdapter extends BaseAdapter {
	private Context context = null;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private List<PlaylistItem> items = new ArrayList<>();

	/**
	 * Song most recently started from this adapter. Its flag is cleared when a different song
	 * starts.
	 */
	private PlaylistItem lastPlayed = null;

	/**
	 * Shared by all rows. The song comes from the toggle's tag rather than a position, so it
	 * matches the row as currently bound.
	 */
	private View.OnClickListener onClickToggle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ToggleButton toggleBtn = (ToggleButton) v;
			PlaylistItem song = (PlaylistItem) v.getTag();

			song.isPlayed = toggleBtn.isChecked();

			// On the first tap this becomes the tapped song, so the later equals check treats it
			// as the same song and clears nothing.
			if (lastPlayed == null) {
				lastPlayed = song;
			}

			if (song.isPlayed) {
				// When playback is not allowed, the button and song.isPlayed are cleared again.
				if(NetworkUtils.canPlay(context)) {
					// Builds a fresh PlaylistItem from the song's audio URL, title, subtitle,
					// image URL and type rather than sending the song object itself.
					Intent i = new Intent("pl.evderex.player.music.musicplayer.action.URL");
					i.putExtra("playlistItem", new PlaylistItem(null, null,
							song.audioUrl,
							null, song.title,
							song.subtitle, 0, song.imageUrl, null, song
							.type, true)
					);

					// The helper turns the implicit action intent into an explicit one before the
					// service is started.
					context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, i));

					//last played was different song
					if (!song.equals(lastPlayed)) {
						// Clears the previous song's flag and redraws so its toggle shows as
						// stopped. For example, playing A then B leaves only B flagged.
						lastPlayed.isPlayed = false;
						notifyDataSetChanged();

						lastPlayed = song;
					}
				}else {
					// Undoes the checked state the tap just set, keeping the button and the flag
					// in step.
					toggleBtn.setChecked(false);
					song.isPlayed = false;
				}
			} else {
				// Unchecking any toggle sends a stop request with no item attached, and lastPlayed
				// stays as it was.
				Intent i = new Intent("pl.evderex.player.music.musicplayer.action.STOP");
				context.startService(LolipopUtils.createExplicitFromImplicitIntent(context, i));
			}
		}
	};

	public FavouritesAdapter(Context context) {
		this.context = context;

		imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		options = ImageLoaderHelper.getDisplayImageOptions();
	}

	/**
	 * replaces songs in adapter
	 *
	 * @param favourites will be shown in list
	 */
	public void addAll(List<PlaylistItem> favourites) {
		// A null list is ignored. Otherwise the list is held by reference, so removeItem and the
		// caller edit the same list.
		if (favourites != null) {
			items = favourites;

			notifyDataSetChanged();
		}
	}

	/**
	 * Removes by equals. A song not in the list only triggers a redraw.
	 */
	public void removeItem(PlaylistItem item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<PlaylistItem> getAll() {
		return items;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_favourites, null);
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

		// The tag is refreshed on every bind so the listener acts on the song now shown, not the
		// row's earlier song.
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
	 * sets played status of given playlistItem if it is in the list
	 *
	 * @param item      whose status is changed
	 * @param isPlaying determines which status will have item
	 */
	public void setStateForPlaylistItem(PlaylistItem item, boolean isPlaying) {
		// Finds the song by equals, so a different object that compares equal also matches. A song
		// not in the list, or an empty list, leaves everything unchanged.
		if (items != null && items.size() > 0) {
			int index = items.indexOf(item);

			if (index > -1) {
				items.get(index).isPlayed = isPlaying;
				notifyDataSetChanged();
			}
		}
	}

	// holder for row with every row element
	static class ViewHolder {
		ImageView icon;
		TextView title;
		ToggleButton playToggle;
	}
}
