/*
 * Wraps the private preferences file named app in a lazily created singleton. It holds three
 * playback flags, each read as false until saved. Every save goes through commit, which writes
 * synchronously before returning.
 */
package pl.mivelio.evderex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedAppData
{

	private static final String PREFS_NAME = "app";

	private static SharedAppData instance = null;

	private SharedPreferences sharedPreferences = null;

	private SharedAppData(Context context)
	{
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first call builds the instance from that context's preferences; later calls return it
	 * and ignore their argument.
	 */
	public static SharedAppData getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SharedAppData(context);
		}
		return instance;
	}
	
	public void saveIs3gPlayEnabled(boolean isEnabled) {
		sharedPreferences.edit().putBoolean("3gPlayEnabled", isEnabled).commit();
	}
	
	public boolean getIs3gPlayEnabled() {
		return sharedPreferences.getBoolean("3gPlayEnabled", false);
	}
	
	/**
	 * Saves under wifiRestore, the same key that getIfStartPlayingAfterSignalRestore reads.
	 */
	public void saveIfStartPlayingAfterWifiRestore(boolean isEnabled) {
		sharedPreferences.edit().putBoolean("wifiRestore", isEnabled).commit();
	}
	
	public boolean getIfStartPlayingAfterSignalRestore() {
		return sharedPreferences.getBoolean("wifiRestore", false);
	}
	
	public void saveRestorePlayer(boolean restore) {
		sharedPreferences.edit().putBoolean("restorePlayer", restore).commit();
	}
	
	public boolean restorePlayer() {
		return sharedPreferences.getBoolean("restorePlayer", false);
	}
	
}
