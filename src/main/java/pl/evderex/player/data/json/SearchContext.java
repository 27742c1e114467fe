/*
 * Holds the "context" block of a search response: encoding, query, response time and total result
 * count, read through plain getters and setters.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchContext {
    @SerializedName("encoding")
    private String encoding;
    @SerializedName("query")
    private String query;
    /**
     * Hyphenated keys are not valid Java identifiers, so the annotation is the only link to
     * "response-time" and "total-results"; both primitives read as 0 when absent.
     */
    @SerializedName("response-time")
    private double responseTime;
    @SerializedName("total-results")
    private int totalResults;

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

    public void setEncoding(String value) {
        encoding = value;
    }

    public void setQuery(String value) {
        query = value;
    }

    public void setResponseTime(double value) {
        responseTime = value;
    }

    public void setTotalResults(int value) {
        totalResults = value;
    }
}
