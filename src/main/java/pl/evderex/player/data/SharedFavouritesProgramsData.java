package pl.evderex.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourites as one JSON array under the "favList" key and caches the last parsed copy
 * in playlist.
 */
public class SharedFavouritesProgramsData {

	/** The application preferences file name. */
	private final static String PREFS_NAME = "favouritePrograms";

	/** The application preferences. */
	private SharedPreferences sharedPreferences = null;

	/** The JSON parser. */
	private Gson jsonParser = null;

	/** Single instance of this class. */
	private static SharedFavouritesProgramsData instance = null;

	public List<PlaylistItem> playlist = null;

	/**
	 * Starts at -1 so the first getNextItem call moves to index 0.
	 */
	private int currentItemIndex = -1;

	/**
	 * Creates a new instance. (should be used instead constructor).
	 * 
	 * @return the shared preferences data
	 */
	public static SharedFavouritesProgramsData getInstance(Context context) {
		// Creates the instance once, so later calls ignore the context they pass.
		if (instance == null) {
			instance = new SharedFavouritesProgramsData(context);
		}
		return instance;
	}

	/**
	 * Load shared preferences.
	 * 
	 * @param context
	 *            the context
	 */
	private SharedFavouritesProgramsData(Context context) {
		super();
		sharedPreferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		jsonParser = new Gson();
	}

	/**
	 * Needs playlist to be loaded first, and position must be within range, or List.remove throws.
	 */
	public void removeFavourite(int position) {
		playlist.remove(position);
		sharedPreferences.edit()
				.putString("favList", jsonParser.toJson(playlist))
				.commit();

	}

	/**
	 * Adds the single item to the favourite.
	 * 
	 * @param item
	 */
	public void addToFavourites(PlaylistItem item) {
		// With no stored list yet, the else branch starts a new one holding just this item.
		String favList = sharedPreferences.getString("favList",
				null);
		if (favList != null) {
			Type type = new TypeToken<List<PlaylistItem>>() {
			}.getType();
			List<PlaylistItem> parsedList = jsonParser.fromJson(favList, type);
			if (parsedList != null) {
				// Stops duplicates using PlaylistItem.equals, and returns before playlist is
				// refreshed.
				if (parsedList.contains(item)) {
					return;
				}
				parsedList.add(item);
				sharedPreferences.edit()
						.putString("favList",
								jsonParser.toJson(parsedList)).commit();
			}
		} else {
			List<PlaylistItem> toStore = new ArrayList<PlaylistItem>();
			toStore.add(item);
			sharedPreferences.edit()
					.putString("favList",
							jsonParser.toJson(toStore)).commit();
		}
		// Re-reads storage so the cached playlist matches what was just written.
		playlist = getFavourites();
	}

	/**
	 * Replaces the whole favourites.
	 * 
	 * @param list
	 *            the new favourites
	 */
	public void replaceFavourites(List<PlaylistItem> list) {
		sharedPreferences.edit()
				.putString("favList", jsonParser.toJson(list))
				.commit();
		// Parses again instead of keeping list, so playlist becomes a new copy of what was stored.
		playlist = getFavourites();
	}

	/**
	 * Returns null when nothing is stored, and only then leaves playlist as it was.
	 */
	public List<PlaylistItem> getFavourites() {
		List<PlaylistItem> parsedList = null;
		String favList = sharedPreferences.getString("favList",
				null);
		if (favList != null) {
			Type type = new TypeToken<List<PlaylistItem>>() {
			}.getType();
			parsedList = jsonParser.fromJson(favList, type);
			playlist = parsedList;
		}
		return parsedList;
	}

	/**
	 * Gets the next favourite item, wrapping around to the first one.
	 * 
	 * @return the next item
	 */
	public PlaylistItem getNextItem() {
		// Reloads first so the index always applies to the current stored list.
		playlist = getFavourites();
		PlaylistItem item = null;
		if (playlist != null) {
			if (playlist.size() != 0) {
				// Wraps at the end, so for 3 items the index runs 0, 1, 2, 0; a cursor beyond the
				// end of a list that shrank wraps the same way.
				if (currentItemIndex < playlist.size() - 1) {
					item = playlist.get(++currentItemIndex);
				} else {
					currentItemIndex = 0;
					item = playlist.get(currentItemIndex);
				}
			}
		}
		return item;
	}

	/**
	 * Gets the previous favourite item, wrapping around to the last one.
	 * 
	 * @return the previous item
	 */
	public PlaylistItem getPreviousItem() {
		playlist = getFavourites();
		PlaylistItem item = null;
		if (playlist != null && playlist.size() != 0) {
			// Also covers the starting value -1, so the first call with 3 items gives index 2.
			// A cursor beyond the end of a list that shrank also goes to the last item.
			if (currentItemIndex <= 0 || currentItemIndex > playlist.size()) {
				currentItemIndex = playlist.size() - 1;
				item = playlist.get(currentItemIndex);
			} else {
				item = playlist.get(--currentItemIndex);
			}
		}
		return item;
	}
}
