/*
 * Holds one playlist or favourite entry, mapped to JSON by Gson through the SerializedName keys
 * and marked Serializable. Equality looks only at audioUrl, which the favourites stores rely on
 * through List.contains to skip duplicates.
 */
package pl.mivelio.evderex.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaylistItem implements Serializable
{
	private static final long serialVersionUID = 5870246862125278901L;

	@SerializedName("videoUrl")
	public String videoUrl = null;
	
	/**
	 * The JSON key FullAddress fills audioUrl, the one field that equals compares.
	 */
	@SerializedName("FullAddress")
	public String audioUrl = "";
	
	/**
	 * The JSON key Description fills title.
	 */
	@SerializedName("Description")
	public String title;
	
	@SerializedName("subtitle")
	public String subtitle;

	/**
	 * The JSON key IdRepositoryFile fills id.
	 */
	@SerializedName("IdRepositoryFile")
	public int id;
	
	@SerializedName("imageUrl")
	public String imageUrl = null;
	
	@SerializedName("wideImageUrl")
	public String wideImageUrl = null;
	
	@SerializedName("type")
	public FavouriteType type = null;
	
	/**
	 * Has no SerializedName, so Gson uses the field name isPlayed; neither constructor sets it,
	 * and toString leaves it out.
	 */
	public boolean isPlayed = false;

	public PlaylistItem(String videoUrl, String audioUrl, String title, int id, String imageUrl, String wideImageUrl, FavouriteType type)
	{
		super();
		this.videoUrl = videoUrl;
		this.audioUrl = audioUrl;
		this.title = title;
		this.id = id;
		this.imageUrl = imageUrl;
		this.wideImageUrl = wideImageUrl;
		this.type = type;
	}

	/**
	 * Same as the first constructor but also sets subtitle, which the first leaves null.
	 */
	public PlaylistItem(String videoUrl, String audioUrl, String title, String subtititle, int id, String imageUrl, String wideImageUrl, FavouriteType type)
	{
		super();
		this.videoUrl = videoUrl;
		this.audioUrl = audioUrl;
		this.title = title;
		this.subtitle = subtititle;
		this.id = id;
		this.imageUrl = imageUrl;
		this.wideImageUrl = wideImageUrl;
		this.type = type;
	}
	
	@Override
    public String toString()
    {
	    return "PlaylistItem [videoUrl=" + videoUrl + ", audioUrl=" + audioUrl + ", title=" + title
	            + ", subtitle=" + subtitle + ", id=" + id + ", imageUrl=" + imageUrl
	            + ", wideImageUrl=" + wideImageUrl + ", type=" + type + "]";
    }
	
	/**
	 * Two items with the same audioUrl are equal even when other fields differ, e.g. two entries
	 * with url a.mp3 but ids 1 and 2.
	 */
	@Override
	public boolean equals(Object aThat) {
	    //check for reference equality
	    if ( this == aThat ) return true;

	    //type check and cast 
	      if ( !(aThat instanceof PlaylistItem) ) return false;
	    // equals is called on this item's audioUrl, so the receiver needs a non-null audioUrl; a
	    // null audioUrl in the argument simply compares false.
	    PlaylistItem that = (PlaylistItem)aThat;
	    
	    //compare significant fields
	    return this.audioUrl.equals(that.audioUrl);
	  }
}
