/*
 * Gson model of one playlist entry keyed by capitalised JSON names; only uid gets a lower-case
 * Java name, and the rest keep the key spelling.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class PlaylistItem {

	@SerializedName("UID")
	public String uid;

	@SerializedName("FullAddress")
	public String FullAddress;

	@SerializedName("IdRepositoryFile")
	public int IdRepositoryFile;

	@SerializedName("Description")
	public String Description;

	@SerializedName("AudioLength")
	public int AudioLength;
}
