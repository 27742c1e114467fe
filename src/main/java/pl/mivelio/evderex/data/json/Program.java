/*
 * Gson model of a program or station, usable as grid data through IGridDataProvider, which it
 * serves from its image and title fields. Besides the primary streaming_uri it can hold a list of
 * alternate streams, and its category is read straight into the CategoryType type. The
 * isVideoChannel flag is bound from JSON like the rest and also has a plain getter and setter.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.mivelio.evderex.data.CategoryType;
import pl.mivelio.evderex.data.IGridDataProvider;
import pl.evderex.player.data.json.AlternateStationsStream;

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
	 * Stays null when the response has no AlternateStationsStreams key, so code iterating it has
	 * to check first.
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

	@SerializedName("gsid")
	public int gsid;

	@SerializedName("programId")
	public int programId;

	/**
	 * Grid items get the raw image string unchanged as their image URL.
	 */
	@Override
	public String getImageUrl() {
		return image;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Declared between the methods but bound by Gson like the other fields; it reads false when
	 * the key is absent.
	 */
	@SerializedName("isVideoChannel")
	public boolean isVideoChannel;

	public boolean isVideoChannel() {
		return isVideoChannel;
	}

	public void setVideoChannel(boolean isVideoChannel) {
		this.isVideoChannel = isVideoChannel;
	}

	@Override
	public String toString() {
		// gsid, programId and isVideoChannel are left out of the printed form.
		return "Program [id=" + id + ", streaming_channel=" + streaming_channel + ", category=" + category + ", description=" + description + ", streaming_uri=" + streaming_uri
				+ ", alternateStationsStreams=" + alternateStationsStreams + ", image=" + image + ", rating=" + rating + ", link=" + link + ", title=" + title + "]";
	}
}
