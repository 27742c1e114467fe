/*
 * Lists songs with artwork, author, title, a vote checkbox and a play toggle. Checkbox changes are
 * written back into the song held in the checkbox's tag, and getChecked later collects up to
 * MAX_VOTE_NUM of those songs. Play toggle taps send start or stop requests to the music service.
 * Through lastPlayed, starting a new song clears the played flag on the previous one and refreshes
 * the list. getView rebinds recycled rows and chooses between a placeholder image and an
 * asynchronous load.
 */
package pl.mivelio.evderex.adapters;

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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import pl.mivelio.evderex.data.FavouriteType;
import pl.mivelio.evderex.data.PlaylistItem;
import pl.mivelio.evderex.data.json.Lp3SongsList.Lp3Song;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.R;

public class LP3Adapter extends BaseAdapter {

	static class ViewHolder {
		ImageView icon;
		TextView artist;
		TextView title;
		ProgressBar progressBar;
		
		CheckBox checkbox;
		ToggleButton playToggle;
	}

	/**
	 * Cap on how many checked songs getChecked returns.
	 */
	private static final int MAX_VOTE_NUM = 10;

	private Context context = null;
	private List<Lp3Song> songs = new ArrayList<Lp3Song>();

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	private Lp3Song lastPlayed = null;

	/**
	 * Fires both on user taps and on the setChecked call in getView, so it relies on the tag
	 * already pointing at the row's current song.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
			Lp3Song song = (Lp3Song) checkboxView.getTag();
			song.isChecked = isChecked;
		}
	};

	private View.OnClickListener onClickToggle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Lp3Song song = (Lp3Song) v.getTag();
			ToggleButton toggleBtn = (ToggleButton) v;
			song.isPlayed = toggleBtn.isChecked();
			
			if (lastPlayed == null) {
				lastPlayed = song;
			}
			
			if (song.isPlayed) {
				if (NetworkUtils.canPlay(context)) {
					Intent intent = new Intent("pl.mivelio.evderex.music.musicplayer.action.URL");
					
					// The song's author goes where FavouritesAdapter passes the title and the
					// song's title where it passes the subtitle, and every song is sent with
					// FavouriteType.Program.
					intent.putExtra("playlistItem",
							new PlaylistItem(null, song.trackAudioUrl, song.trackAuthor, song.trackTitle, 0, song.trackPictureUrl, null, FavouriteType.Program));
					context.startService(intent);


					// After the first tap lastPlayed equals the tapped song, so this branch runs
					// only when a different song starts: the previous song's flag is cleared, the
					// rows are refreshed and lastPlayed moves.
					if (!song.equals(lastPlayed)) {
						lastPlayed.isPlayed = false;
						notifyDataSetChanged();
						lastPlayed = song;
					}
				} else {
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

	public LP3Adapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoaderHelper.getImageLoaderInstance(context.getApplicationContext());
		this.options = ImageLoaderHelper.getDisplayImageOptions();
	}

	public void addAll(List<Lp3Song> items) {
		this.songs = items;
		notifyDataSetChanged();
	}

	/**
	 * Walks the songs in list order and checks the size before each one, stopping at the cap; with
	 * 12 checked songs it returns the first 10 in list order, and with none it returns an empty
	 * list.
	 */
	public List<Lp3Song> getChecked() {
		List<Lp3Song> checkedList = new ArrayList<Lp3Song>();
		for (Lp3Song song : this.songs) {
			if (checkedList.size() == MAX_VOTE_NUM) {
				break;
			}
			if (song.isChecked) {
				checkedList.add(song);
			}
		}
		return checkedList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lp3, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.songImage);
			holder.artist = (TextView) convertView.findViewById(R.id.songArtist);
			holder.title = (TextView) convertView.findViewById(R.id.songTitle);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.songImageProgress);
			
			holder.playToggle = (ToggleButton) convertView.findViewById(R.id.playToggleBtn);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.checkbox.setOnCheckedChangeListener(checkListener);
			holder.playToggle.setOnClickListener(onClickToggle);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Lp3Song item = getItem(position);
		// The tag must be set before setChecked, because setChecked triggers checkListener, which
		// writes into the tagged song; with the old tag, a recycled row would copy this song's
		// state into the previous song.
		holder.checkbox.setTag(item);
		holder.checkbox.setChecked(item.isChecked);
		
		holder.playToggle.setTag(item);
		holder.playToggle.setChecked(item.isPlayed);
		
		// A picture URL ending in a slash counts as having no image and gets the placeholder at
		// once; a null URL goes to the image loader instead.
		if (item.trackPictureUrl != null && item.trackPictureUrl.endsWith("/")) {
			holder.icon.setImageResource(R.drawable.empty);
			holder.icon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			// The old image is cleared and the progress bar shown before loading, so a recycled
			// row does not show another song's artwork in the meantime.
			holder.icon.setImageDrawable(null);
			holder.progressBar.setVisibility(View.VISIBLE);
			
			final ViewHolder loadingHolder = holder;
			imageLoader.displayImage(item.trackPictureUrl, holder.icon, this.options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted() {
					loadingHolder.icon.setVisibility(View.INVISIBLE);
					loadingHolder.progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(FailReason failReason) {
					loadingHolder.icon.setImageDrawable(null);
					loadingHolder.progressBar.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingComplete(Bitmap loadedImage) {
					loadingHolder.icon.setVisibility(View.VISIBLE);
					loadingHolder.progressBar.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingCancelled() {	
				}
			});
		}
		
		holder.artist.setText(item.trackAuthor);
		holder.title.setText(item.trackTitle);

		return convertView;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Lp3Song getItem(int pos) {
		return songs.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
