/*
 * Flat Gson model of one content item: text, several picture, audio and video links, and numeric
 * ids and length.
 */
package pl.evderex.player.data.json;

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
	@SerializedName("audioStreamUrl")
	public String audioStreamUrl;
	@SerializedName("videoUrl")
	public String videoUrl;
	@SerializedName("videoStreamUrl")
	public String videoStreamUrl;
	/**
	 * The int fields articleId, audioId and audioLength read as 0 when their keys are missing or
	 * null, so 0 cannot be told apart from absent.
	 */
	@SerializedName("articleId")
	public int articleId;
	@SerializedName("articleUrl")
	public String articleUrl;
	@SerializedName("audioId")
	public int audioId;
	@SerializedName("audioLength")
	public int audioLength;
	
	/**
	 * Prints all thirteen fields in declaration order.
	 */
	@Override
	public String toString() {
		return "Message [title=" + title + ", description=" + description
				+ ", pictureUrl=" + pictureUrl + ", widePictureUrl="
				+ widePictureUrl + ", sourcePictureUrl=" + sourcePictureUrl
				+ ", audioUrl=" + audioUrl + ", audioStreamUrl="
				+ audioStreamUrl + ", videoUrl=" + videoUrl
				+ ", videoStreamUrl=" + videoStreamUrl + ", articleId="
				+ articleId + ", articleUrl=" + articleUrl + ", audioId="
				+ audioId + ", audioLength=" + audioLength + "]";
	}
	
}
