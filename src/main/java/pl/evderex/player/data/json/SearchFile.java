/*
 * Binds one file hit of a search. Every value, including "audiolength" and "id", is kept as a
 * String, so any numeric use needs parsing by the caller.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class SearchFile {
    /**
     * Java fields carry an m_ prefix while the JSON keys are plain lower-case names; the accessors
     * keep the prefix too, as in getM_Name.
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

    public void setM_AudioLength(String value) {
        m_AudioLength = value;
    }

    public void setM_Description(String value) {
        m_Description = value;
    }

    public void setM_Id(String value) {
        m_Id = value;
    }

    public void setM_Name(String value) {
        m_Name = value;
    }

    public void setM_Path(String value) {
        m_Path = value;
    }

    public void setM_Type(String value) {
        m_Type = value;
    }
}
