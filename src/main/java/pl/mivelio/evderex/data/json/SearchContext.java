/*
 * Gson model of search response metadata: encoding, query, response time and total result count,
 * reached through getters and setters.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchContext {
	@SerializedName("encoding")
	private String encoding;

	@SerializedName("query")
	private String query;

	@SerializedName("response-time")
	private double responseTime;

	@SerializedName("total-results")
	private int totalResults;

	/**
	 * With a no-argument constructor present, Gson calls it before filling the fields, and code
	 * can also build an empty instance and use the setters.
	 */
	public SearchContext() {

	}

	public String getEncoding() {
		return encoding;
	}

	public String getQuery() {
		return query;
	}

	public double getResponseTime() {
		return responseTime;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
}
