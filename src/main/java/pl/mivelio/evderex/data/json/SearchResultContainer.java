/*
 * Gson model of a search response body, tying together SearchContext, SearchCounting,
 * SearchMisspelling and the list of SearchResultItem entries. SearchResult wraps it, so reaching
 * the hits goes through getResult() and then getResults().
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.evderex.player.data.json.SearchResultItem;

public class SearchResultContainer {

	@SerializedName("context")
	private SearchContext context;

	@SerializedName("countings")
	private SearchCounting countings;

	@SerializedName("misspelling")
	private SearchMisspelling misspelling;

	/**
	 * Each nested part, this list included, is null when its key is missing, so callers check
	 * before use.
	 */
	@SerializedName("results")
	private List<SearchResultItem> results;

	public SearchResultContainer() {

	}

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

	public void setContext(SearchContext context) {
		this.context = context;
	}

	public void setCountings(SearchCounting countings) {
		this.countings = countings;
	}

	public void setMisspelling(SearchMisspelling misspelling) {
		this.misspelling = misspelling;
	}

	public void setResults(List<SearchResultItem> results) {
		this.results = results;
	}

}
