/*
 * Holds the "countings" block of a search response as four lists of SearchCountingItem, one per
 * key: "ns_category", "file_type", "ns_source" and "type".
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchCounting {
    /**
     * Each list stays null, not empty, when its key is missing from the JSON, so callers must
     * check before iterating.
     */
    @SerializedName("ns_category")
    private List<SearchCountingItem> categories;
    @SerializedName("file_type")
    private List<SearchCountingItem> fileTypes;
    @SerializedName("ns_source")
    private List<SearchCountingItem> sources;
    @SerializedName("type")
    private List<SearchCountingItem> types;

    public List<SearchCountingItem> getCategories() {
        return categories;
    }

    public List<SearchCountingItem> getFileTypes() {
        return fileTypes;
    }

    public List<SearchCountingItem> getSources() {
        return sources;
    }

    public List<SearchCountingItem> getTypes() {
        return types;
    }

    /**
     * Setters store the given list reference itself, so later changes to that list show through
     * the getters.
     */
    public void setCategories(List<SearchCountingItem> value) {
        categories = value;
    }

    public void setFileTypes(List<SearchCountingItem> value) {
        fileTypes = value;
    }

    public void setSources(List<SearchCountingItem> value) {
        sources = value;
    }

    public void setTypes(List<SearchCountingItem> value) {
        types = value;
    }
}
