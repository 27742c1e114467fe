/*
 * Keeps the login state in one private SharedPreferences file, reached through a single lazily
 * created instance. Each save method writes one key and waits on commit(), while the getters read
 * the same keys with defaults of null, -1 or true. clearLoginData removes every key in the file,
 * the first-run flag included, so isFirstRun reports true again afterwards.
 */
package pl.mivelio.evderex.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SharedLoginData {

	private static final String PREFS_NAME = "User";

	private static SharedLoginData instance = null;

	private SharedPreferences sharedPreferences = null;

	private SharedLoginData(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used to open the preferences; later calls ignore their
	 * context and return the same instance.
	 */
	public static SharedLoginData getInstance(Context context) {
		if (instance == null) {
			instance = new SharedLoginData(context);
		}

		return instance;
	}

	/**
	 * commit() writes synchronously on the calling thread, so each save returns only after the
	 * value is stored.
	 */
	public synchronized void saveIsFirstRun(boolean isFirstRun) {
		sharedPreferences.edit().putBoolean("isFirstRun", isFirstRun).commit();
	}

	public synchronized void saveUserSessionId(String sessionId) {
		sharedPreferences.edit().putString("sessionId", sessionId).commit();
	}

	public synchronized void saveUserLogin(String login) {
		sharedPreferences.edit().putString("login", login).commit();
	}

	public synchronized void saveUserLP3Login(String login) {
		sharedPreferences.edit().putString("loginLP3", login).commit();
	}

	/**
	 * The UUID is stored in its string form, which getLp3UserId parses back; userId must not be
	 * null, since toString() is called on it before anything is written.
	 */
	public synchronized void saveLP3UserId(UUID userId) {
		sharedPreferences.edit().putString("LP3userId", userId.toString()).commit();
	}
	public synchronized void saveUserId(int userId) {
		sharedPreferences.edit().putInt("userId", userId).commit();
	}

	/**
	 * Returns null when no id has been saved; a stored string that is not in UUID form makes
	 * fromString throw IllegalArgumentException.
	 */
	public UUID getLp3UserId() {
		String userId = sharedPreferences.getString("LP3userId", null);
		return userId != null ? UUID.fromString(userId) : null;
	}

	/**
	 * -1 means no id has been saved; GamificationInfo treats -1 as a logged-out user.
	 */
	public int getUserId() {
		return sharedPreferences.getInt("userId", -1);
	}

	public String getUserLogin() {
		return sharedPreferences.getString("login", null);
	}

	public String getUserLp3Login() {
		return sharedPreferences.getString("loginLP3", null);
	}


	public String getUserSessionId() {
		return sharedPreferences.getString("sessionId", null);
	}

	public void clearLoginData() {
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * Reads true until saveIsFirstRun(false) has been called.
	 */
	public boolean isFirstRun() {
		return sharedPreferences.getBoolean("isFirstRun", true);
	}
}
