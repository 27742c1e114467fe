/*
 * Keeps the current playlist item and player state in private shared preferences under fixed keys.
 * Items are stored as Gson JSON and states by enum name, and both getters return null when nothing
 * was saved.
 */
package pl.evderex.player.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import pl.evderex.player.data.PlaylistItem;

public class SharedBackgroundAudioData {

	private static final String PREFS_NAME = "Music";
	
	private static SharedBackgroundAudioData instance = null;
	
	private SharedPreferences sharedPreferences = null;

	private Gson json = null;
	
	private SharedBackgroundAudioData(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		json = new Gson();
	}
	
	/**
	 * Only the first call's context is used to build the instance; contexts passed later are
	 * ignored.
	 */
	public static SharedBackgroundAudioData getInstance(Context context) {
		if (instance == null) {
			instance = new SharedBackgroundAudioData(context);
		}
		return instance;
	}

	@SuppressLint("CommitPrefEdits")
	public void savePlaylistItem(PlaylistItem item) {
		// commit writes synchronously, so a getPlaylistItem call that follows reads back this
		// JSON.
		sharedPreferences.edit()
		.putString("playlistItem", json.toJson(item))
		.commit();
	}
	
	public PlaylistItem getPlaylistItem() {
		String playListItem = sharedPreferences
				.getString("playlistItem", null);
		
		if(playListItem != null) {
			return json.fromJson(playListItem,
					PlaylistItem.class);
		} else {
			return null;
		}
	}

	@SuppressLint("CommitPrefEdits")
	public void savePlayerState(MusicService.PlayerState playerState) {
		sharedPreferences.edit()
				.putString("playerState", playerState.name()).commit();
	}
	
	public MusicService.PlayerState getPlayerState() {
		String playerState = sharedPreferences
				.getString("playerState", null);
		
		if(playerState != null) {
			// valueOf throws IllegalArgumentException if the stored text matches no PlayerState
			// constant name.
			return MusicService.PlayerState.valueOf(playerState);
		} else {
			return null;
		}
	}
	
}
