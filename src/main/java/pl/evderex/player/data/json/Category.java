/*
 * One category with a numeric id and a name, read by Gson.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class Category {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;
}
