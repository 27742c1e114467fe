package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

/**
 * One alternate stream of a channel: its kind ("MP3", "iPhone", "RTSP") and address.
 */
public class AlternateStationsStream {

	@SerializedName("name")
	public String name;

	@SerializedName("link")
	public String link;

	@Override
	public String toString() {
		return "AlternateStationsStream [name=" + name + ", link=" + link + "]";
	}
}
