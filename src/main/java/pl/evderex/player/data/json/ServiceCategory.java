/*
 * Carries one category parsed by Gson and gives grid code its picture URL and title through
 * IGridDataProvider. The id has no getter here and is reached through its public field.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import pl.evderex.player.data.IGridDataProvider;

public class ServiceCategory implements IGridDataProvider {

	@SerializedName("categoryId")
	public int categoryId;

	@SerializedName("categoryTitle")
	public String categoryTitle;
	
	@SerializedName("pictureUrl")
	public String pictureUrl;
	
	public String getImageUrl()
	{
		return pictureUrl;
	}

	public String getTitle()
	{
		return categoryTitle;
	}

	
	@Override
	public String toString()
	{
		return "ServiceCategory [categoryId=" + categoryId + ", categoryTitle=" + categoryTitle + ", pictureUrl=" + pictureUrl + "]";
	}
}
