/*
 * Gson model of one entry in a schedule item's "Leaders" array: id, name and surname.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class ProgramLeader {

	@SerializedName("Id")
	public int id;
	
	@SerializedName("Name")
	public String name;
	
	@SerializedName("SurName")
	public String surName;
}
