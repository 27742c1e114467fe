/*
 * Body of a search reply, nested under SearchResult. It gathers the context block, per-key counts,
 * a misspelling suggestion and the list of SearchResultItem hits.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResultContainer {
    /**
     * Any block missing from the reply leaves its field null, so reaching hits through
     * getResult().getResults() can meet null at either step.
     */
    @SerializedName("context")
    private SearchContext context;
    @SerializedName("countings")
    private SearchCounting countings;
    @SerializedName("misspelling")
    private SearchMisspelling misspelling;
    @SerializedName("results")
    private List<SearchResultItem> results;

    public SearchContext getContext() {
        return context;
    }

    public SearchCounting getCountings() {
        return countings;
    }

    public SearchMisspelling getMisspelling() {
        return misspelling;
    }

    public List<SearchResultItem> getResults() {
        return results;
    }

    public void setContext(SearchContext value) {
        context = value;
    }

    public void setCountings(SearchCounting value) {
        countings = value;
    }

    public void setMisspelling(SearchMisspelling value) {
        misspelling = value;
    }

    public void setResults(List<SearchResultItem> value) {
        results = value;
    }
}
