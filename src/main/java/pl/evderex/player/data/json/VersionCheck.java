package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

/**
 * Version check reply under the JSON key "version": "OK" when the app is current.
 */
public class VersionCheck {

	@SerializedName("version")
	private String version;

	public String getVersion() {
		return version;
	}
}
