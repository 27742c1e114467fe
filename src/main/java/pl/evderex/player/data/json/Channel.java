/*
 * Channel id, image and title, read by Gson from keys of the same names.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class Channel {
	@SerializedName("id")
	public int id;
	
    @SerializedName("image")
    public String image;
    
    @SerializedName("title")
    public String title;
}
