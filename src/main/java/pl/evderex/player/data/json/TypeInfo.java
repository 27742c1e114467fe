/*
 * Gson target for one JSON object, with no methods. Missing keys leave string fields null and int
 * fields zero.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class TypeInfo {
	@SerializedName("id")
	public String id;
	@SerializedName("url")
	public String url;
	@SerializedName("desc")
	public String desc;
	@SerializedName("objectId")
	public int objectId;
	@SerializedName("categoryId")
	public int categoryId;
	@SerializedName("category")
	public String category;
	@SerializedName("mail")
	public String mail;
	@SerializedName("sms")
	public String sms;
	@SerializedName("program")
	public String program;
	@SerializedName("messageCount")
	public int messageCount;
}
