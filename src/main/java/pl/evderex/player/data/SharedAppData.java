/*
 * Process-wide wrapper around the private "app" preferences file, which holds three playback
 * switches. Each saver commits straight away, and each getter returns false when nothing is
 * stored.
 */
package pl.evderex.player.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedAppData {

	private static final String PREFS_NAME = "app";
	private SharedPreferences sharedPreferences = null;
	private static SharedAppData instance = null;

	private SharedAppData(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Lazy singleton: only the first caller's context is used to open the preferences, and later
	 * contexts are ignored.
	 */
	public static SharedAppData getInstance(Context context) {
		if (instance == null) {
			instance = new SharedAppData(context);
		}
		return instance;
	}
	
	public void saveIs3gPlayEnabled(boolean value) {
		sharedPreferences.edit().putBoolean("3gPlayEnabled", value).commit();
	}
	
	public boolean getIs3gPlayEnabled() {
		return sharedPreferences.getBoolean("3gPlayEnabled", false);
	}
	
	/**
	 * The saver says "Wifi" and the getter below says "Signal", but both use the "wifiRestore"
	 * key, so they form one pair.
	 */
	public void saveIfStartPlayingAfterWifiRestore(boolean value) {
		sharedPreferences.edit().putBoolean("wifiRestore", value).commit();
	}
	
	public boolean getIfStartPlayingAfterSignalRestore() {
		return sharedPreferences.getBoolean("wifiRestore", false);
	}
	
	public void saveRestorePlayer(boolean value) {
		sharedPreferences.edit().putBoolean("restorePlayer", value).commit();
	}
	
	public boolean restorePlayer() {
		return sharedPreferences.getBoolean("restorePlayer", false);
	}
	
}
