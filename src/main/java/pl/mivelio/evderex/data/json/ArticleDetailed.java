/*
 * Gson model of one article's full JSON, with each field bound to a capitalised key by
 * @SerializedName.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleDetailed {
	@SerializedName("Content")
	public String content;

	@SerializedName("FriendlyDatePublic")
	public String friendlyPublicDate;

	@SerializedName("Id")
	public int articleId;

	@SerializedName("Lead")
	public String lead;

	@SerializedName("Source")
	public String source;

	@SerializedName("Title")
	public String title;

	/**
	 * Unlike the other keys this one is lower-case, and Gson matches names exactly.
	 */
	@SerializedName("articleUrl")
	public String articleUrl;

	/**
	 * Attachments and related articles reuse ArticleFile and ArticleRelated; a missing key leaves
	 * the list null.
	 */
	@SerializedName("Attachments")
	public List<ArticleFile> attachments;

	@SerializedName("RelatedArticles")
	public List<ArticleRelated> relatedArticles;
}
