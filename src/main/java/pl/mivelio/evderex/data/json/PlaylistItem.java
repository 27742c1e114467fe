/*
 * Gson model of a playlist entry with description, UID, full address, repository file id and audio
 * length.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class PlaylistItem {

    @SerializedName("Description")
    public String Description;

    /**
     * Only uid has a lower-case Java name; the other fields copy the capitalised JSON keys.
     */
    @SerializedName("UID")
    public String uid;

    @SerializedName("FullAddress")
    public String FullAddress;

    @SerializedName("IdRepositoryFile")
    public int IdRepositoryFile;

    @SerializedName("AudioLength")
    public int AudioLength;

}
