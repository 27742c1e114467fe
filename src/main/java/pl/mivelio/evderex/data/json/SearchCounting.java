/*
 * Gson model of search facet counts, each a list of SearchCountingItem under one of four keys:
 * category, file type, source or type.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.evderex.player.data.json.SearchCountingItem;

public class SearchCounting {
	/**
	 * The ns_category and ns_source keys map to plain field names; any of the four lists is null
	 * when its key is missing from the response.
	 */
	@SerializedName("ns_category")
	private List<SearchCountingItem> categories;

	@SerializedName("file_type")
	private List<SearchCountingItem> fileTypes;

	@SerializedName("ns_source")
	private List<SearchCountingItem> sources;

	@SerializedName("type")
	private List<SearchCountingItem> types;

	public SearchCounting() {

	}

	/**
	 * Getters hand back the stored lists themselves, so changes made through them show up in this
	 * object.
	 */
	public List<SearchCountingItem> getCategories() {
		return categories;
	}

	public List<SearchCountingItem> getFileTypes() {
		return fileTypes;
	}

	public List<SearchCountingItem> getSources() {
		return sources;
	}

	public List<SearchCountingItem> getTypes() {
		return types;
	}

	public void setCategories(List<SearchCountingItem> categories) {
		this.categories = categories;
	}

	public void setFileTypes(List<SearchCountingItem> fileTypes) {
		this.fileTypes = fileTypes;
	}

	public void setSources(List<SearchCountingItem> sources) {
		this.sources = sources;
	}

	public void setTypes(List<SearchCountingItem> types) {
		this.types = types;
	}
}
