/*
 * Holds the "misspelling" block of a search response: a suggested answer and its count, with the
 * count kept as a String rather than a number.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchMisspelling {
    @SerializedName("answer")
    private String answer;
    @SerializedName("count")
    private String count;

    public String getAnswer() {
        return answer;
    }

    public String getCount() {
        return count;
    }

    public void setAnswer(String value) {
        answer = value;
    }

    public void setCount(String value) {
        count = value;
    }
}
