/*
 * Gson model of a file in a search result, with every field held as a string, id and audio length
 * included.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchFile {

	/**
	 * Fields carry the m_ prefix, and so do their accessors, as in getM_AudioLength, while the
	 * JSON keys are plain lower-case words.
	 */
	@SerializedName("audiolength")
	private String m_AudioLength;

	@SerializedName("description")
	private String m_Description;

	@SerializedName("id")
	private String m_Id;

	@SerializedName("name")
	private String m_Name;

	@SerializedName("path")
	private String m_Path;

	@SerializedName("type")
	private String m_Type;

	public SearchFile() {

	}

	/**
	 * Audio length comes back unparsed; a caller needing a number converts it itself.
	 */
	public String getM_AudioLength() {
		return m_AudioLength;
	}

	public String getM_Description() {
		return m_Description;
	}

	public String getM_Id() {
		return m_Id;
	}

	public String getM_Name() {
		return m_Name;
	}

	public String getM_Path() {
		return m_Path;
	}

	public String getM_Type() {
		return m_Type;
	}

	public void setM_AudioLength(String m_AudioLength) {
		this.m_AudioLength = m_AudioLength;
	}

	public void setM_Description(String m_Description) {
		this.m_Description = m_Description;
	}

	public void setM_Id(String m_Id) {
		this.m_Id = m_Id;
	}

	public void setM_Name(String m_Name) {
		this.m_Name = m_Name;
	}

	public void setM_Path(String m_Path) {
		this.m_Path = m_Path;
	}

	public void setM_Type(String m_Type) {
		this.m_Type = m_Type;
	}

}
