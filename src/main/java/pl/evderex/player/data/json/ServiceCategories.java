package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the service category array under the JSON key "categories".
 */
public class ServiceCategories {

	@SerializedName("categories")
	private List<ServiceCategory> serviceCategories;

	public List<ServiceCategory> getServiceCategories() {
		return serviceCategories;
	}
}
