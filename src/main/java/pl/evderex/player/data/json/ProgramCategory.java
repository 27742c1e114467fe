/*
 * Id and name pair for a schedule item's "Category" object, bound by Gson.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class ProgramCategory {

	@SerializedName("Id")
	public int id;
	
	@SerializedName("Name")
	public String name;
}
