/*
 * Pairs a language id with its labels, and fills gaps in those labels from a default language.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class Language {

	@SerializedName("LanguageId")
	private int languageId;

	@SerializedName("Labels")
	private Labels labels;

	public int getLanguageId() {
		return languageId;
	}

	public Labels getLabels() {
		return labels;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public void setLabels(Labels labels) {
		this.labels = labels;
	}

	/**
	 * With no labels, this language takes the default's Labels object itself, shared rather than
	 * copied; otherwise only the empty label fields are filled.
	 */
	public void addDefaultLangageLabels(Language defaultLanguage) {
		if (labels == null) {
			labels = defaultLanguage.getLabels();
		} else {
			labels.fillMissingLabels(defaultLanguage.getLabels());
		}
	}

}
