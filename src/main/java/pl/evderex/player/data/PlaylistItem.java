/*
 * A playable media entry that Gson maps from JSON. Some fields use other JSON names: "FullAddress"
 * becomes audioUrl, "Description" becomes title and "IdRepositoryFile" becomes id. Equality
 * depends only on the audio URL, falling back to the stream URL, and list contains checks such as
 * the favourites duplicate test rely on it.
 */
package pl.evderex.player.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaylistItem implements Serializable {

	private static final long serialVersionUID = 5870246862125278901L;
	@SerializedName("videoUrl")
	public String videoUrl = null;
	
	/**
	 * audioUrl defaults to "" rather than null, so equals usually compares by audioUrl. The stream
	 * URL fallback applies only when a constructor or JSON sets audioUrl to null.
	 */
	@SerializedName("FullAddress")
	public String audioUrl = "";
	
	@SerializedName("imageUrl")
	public String imageUrl = null;

	@SerializedName("wideImageUrl")
	public String wideImageUrl = null;

	@SerializedName("type")
	public FavouriteType type = null;

	@SerializedName("videoStreamUrl")
	public String videoStreamUrl = null;

	@SerializedName("audioStreamUrl")
	public String audioStreamUrl = "";
		
	@SerializedName("Description")
	public String title;
	
	@SerializedName("subtitle")
	public String subtitle;
	
	@SerializedName("IdRepositoryFile")
	public int id;
	
	/**
	 * isPlayed has no annotation, so Gson uses the field name itself as its JSON key.
	 */
	public boolean isPlayed = false;
	
	@SerializedName("isFile")
	public boolean isFile;

	/**
	 * This constructor leaves subtitle null; use the overload below to set it.
	 */
	public PlaylistItem(String videoUrl, String videoStreamUrl, String audioUrl,
			String audioStreamUrl, String title, int id, String imageUrl,
			String wideImageUrl, FavouriteType type, boolean isFile) {
		super();
		this.videoUrl = videoUrl;
		this.videoStreamUrl = videoStreamUrl;
		this.audioUrl = audioUrl;
		this.audioStreamUrl = audioStreamUrl;
		this.title = title;			
		this.id = id;
		this.imageUrl = imageUrl;
		this.wideImageUrl = wideImageUrl;	
		this.type = type;
		this.isFile = isFile;
	}
	
	public PlaylistItem(String videoUrl, String videoStreamUrl, String audioUrl,
			String audioStreamUrl, String title, String subtititle, int id, String imageUrl,
			String wideImageUrl, FavouriteType type, boolean isFile) {
		super();
		this.videoUrl = videoUrl;
		this.videoStreamUrl = videoStreamUrl;
		this.audioUrl = audioUrl;
		this.audioStreamUrl = audioStreamUrl;
		this.title = title;
		this.subtitle = subtititle;
		this.id = id;
		this.imageUrl = imageUrl;
		this.wideImageUrl = wideImageUrl;	
		this.type = type;
		this.isFile = isFile;
	}

	@Override
	public String toString() {
		return "PlaylistItem [videoUrl=" + videoUrl + ", audioUrl="
				+ audioUrl + ", title=" + title + ", subtitle=" + subtitle
				+ ", id=" + id + ", imageUrl="
				+ imageUrl + ", wideImageUrl=" + wideImageUrl + ", type="
				+ type + "]";
	}

	@Override
	public boolean equals(Object aThat) {
		// check for reference equality. 
		if (this == aThat) return true;
		// Two items with the same audioUrl, e.g. both "a.mp3", are equal even if their ids and
		// titles differ. If both URLs are null, equals is false except for the same reference.
		boolean equal = false;
		if (aThat instanceof PlaylistItem) {	      
			PlaylistItem that = (PlaylistItem)aThat;
			
		    if(this.audioUrl != null) {
				equal = this.audioUrl.equals(that.audioUrl);
		    } 
		    else if(this.audioStreamUrl != null){
		    	equal = this.audioStreamUrl.equals(that.audioStreamUrl);
		    }
		}
	    return equal;     	        
	  }
}
