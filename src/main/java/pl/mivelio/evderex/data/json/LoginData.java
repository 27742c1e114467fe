/*
 * Gson model of a login response: result text, a numeric user id and a message.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class LoginData {

	/**
	 * Candidate values for comparing with result or message; nothing in this class compares them.
	 */
	public static final String ERROR = "error";

	public static final String INVALID_LOGIN_OR_PASSWORD = "INVALID_LOGIN_OR_PASSWORD";

	@SerializedName("Result")
    public String result = null;

	/**
	 * Stays 0 when UserId is absent, since Gson leaves the primitive default in place.
	 */
	@SerializedName("UserId")
    public int userId;

	@SerializedName("Message")
    public String message = null;

	@Override
	public String toString() {
		// The message field is printed under the label error.
		return "LoginData [result=" + result + ", userId=" + userId + ", error=" + message + "]";
	}
}
