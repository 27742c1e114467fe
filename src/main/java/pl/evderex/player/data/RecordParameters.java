/*
 * Gson-mapped holder of three values read from JSON keys with the same names. They are boxed
 * Integers, so an absent key stays null instead of becoming 0.
 */
package pl.evderex.player.data;

import com.google.gson.annotations.SerializedName;

public class RecordParameters {
	
	@SerializedName("notowanie")
	private Integer notowanie;

	@SerializedName("poczekalnia")
	private Integer poczekalnia;

	@SerializedName("unhappy")
	private Integer unhappy;

	public Integer getNotowanie() {
		return notowanie;
	}

	public void setNotowanie(Integer notowanie) {
		this.notowanie = notowanie;
	}

	public Integer getPoczekalnia() {
		return poczekalnia;
	}

	public void setPoczekalnia(Integer poczekalnia) {
		this.poczekalnia = poczekalnia;
	}

	public Integer getUnhappy() {
		return unhappy;
	}

	public void setUnhappy(Integer unhappy) {
		this.unhappy = unhappy;
	}

}
