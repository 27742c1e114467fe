/*
 * Gson wrapper whose channel array becomes a list of Program entries.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Programs {
	@SerializedName("channel")
	public List<Program> programs;
}
