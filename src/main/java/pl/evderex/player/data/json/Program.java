/*
 * Gson model of one entry of the "channel" array in Programs, which also implements
 * IGridDataProvider. getImageUrl and getTitle hand back the raw image and title strings.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.evderex.player.data.CategoryType;
import pl.evderex.player.data.IGridDataProvider;

public class Program implements IGridDataProvider {

    @SerializedName("id")
    public int id;

    @SerializedName("streaming_channel")
    public String streaming_channel;

    @SerializedName("category")
    public CategoryType category;

    @SerializedName("description")
    public String description;

    @SerializedName("streaming_uri")
    public String streaming_uri;

    /**
     * The capitalised JSON key maps to a camel-case field, while the snake-case fields above
     * mirror their keys exactly.
     */
    @SerializedName("AlternateStationsStreams")
    public List<AlternateStationsStream> alternateStationsStreams;

    @SerializedName("image")
    public String image;

    @SerializedName("rating")
    public int rating;

    @SerializedName("link")
    public String link;

    @SerializedName("title")
    public String title;

    @SerializedName("languageId")
    public int languageId;

    @SerializedName("gsid")
    public int gsid;

    @SerializedName("programId")
    public int programId;

    /**
     * Bound from "isVideoChannel"; the field is public, so callers can bypass the accessors below
     * and both routes see the same value.
     */
    @SerializedName("isVideoChannel")
    public boolean isVideoChannel;

    public boolean isVideoChannel() {
        return isVideoChannel;
    }

    public void setVideoChannel(boolean isVideoChannel) {
        this.isVideoChannel = isVideoChannel;
    }

    public String getImageUrl() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Omits languageId, gsid, programId and isVideoChannel, so two programs differing only there
     * print the same.
     */
    @Override
    public String toString() {
        return "Program [id=" + id + ", streaming_channel="
                + streaming_channel + ", category=" + category
                + ", description=" + description + ", streaming_uri="
                + streaming_uri + ", alternateStationsStreams="
                + alternateStationsStreams + ", image=" + image
                + ", rating=" + rating + ", link=" + link + ", title=" + title
                + "]";
    }
}
