package pl.evderex.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Utility class to store login data for the application.
 */
public class SharedLoginData {
	/** The application preferences file name. */
	private final static String PREFS_NAME = "User";

	/** The application preferences. */
	private SharedPreferences sharedPreferences = null;

	/** Single instance of this class. */
	private static SharedLoginData instance = null;

	/**
	 * Creates a new instance. (should be used instead constructor).
	 * 
	 * @return the shared preferences data
	 */
	public static SharedLoginData getInstance(Context context) {
		// Created only once; later contexts are ignored.
		if (instance == null) {
			instance = new SharedLoginData(context);
		}
		return instance;
	}

	/**
	 * Load shared preferences.
	 * 
	 * @param context
	 *            the context
	 */
	private SharedLoginData(Context context) {
		super();
		sharedPreferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Flag indicating whether this is a first run of the application.
	 * 
	 * @param firstRun
	 *            the first run
	 */
	public synchronized void saveIsFirstRun(boolean firstRun) {
		sharedPreferences.edit()
				.putBoolean("isFirstRun", firstRun).commit();
	}

	/**
	 * User session id.
	 * 
	 * @param userSessionId
	 *            the user session id
	 */
	public synchronized void saveUserSessionId(String userSessionId) {
		sharedPreferences.edit()
				.putString("sessionId", userSessionId)
				.commit();
	}

	/**
	 * User login
	 * 
	 * @param login
	 *            the login
	 */
	public synchronized void saveUserLogin(String login) {
		sharedPreferences.edit().putString("login", login)
				.commit();
	}
	
	/**
	 * User login LP3
	 * 
	 * @param login
	 *            the login
	 */
	public synchronized void saveUserLP3Login(String login) {
		sharedPreferences.edit().putString("loginLP3", login)
				.commit();
	}
	
	/**
	 * Saves User id LP3
	 * 
	 * @param userId
	 *            the LP3 user id
	 */
	public synchronized void saveLP3UserId(UUID userId) {
		// Throws a NullPointerException on a null id, because toString is called on it.
		sharedPreferences.edit().putString("LP3userId", userId.toString())
				.commit();
	}
	
	/**
	 * Saves user id
	 * 
	 * @param userId
	 *            the user id
	 */
	public synchronized void saveUserId(int userId) {
		sharedPreferences.edit().putInt("userId", userId)
				.commit();
	}

	/**
	 * Gets the LP3 user id.
	 * 
	 * @return the LP3 user id, or null if none is stored
	 */
	public UUID getLp3UserId() {
		String userId = sharedPreferences.getString("LP3userId", null);
		UUID uuid = null;
		if (userId != null) {
			// Throws IllegalArgumentException if the stored text is not a valid UUID.
			uuid = UUID.fromString(userId);
		}
		return uuid;
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user id, or -1 if none is stored
	 */
	public int getUserId() {
		// Uses -1 when no id is stored, which GamificationInfo reads as logged out.
		return sharedPreferences.getInt("userId", -1);
	}
	
	/**
	 * Gets the user login.
	 * 
	 * @return the user login
	 */
	public String getUserLogin() {
		return sharedPreferences.getString("login", null);
	}

	/**
	 * Gets the LP3 user login.
	 * 
	 * @return the user login
	 */
	public String getUserLp3Login() {
		return sharedPreferences.getString("loginLP3", null);
	}

	/**
	 * Gets the user session id.
	 * 
	 * @return the user session id
	 */
	public String getUserSessionId() {
		return sharedPreferences.getString("sessionId", null);
	}

	/**
	 * Clears the all login data.
	 */
	public void clearLoginData() {
		// Removes every key in the "User" file but the first run flag, which keeps its value.
		sharedPreferences.edit().clear().putBoolean("isFirstRun", isFirstRun()).commit();
	}
	

	/**
	 * Whether this is application's first run.
	 * 
	 * @return the stored first run flag, true if it was never saved.
	 */
	public boolean isFirstRun() {
		return sharedPreferences.getBoolean("isFirstRun", true);
	}
}
