package pl.evderex.player.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in the preferences file "Facebook".
 */
public class SessionStore {

	private static final String PREFS_NAME = "Facebook";
	private static final String TOKEN = "accessToken";
	private static final String EXPIRES = "accessExpires";
	private static final String LAST_UPDATE = "lastAccessUpdate";

	public static boolean save(Facebook session, Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires())
				.putLong(LAST_UPDATE, session.getLastAccessUpdate())
				.commit();
	}

	/**
	 * Puts the stored token back into the session.
	 *
	 * @return whether the restored session is valid
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = prefs.getString(TOKEN, null);
		if (token == null) {
			return false;
		}
		session.setTokenFromCache(token, prefs.getLong(EXPIRES, 0),
				prefs.getLong(LAST_UPDATE, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.clear().commit();
	}
}
