/*
 * Gson model of a channel: a numeric id, a title and an image string.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class Channel {
	@SerializedName("id")
	public int id;

	@SerializedName("title")
	public String title;

	@SerializedName("image")
	public String image;
}
