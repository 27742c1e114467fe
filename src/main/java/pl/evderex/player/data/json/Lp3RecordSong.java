/*
 * Binds one row of an Lp3Record "results" array: the nested "track" object as an
 * Lp3SongsList.Lp3Song plus the row's position data. Gson fills the private fields directly, so
 * the setters matter only for code that builds rows by hand.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class Lp3RecordSong {

    @SerializedName("track")
    private Lp3SongsList.Lp3Song track;
    @SerializedName("curent")
    private Integer curent;
    @SerializedName("max")
    private Integer max;
    @SerializedName("last")
    private String last;
    /**
     * Typed Object, so Gson keeps whatever JSON value arrives: a number as Double, an object as a
     * map, an array as a list, or null.
     */
    @SerializedName("weaks")
    private Object weaks;
    @SerializedName("trend")
    private String trend;

    public Integer getCurent() {
        return curent;
    }

    public void setCurent(Integer curent) {
        this.curent = curent;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public Object getWeaks() {
        return weaks;
    }

    public void setWeaks(Object weaks) {
        this.weaks = weaks;
    }

    public String getTrend() {
        return trend;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Lp3SongsList.Lp3Song getTrack() {
        return this.track;
    }

    public void setTrack(Lp3SongsList.Lp3Song track) {
        this.track = track;
    }
}
