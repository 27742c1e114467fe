/*
 * Gson model whose Bands array holds groups, each listing ScheduleItem entries under its
 * programlist key.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Bands {
	@SerializedName("Bands")
	public List<ScheduleItems> bands;


	public class ScheduleItems{
		@SerializedName("programlist")
		public List<ScheduleItem> programlist;
	}
}
