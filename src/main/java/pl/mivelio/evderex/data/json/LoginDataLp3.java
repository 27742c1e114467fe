/*
 * Same shape as LoginData, but with a UUID user id and an extra ALLREADY_VOTED constant.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class LoginDataLp3 {

	public static final String ERROR = "error";

	public static final String INVALID_LOGIN_OR_PASSWORD = "INVALID_LOGIN_OR_PASSWORD";

	public static final String ALLREADY_VOTED = "ALLREADY_VOTED";

	@SerializedName("Result")
	public String result = null;

	/**
	 * Gson converts this with its built-in UUID adapter, so the UserId string must be in UUID
	 * form; it stays null when the key is absent.
	 */
	@SerializedName("UserId")
	public UUID userId = null;

	@SerializedName("Message")
	public String message = null;

	@Override
	public String toString() {
		// The printed label reads LoginData, not LoginDataLp3.
		return "LoginData [result=" + result + ", userId=" + userId + ", error=" + message + "]";
	}
}
