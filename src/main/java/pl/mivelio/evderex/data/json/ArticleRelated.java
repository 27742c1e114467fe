/*
 * Gson model of a short related-article entry, with audio and video flags and a nested ArticleFile
 * thumbnail.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class ArticleRelated {
	@SerializedName("Id")
	public int articleId;

	@SerializedName("Title")
	public String title;

	@SerializedName("Lead")
	public String lead;

	@SerializedName("HasAudio")
	public boolean hasAudio;

	@SerializedName("HasVideo")
	public boolean hasVideo;

	/**
	 * The JSON key is spelled ThumbNail, with a capital N.
	 */
	@SerializedName("ThumbNail")
	public ArticleFile thumbNail;
}
