/*
 * Wraps the JSON "channel" array into a list of Program entries.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Programs {

	@SerializedName("channel")
	public List<Program> programs;
}
