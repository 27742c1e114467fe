/*
 * Gson model of one category: an integer id paired with a name.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class Category {
	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;
}
