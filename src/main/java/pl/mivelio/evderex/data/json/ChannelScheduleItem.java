/*
 * Gson model of one playlist entry for a channel, with track details such as vocalist, lyricist
 * and album.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class ChannelScheduleItem {
	@SerializedName("programmeId")
	public int programmeId;

	@SerializedName("status")
	public int status;

	@SerializedName("image")
	public String image;

	/**
	 * The duration arrives as a string and is stored unparsed, so any arithmetic needs a
	 * conversion first.
	 */
	@SerializedName("duration")
	public String duration;

	@SerializedName("title")
	public String title;

	@SerializedName("description")
	public String description;

    @SerializedName("vocalist")
    public String vocalist;

    @SerializedName("lyricist")
    public String lyricist;

    @SerializedName("album")
    public String album;

	/**
	 * Is currently played?
	 */
	public boolean isPlayed = false;
}
