/*
 * Gson model of a status reply carrying "Result", "Message" and "Error" strings; toString prints
 * message before result.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class ResultStatus {

	@SerializedName("Result")
	public String result;

	@SerializedName("Message")
	public String message;
	
	@SerializedName("Error")
	public String error;

	@Override
	public String toString() {
		return "ResultStatus [message=" + message + ", result=" + result
				+ ", error=" + error + "]";
	}
}
