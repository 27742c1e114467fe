package pl.mivelio.evderex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Favourite content list kept as one JSON array in preferences, with a cursor for next and
 * previous.
 */
public class SharedFavouritesContentData
{
	private static final String PREFS_NAME = "favourites";

	private static SharedFavouritesContentData instance = null;

	private SharedPreferences sharedPreferences = null;
	
	private Gson jsonParser = null;
	
	private List<PlaylistItem> playlist = null;
	
	private int currentItemIndex = -1;

	private static final String FAV_LIST = "favList";

	private SharedFavouritesContentData(Context context)
	{
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		jsonParser = new Gson();
	}

	public static SharedFavouritesContentData getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SharedFavouritesContentData(context);
		}
		return instance;
	}
	
	/**
	 * Items equal by audioUrl are skipped, so adding twice leaves one entry.
	 */
	public void addToFavourites(PlaylistItem item) {
		String favList = sharedPreferences.getString(FAV_LIST, null);
		if (favList != null) {
			Type collectionType = new TypeToken<List<PlaylistItem>>()
			{}.getType();
			List<PlaylistItem> items = jsonParser.fromJson(favList, collectionType);
			// If stored text parses to null, nothing is saved and the list is only reread.
			if (items != null) {
				if (items.contains(item))
				{
					return;
				}
				items.add(item);
				sharedPreferences.edit().putString(FAV_LIST, jsonParser.toJson(items)).commit();
			}
		}
		else {
			List<PlaylistItem> items = new ArrayList<PlaylistItem>();
			items.add(item);
			sharedPreferences.edit().putString(FAV_LIST, jsonParser.toJson(items)).commit();
		}
		playlist = getFavourites();
	}

	/**
	 * Overwrites the whole stored list; a null list is stored as JSON null, which reads back as
	 * null.
	 */
	public void replaceFavourites(List<PlaylistItem> items) {
		sharedPreferences.edit().putString(FAV_LIST, jsonParser.toJson(items)).commit();
		playlist = getFavourites();
	}
	
	/**
	 * Each call parses afresh; null when nothing was ever saved.
	 */
	public List<PlaylistItem> getFavourites() {
		List<PlaylistItem> result = null;
		String favList = sharedPreferences.getString(FAV_LIST, null);
		if (favList != null) {
			Type collectionType = new TypeToken<List<PlaylistItem>>()
			{}.getType();
			result = jsonParser.fromJson(favList, collectionType);	
		}
		return result;
	}

	/**
	 * Wraps past the last item, or from a cursor beyond the end of a list that shrank, to the first;
	 * the cursor starts at -1 so the first call gives index 0. An empty stored list gives null.
	 */
	public PlaylistItem getNextItem()
	{
		playlist = getFavourites();
		PlaylistItem result = null;
		if (playlist == null || playlist.size() == 0)
		{
			result = null;
		}
		else if (currentItemIndex >= playlist.size() - 1)
		{
			currentItemIndex = 0;
			result = playlist.get(currentItemIndex);
		}
		else
		{
			result = playlist.get(++currentItemIndex);
		}
		return result;
	}

	/**
	 * At or before the first item wraps to the last, e.g. index 0 in three items gives index 2.
	 * A cursor beyond the end of a list that shrank also goes to the last.
	 */
	public PlaylistItem getPreviousItem()
	{
		playlist = getFavourites();
		PlaylistItem result = null;
		if (playlist == null || playlist.size() == 0)
		{
			result = null;
		}
		else if (currentItemIndex <= 0 || currentItemIndex > playlist.size())
		{
			currentItemIndex = playlist.size() - 1;
			result = playlist.get(currentItemIndex);
		}
		else
		{
			result = playlist.get(--currentItemIndex);
		}
		return result;
	}
}
