/*
 * One day of schedule as bound by Gson: day labels kept as strings plus the list of ScheduleItem
 * entries for that day.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramSchedule {
    
    @SerializedName("WeekDay") public String weekDay;
    
    @SerializedName("ScheduleDay") public String scheduleDay;
    
    @SerializedName("Schedule") public List<ScheduleItem> schedules;
    
}
