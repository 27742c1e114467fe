/*
 * Response with a result, a message and a UUID user id, which Gson parses from the "UserId"
 * string; a value that is not a valid UUID makes parsing fail.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class LoginDataLp3 {

	public static final String INVALID_LOGIN_OR_PASSWORD = "INVALID_LOGIN_OR_PASSWORD";
	public static final String ERROR = "error";
	public static final String ALLREADY_VOTED = "ALLREADY_VOTED";

	@SerializedName("Result")
	public String result = null;

	@SerializedName("UserId")
	public UUID userId = null;

	@SerializedName("Message")
	public String message = null;

	@Override
	public String toString() {
		return "LoginData [result=" + result + ", userId=" + userId + ", error=" + message + "]";
	}

}
