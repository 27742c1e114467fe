/*
 * Top-level search reply that unwraps the JSON "response" object into a SearchResultContainer.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchResult {
    @SerializedName("response")
    private SearchResultContainer result;

    public SearchResultContainer getResult() {
        return result;
    }

    public void setResult(SearchResultContainer value) {
        result = value;
    }
}
