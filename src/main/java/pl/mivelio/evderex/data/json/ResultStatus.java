/*
 * Gson model of a generic reply carrying message, result and error strings; any of the three is
 * null when its key is absent.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class ResultStatus {
	@SerializedName("Message")
	public String message;

	@SerializedName("Result")
	public String result;

	@SerializedName("Error")
	public String error;

	@Override
	public String toString() {
		return "ResultStatus [message=" + message + ", result=" + result + ", error=" + error + "]";
	}

}
