/*
 * One broadcast slot in ProgramSchedule, with start and stop hours kept as raw strings and nested
 * sounds, category and leaders bound by Gson.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleItem {
    
    /**
     * Not annotated, starts false on each new instance, and is left out of toString.
     */
    public boolean isPlayed = false;
	
	@SerializedName("Id")
	public int id;
	
	@SerializedName("AntenaId")
	public int antenaId;
	
	@SerializedName("StartHour")
	public String startHour;
	
	@SerializedName("StopHour")
	public String stopHour;
	
	@SerializedName("Title")
	public String title;
	
	@SerializedName("Description")
	public String description;
	
	@SerializedName("Photo")
	public String photo;
	
	@SerializedName("Sounds")
	public List<Sound> sounds;
	
	@SerializedName("Category")
	public ProgramCategory category;
	
	@SerializedName("Leaders")
	public List<ProgramLeader> leaders;

	@Override
	public String toString() {
		// Prints Id last even though it is declared first.
		return "ScheduleItem [AntenaId=" + antenaId + ", StartHour=" + startHour + ", StopHour=" + stopHour + 
			   ", Title=" + title + ", Description=" + description + ", Photo=" + photo + ", Sound=" + sounds + 
			   ", Category=" + category + ", Leaders=" + leaders + ", Id=" + id + "]";
	}
}
