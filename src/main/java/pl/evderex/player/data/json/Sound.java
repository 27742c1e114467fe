package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

/**
 * Sound file of a scheduled broadcast; mediaStreams is the address of its stream data.
 */
public class Sound {

	@SerializedName("id")
	public int id;

	@SerializedName("mediaStreams")
	public String mediaStreams;

	@Override
	public String toString() {
		return "Sound [id=" + id + ", mediaStreams=" + mediaStreams + "]";
	}
}
