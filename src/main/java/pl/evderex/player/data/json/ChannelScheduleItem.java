package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a channel playlist as read by Gson: text fields, a programme id, a duration and a
 * status code.
 */
public class ChannelScheduleItem {
    @SerializedName("title")
    public String title;
    
    @SerializedName("lyricist")
    public String lyricist;
    
    @SerializedName("image")
    public String image;
    
    @SerializedName("album")
    public String album;
    
    @SerializedName("description")
    public String description;
    
    @SerializedName("vocalist")
    public String vocalist;
    
    @SerializedName("programmeId")
    public int programmeId;
    
    @SerializedName("duration")
    public long duration;
    
    @SerializedName("status")
    public int status;
    
    /**
     * This field has no annotation, yet Gson still reads and writes it under the key "isPlayed";
     * when that key is absent it stays false.
     */
    public boolean isPlayed = false;
    
}
