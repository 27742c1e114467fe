/*
 * Gson model of a spelling suggestion: an answer string and its count.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchMisspelling {
	@SerializedName("answer")
	private String answer;

	/**
	 * The count is stored as a string, so numeric use needs parsing first.
	 */
	@SerializedName("count")
	private String count;

	public SearchMisspelling() {

	}

	public String getAnswer() {
		return answer;
	}

	public String getCount() {
		return count;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
