/*
 * Persists favourite playlist items as one JSON array string in the private "favourites"
 * preferences file and steps through them as a looping playlist. Each add, remove or replace
 * rewrites the whole JSON and then reloads the public playlist field from storage. getNextItem and
 * getPreviousItem also reload the list before moving the shared cursor, so they see changes made
 * through other paths. The single instance per process owns that cursor.
 */
package pl.evderex.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedFavouritesContentData {

    private static final String PREFS_NAME = "favourites";
    private static final String FAV_LIST = "favList";
    private SharedPreferences sharedPreferences = null;
    private Gson jsonParser = null;
    public List<PlaylistItem> playlist = null;
    private static SharedFavouritesContentData instance = null;
    private SharedFavouritesContentData favouritesData = null;
    /**
     * -1 means no item has been picked yet, so the first getNextItem returns index 0.
     */
    private int currentItemIndex = -1;

    private SharedFavouritesContentData(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        jsonParser = new Gson();
    }

    public static SharedFavouritesContentData getInstance(Context context) {
        if (instance == null) {
            instance = new SharedFavouritesContentData(context);
        }
        return instance;
    }

    /**
     * Duplicates are found with PlaylistItem.equals, which means the same audio URL. A duplicate
     * returns before the playlist refresh at the end, so playlist keeps its earlier value.
     */
    public void addToFavourites(PlaylistItem item) {
        String favJsonValue = this.sharedPreferences.getString(FAV_LIST, null);
        if (favJsonValue != null) {
            Type collectionType = new TypeToken<List<PlaylistItem>>() {
            }.getType();
            List<PlaylistItem> favList = jsonParser.fromJson(favJsonValue,
                    collectionType);
            // If the stored JSON parses to null, the item is not saved.
            if (favList != null) {
                if (favList.contains(item)) {
                    return;
                }
                favList.add(item);
                sharedPreferences.edit()
                        .putString(FAV_LIST, jsonParser.toJson(favList))
                        .commit();
            }
        } else {
            List<PlaylistItem> favList = new ArrayList<PlaylistItem>();
            favList.add(item);
            sharedPreferences.edit()
                    .putString(FAV_LIST, jsonParser.toJson(favList)).commit();
        }
        this.playlist = getFavourites();
    }

    /**
     * id is a list position, not PlaylistItem.id; for example, 2 removes the third entry. A
     * position at or beyond the size does nothing.
     */
    public void removeFromFavourites(int id) {
        String favJsonValue = this.sharedPreferences.getString(FAV_LIST, null);
        if (favJsonValue != null) {
            Type collectionType = new TypeToken<List<PlaylistItem>>() {
            }.getType();
            List<PlaylistItem> favList = jsonParser.fromJson(favJsonValue,
                    collectionType);
            if (favList != null && favList.size() > id) {
                favList.remove(id);
                sharedPreferences.edit()
                        .putString(FAV_LIST, jsonParser.toJson(favList))
                        .commit();
            }
        }
        this.playlist = getFavourites();
    }

    /**
     * The whole stored list is overwritten in one commit, with no duplicate check.
     */
    public void replaceFavourites(List<PlaylistItem> list) {
        sharedPreferences.edit().putString(FAV_LIST, jsonParser.toJson(list))
                .commit();
        this.playlist = getFavourites();
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers must check. Each call
     * parses the JSON again and returns a new list.
     */
    public List<PlaylistItem> getFavourites() {
        String favJsonValue = this.sharedPreferences.getString(FAV_LIST, null);
        List<PlaylistItem> favList = null;
        if (favJsonValue != null) {
            Type collectionType = new TypeToken<List<PlaylistItem>>() {
            }.getType();
            favList = jsonParser.fromJson(favJsonValue, collectionType);
        }
        return favList;
    }

    public PlaylistItem getNextItem() {
        playlist = getFavourites();
        if (playlist == null || playlist.size() == 0) {
            return null;
        }
        // If the list shrank since the last call, a cursor beyond the end wraps as at the end.
        if (currentItemIndex >= playlist.size() - 1) {
            // With 3 items, cursor 2 wraps to 0. A cursor of 5 left over after the list shrank
            // also resets to 0.
            currentItemIndex = 0;
            return playlist.get(currentItemIndex);
        }
        // Pre-increment moves before reading, so from -1 this returns index 0.
        return playlist.get(++currentItemIndex);
    }

    /**
     * Goes backward and wraps from the first item, or from -1, to the last; a cursor beyond the end
     * of a list that shrank also goes to the last.
     */
    public PlaylistItem getPreviousItem() {
        playlist = getFavourites();
        if (playlist == null || playlist.size() == 0) {
            return null;
        }

        if (currentItemIndex <= 0 || currentItemIndex > playlist.size()) {
            currentItemIndex = playlist.size() - 1;
            return playlist.get(currentItemIndex);
        }
        // With 3 items, cursor 2 steps to 1. A cursor equal to the size, 3, passes the check above
        // and steps to index 2, the last item.
        return playlist.get(--currentItemIndex);
    }

}
