/*
 * A channel paired with its playlist entries, read by Gson from "channel" and "playlist".
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelSchedule {
    @SerializedName("channel")
    public Channel channel;
    
    @SerializedName("playlist")
    public List<ChannelScheduleItem> playlist;
}
