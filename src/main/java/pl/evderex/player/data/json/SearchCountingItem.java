package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

/**
 * One facet value of the search reply and the number of results that have it. "count" is kept
 * as a String, like SearchMisspelling's.
 */
public class SearchCountingItem {
    @SerializedName("name")
    public String name;
    @SerializedName("count")
    public String count;
}
