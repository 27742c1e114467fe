/*
 * Lists chart songs as rows with a cover image, artist, title, a 1-based number and a play toggle,
 * and turns toggle clicks into start and stop requests to the music service. Each row's toggle
 * carries its Lp3RecordSong as a tag, so the one shared click listener and the inner receiver can
 * find the song behind a button. The click listener keeps the song last started in lastPlayed and
 * the last clicked button in lastPlayedButton. The receiver reads that button and the shared
 * SharedBackgroundAudioData to check or uncheck it as player state broadcasts arrive. A song's
 * isPlayed flag sets the toggle's state whenever its row is rebound.
 */
package pl.evderex.player.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import pl.evderex.player.data.json.Lp3RecordSong;
import pl.evderex.player.data.json.Lp3SongsList;
import pl.evderex.player.music.MusicService;
import pl.evderex.player.music.SharedBackgroundAudioData;
import pl.evderex.player.network.NetworkUtils;
import pl.evderex.player.utils.ImageLoaderHelper;
import pl.evderex.player.utils.LolipopUtils;

public class RecordsAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Replaced in the constructor by the caller's list, which the adapter then reads directly for
     * the count and the items.
     */
    private List<Lp3RecordSong> songs = new ArrayList<Lp3RecordSong>();
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * Song most recently started from a toggle; null until the first click, and used to clear the
     * previous song's flag when another song starts.
     */
    private Lp3SongsList.Lp3Song lastPlayed = null;
    /**
     * Button most recently clicked; MusicServiceActionsReceiver does nothing while this is null.
     */
    private ToggleButton lastPlayedButton = null;

    /**
     * Holds the currently loaded playlist item, whose audio URL the receiver compares with the
     * clicked song's.
     */
    private SharedBackgroundAudioData playerStreamData = null;

    public RecordsAdapter(Context c, List<Lp3RecordSong> items) {
        context = c;
        songs = items;
        playerStreamData = SharedBackgroundAudioData.getInstance(c);
        imageLoader = ImageLoaderHelper
                .getImageLoaderInstance(c.getApplicationContext());
        options = ImageLoaderHelper.getDisplayImageOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row inflates the layout and attaches the shared click listener once; recycled rows
        // reuse the holder stored in the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_record, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.songImage);
            holder.artist = (TextView) convertView.findViewById(R.id.songArtist);
            holder.title = (TextView) convertView.findViewById(R.id.songTitle);
            holder.number = (TextView) convertView.findViewById(R.id.songNumber);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.songImageProgress);
            holder.playToggle = (ToggleButton) convertView
                    .findViewById(R.id.playToggleBtn);
            holder.playToggle.setOnClickListener(onClickToggle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Lp3RecordSong item = getItem(position);

        // The tag is rebound on every call, because a recycled toggle would otherwise still point
        // at the previous row's song.
        holder.playToggle.setTag(item);
        // Checked state comes from isPlayed, so a recycled row shows this song's state and not the
        // last one's.
        holder.playToggle.setChecked(item.getTrack().isPlayed);

        // Without an audio URL there is nothing to play, so the toggle is hidden; the else branch
        // makes it visible again for recycled rows.
        if (item.getTrack().trackAudioUrl == null) {
            holder.playToggle.setVisibility(View.GONE);
        } else {
            holder.playToggle.setVisibility(View.VISIBLE);
        }

        // A picture URL ending in "/" counts as no picture and shows the empty drawable; any other
        // value, null included, is handed to the image loader.
        if (!(item.getTrack().trackPictureUrl != null && item.getTrack().trackPictureUrl
                .endsWith("/"))) {
            // Clearing the icon first keeps a recycled row from showing the previous row's cover
            // while the new one loads.
            holder.icon.setImageDrawable(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            final ViewHolder itemHolder = holder;

            imageLoader.displayImage(item.getTrack().trackPictureUrl,
                    holder.icon, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            itemHolder.icon.setVisibility(View.INVISIBLE);
                            itemHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            itemHolder.icon.setImageDrawable(null);
                            itemHolder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            itemHolder.icon.setVisibility(View.VISIBLE);
                            itemHolder.progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });

        } else {
            holder.icon.setImageResource(R.drawable.empty);
        }

        holder.artist.setText(item.getTrack().trackAuthor);
        holder.title.setText(item.getTrack().trackTitle);
        // Numbers are 1-based: position 0 shows "1.".
        holder.number.setText((position + 1) + ".");

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView artist;
        TextView title;
        TextView number;
        ProgressBar progressBar;
        ToggleButton playToggle;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Lp3RecordSong getItem(int pos) {
        return songs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Shared by every row's toggle. By the time onClick runs the ToggleButton has already flipped,
     * so isChecked() gives the state the user asked for.
     */
    private View.OnClickListener onClickToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Lp3RecordSong record = (Lp3RecordSong) v.getTag();
            Lp3SongsList.Lp3Song song = record.getTrack();
            ToggleButton toggleBtn = (ToggleButton) v;
            lastPlayedButton = toggleBtn;
            song.isPlayed = toggleBtn.isChecked();

            // On the very first click lastPlayed becomes this song, so the comparison below finds
            // no earlier song to clear.
            if (lastPlayed == null) {
                lastPlayed = song;
            }

            if (song.isPlayed) {
                if (NetworkUtils.canPlay(context)) {

                    // Playback starts by sending the service a PlaylistItem built from the song's
                    // audio URL, author, title and picture URL, marked as FavouriteType.Program.
                    Intent intent = new Intent(
                            "pl.evderex.player.music.musicplayer.action.URL");
                    intent.putExtra(
                            "playlistItem",
                            new PlaylistItem(null, null, song.trackAudioUrl,
                                    null, song.trackAuthor, song.trackTitle, 0,
                                    song.trackPictureUrl, null,
                                    FavouriteType.Program, true));
                    context.startService(LolipopUtils
                            .createExplicitFromImplicitIntent(context, intent));

                    // Example: song A is playing and song B is started. A.isPlayed becomes false,
                    // notifyDataSetChanged rebinds the rows so A's toggle shows unchecked, and
                    // lastPlayed becomes B.
                    if (!song.equals(lastPlayed)) {
                        lastPlayed.isPlayed = false;
                        notifyDataSetChanged();
                        lastPlayed = song;
                    }
                } else {
                    // Playback is not allowed here, so the button and the song's isPlayed flag
                    // are reverted.
                    toggleBtn.setChecked(false);
                    song.isPlayed = false;
                }
            } else {
                // Unchecking only sends a stop request; lastPlayed keeps pointing at this song.
                Intent intent = new Intent(
                        "pl.evderex.player.music.musicplayer.action.STOP");
                context.startService(LolipopUtils
                        .createExplicitFromImplicitIntent(context, intent));
            }

        }

    };

    // Keeps the last used toggle button in sync with the player state.
    public class MusicServiceActionsReceiver extends BroadcastReceiver {

        /**
         * Reacts only to the IS_PLAYING action, and only after some toggle has been clicked.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (lastPlayedButton != null
                    && action.equals("BackgroundAudioService.IS_PLAYING")) {

                MusicService.PlayerState state = (MusicService.PlayerState) intent
                        .getSerializableExtra("isPlaying");

                // The song comes from the button's current tag, so if that button has since been
                // recycled for another row, that row's song is the one compared.
                Lp3SongsList.Lp3Song song = ((Lp3RecordSong) lastPlayedButton.getTag())
                        .getTrack();

                // The button follows the player state only when the service's current item has the
                // same audio URL as its song; any other item unchecks it.
                if (playerStreamData.getPlaylistItem() != null
                        && playerStreamData.getPlaylistItem().audioUrl != null
                        && playerStreamData.getPlaylistItem().audioUrl
                        .equals(song.trackAudioUrl)) {

                    // Playing and Preparing check the button; Paused, Retrieving and Stopped
                    // uncheck it. Only the button changes here, not song.isPlayed, so a later
                    // rebind shows whatever the flag holds.
                    switch (state) {
                        case Paused:
                            if (lastPlayedButton != null)
                                lastPlayedButton.setChecked(false);
                            break;
                        case Playing:
                        case Preparing:
                            if (lastPlayedButton != null)
                                lastPlayedButton.setChecked(true);
                            break;
                        case Retrieving:
                        case Stopped:
                            if (lastPlayedButton != null)
                                lastPlayedButton.setChecked(false);
                            break;
                    }

                } else {
                    if (lastPlayedButton != null)
                        lastPlayedButton.setChecked(false);
                }
            }
        }

    }

}
