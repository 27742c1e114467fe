/*
 * Gson root of a search reply: the response object is unwrapped into a SearchResultContainer.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchResult {
	@SerializedName("response")
	private SearchResultContainer result;

	public SearchResult() {

	}

	/**
	 * Null when the reply has no response key.
	 */
	public SearchResultContainer getResult() {
		return result;
	}

	public void setResult(SearchResultContainer result) {
		this.result = result;
	}
}
