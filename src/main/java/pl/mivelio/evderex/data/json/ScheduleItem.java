/*
 * Gson model of one schedule row, read from the ProgrammeId, Start, Stop, Name, IsHeading and Url
 * keys.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class ScheduleItem {
	@SerializedName("ProgrammeId")
	public int programmeId;

	/**
	 * Start and stop times are kept as raw strings, with no parsing here.
	 */
	@SerializedName("Start")
	public String start;

	@SerializedName("Stop")
	public String stop;

	@SerializedName("Name")
	public String name;

	@SerializedName("IsHeading")
	public boolean isHeading;

	@SerializedName("Url")
	public String url;

	public boolean isPlayed = false;

	@Override
	public String toString() {
		return "ScheduleItem [programmeId=" + programmeId + ", start=" + start + ", stop=" + stop + ", name=" + name + ", isHeading=" + isHeading + ", url=" + url + "]";
	}
}
