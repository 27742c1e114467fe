/*
 * Holds one search hit as Gson parses it. Each field is filled from the JSON key named in its
 * @SerializedName, and a key missing from the response leaves that field null. The getters and
 * setters only read and write fields, with no checks or copying, so a list handed out or stored is
 * the same object the caller holds. Audio length and relevancy stay strings, so any numeric use
 * needs parsing by the caller.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class SearchResultItem {

	@SerializedName("doc_id")
	private String docId;
	@SerializedName("section_id")
	private String sectionId;
	@SerializedName("section")
	private String section;
	/**
	 * Both Date fields are built by the Date handling of the Gson instance that parses the
	 * response, so the JSON text must be in a format that instance can read.
	 */
	@SerializedName("ns_push_date")
	private Date pushDate;
	@SerializedName("created")
	private Date created;
	@SerializedName("ns_source")
	private String source;
	@SerializedName("tag")
	private List<String> tags;
	@SerializedName("totalaudiolength")
	private String totalAudioLength;
	@SerializedName("title")
	private String title;
	@SerializedName("lead")
	private String lead;
	
	@SerializedName("text")
	private String text;
	@SerializedName("type")
	private String type;
	/**
	 * Gson matches keys exactly, so the capitalised AudioUrl and VideoUrl keys must keep that case
	 * while the other keys here are lower case.
	 */
	@SerializedName("AudioUrl")
	private String audioUrl;
	@SerializedName("VideoUrl")
	private String videoUrl;
	/**
	 * The list keeps the order of the JSON array.
	 */
	@SerializedName("ns_category_path")
	private List<String> categoryPath;
	
	@SerializedName("doc_url")
	private String docUrl;
	@SerializedName("files")
	private List<SearchFile> files;
	@SerializedName("relevancy")
	private String relevancy;
	/**
	 * Unlike created and pushDate, this time value is a plain string and is not parsed during
	 * deserialization.
	 */
	@SerializedName("updated")
	private String updated;
	@SerializedName("thumbnail_url")
	private String thumbnailUrl;
	
	public String getAudioUrl() {
		return audioUrl;
	}

	public List<String> getCategoryPath() {
		return categoryPath;
	}

	public Date getCreated() {
		return created;
	}

	public String getDocId() {
		return docId;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public List<SearchFile> getFiles() {
		return files;
	}

	public String getLead() {
		return lead;
	}

	public Date getPushDate() {
		return pushDate;
	}

	public String getRelevancy() {
		return relevancy;
	}

	public String getSection() {
		return section;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getSource() {
		return source;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getText() {
		return text;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalAudioLength() {
		return totalAudioLength;
	}

	public String getType() {
		return type;
	}

	public String getUpdated() {
		return updated;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setCategoryPath(List<String> categoryPath) {
		this.categoryPath = categoryPath;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public void setFiles(List<SearchFile> files) {
		this.files = files;
	}

	public void setLead(String lead) {
		this.lead = lead;
	}

	public void setPushDate(Date pushDate) {
		this.pushDate = pushDate;
	}

	public void setRelevancy(String relevancy) {
		this.relevancy = relevancy;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalAudioLength(String totalAudioLength) {
		this.totalAudioLength = totalAudioLength;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
