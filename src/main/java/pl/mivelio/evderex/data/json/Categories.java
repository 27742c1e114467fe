/*
 * Gson wrapper whose category array becomes a list of Category entries.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Categories {
	@SerializedName("category")
	public List<Category> categories;
}
