/*
 * Summary of a related article: its id, title, lead, audio and video flags, and a thumbnail in the
 * ArticleFile shape.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class ArticleRelated {

	@SerializedName("Id")
	public int articleId;

	@SerializedName("HasVideo")
	public boolean hasVideo;

	@SerializedName("HasAudio")
	public boolean hasAudio;

	@SerializedName("Title")
	public String title;

	@SerializedName("Lead")
	public String lead;

	@SerializedName("ThumbNail")
	public ArticleFile thumbNail;
}
