/*
 * Full article as read by Gson: its text, source, a display date, attached files, related articles
 * and a URL.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleDetailed {

	@SerializedName("Id")
	public int articleId;

	@SerializedName("Title")
	public String title;

	/**
	 * Gson matches keys case-sensitively, so this key and "articleUrl" must stay lower-case while
	 * the other keys start upper-case.
	 */
	@SerializedName("languageId")
	public int languageId;

	@SerializedName("Lead")
	public String lead;

	@SerializedName("Content")
	public String content;

	@SerializedName("Attachments")
	public List<ArticleFile> attachments;

	@SerializedName("RelatedArticles")
	public List<ArticleRelated> relatedArticles;

	@SerializedName("Source")
	public String source;

	@SerializedName("FriendlyDatePublic")
	public String friendlyPublicDate;

	/**
	 * Actual url to the article.
	 */
	@SerializedName("articleUrl")
	public String articleUrl;

}
