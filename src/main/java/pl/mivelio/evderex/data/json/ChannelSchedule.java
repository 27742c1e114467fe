/*
 * Gson model pairing one Channel with its playlist of ChannelScheduleItem entries.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelSchedule {
	@SerializedName("channel")
	public Channel channel;

	@SerializedName("playlist")
	public List<ChannelScheduleItem> playlist;
}
