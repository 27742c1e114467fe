/*
 * Wraps the list of categories found under the JSON key "category".
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Categories {
	@SerializedName("category")
	public List<Category> categories;
}
