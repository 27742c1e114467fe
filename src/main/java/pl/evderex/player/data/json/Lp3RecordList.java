/*
 * Holds one year's chart index parsed by Gson: an int "year" and the "listInfo" array as
 * Lp3RecordListElement items; a missing year reads as 0.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lp3RecordList {

    @SerializedName("year")
    private int year;
    @SerializedName("listInfo")
    private List<Lp3RecordListElement> records;

    public int getYear() {
        return year;
    }

    public List<Lp3RecordListElement> getRecords() {
        return records;
    }
}
