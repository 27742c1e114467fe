/*
 * Login response fields read by Gson, plus getPolishMessage, which maps error codes in message to
 * Polish text for the user.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class LoginData {

	public static final String LOGIN_EMAIL_ALREADY_IN_USE = "LOGIN_EMAIL_ALREADY_IN_USE";
	public static final String PASSWORD_REQUIREMENTS_ERROR = "PASSWORD_REQUIREMENTS_ERROR";
	public static final String LOGIN_ALREADY_IN_USE = "LOGIN_ALREADY_IN_USE";
	public static final String EMAIL_ALREADY_IN_USE = "EMAIL_ALREADY_IN_USE";

	public static final String INVALID_LOGIN_OR_PASSWORD = "INVALID_LOGIN_OR_PASSWORD";
	public static final String ERROR = "error";

	@SerializedName("Result")
	public String result = null;

	@SerializedName("UserId")
	public int userId;

	@SerializedName("Message")
	public String message = null;

	@Override
	public String toString() {
		// The message field is printed under the label "error".
		return "LoginData [result=" + result + ", userId=" + userId + ", error=" + message + "]";
	}

	/**
	 * Starts from a generic fallback and replaces it only for the four matched codes.
	 * INVALID_LOGIN_OR_PASSWORD, ERROR, any other code and null all keep the fallback. Calling
	 * equals on the constants means a null message throws nothing.
	 */
	public String getPolishMessage() {
		String plMessage = "Podczas rejestracji wystąpił nieoczekiwany problem.";
		if (LOGIN_EMAIL_ALREADY_IN_USE.equals(message)) {
			plMessage = "Login i email zostały juz wcześniej użyte.";
		} else if (PASSWORD_REQUIREMENTS_ERROR.equals(message)) {
			plMessage = "Podane hasło jest niepoprawne.";
		} else if (LOGIN_ALREADY_IN_USE.equals(message)) {
			plMessage = "Login został wcześniej użyty w systemie.";
		} else if (EMAIL_ALREADY_IN_USE.equals(message)) {
			plMessage = "Email został wcześniej użyty w systemie.";
		}
		return plMessage;
	}

}
