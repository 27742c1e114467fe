/*
 * Gson model of one message in a category: title and description text, several picture URLs, audio
 * and video links, and article and audio identifiers.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class Message {
	@SerializedName("title")
	public String title;

	@SerializedName("description")
	public String description;

	@SerializedName("pictureUrl")
	public String pictureUrl;

	@SerializedName("widePictureUrl")
	public String widePictureUrl;

	@SerializedName("sourcePictureUrl")
	public String sourcePictureUrl;

	@SerializedName("audioUrl")
	public String audioUrl;

	@SerializedName("videoUrl")
	public String videoUrl;

	/**
	 * Integer fields such as this one default to 0 when their keys are missing, so 0 cannot be
	 * told apart from an absent value.
	 */
	@SerializedName("articleId")
	public int articleId;

	@SerializedName("articleUrl")
	public String articleUrl;

	@SerializedName("audioId")
	public int audioId;

	@SerializedName("audioLength")
	public int audioLength;

	@Override
	public String toString() {
		// Lists every field, so a message's full content, URLs included, appears wherever it is
		// printed or logged.
		return "Message [title=" + title + ", description=" + description + ", pictureUrl=" + pictureUrl + ", widePictureUrl=" + widePictureUrl + ", sourcePictureUrl=" + sourcePictureUrl
				+ ", audioUrl=" + audioUrl + ", videoUrl=" + videoUrl + ", articleId=" + articleId + ", articleUrl=" + articleUrl + ", audioId=" + audioId + ", audioLength=" + audioLength + "]";
	}

}
