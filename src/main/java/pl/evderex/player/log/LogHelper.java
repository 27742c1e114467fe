/*
 * Wraps Android's Log so that each message is tagged with the caller's simple class name. Each
 * level is gated by a compile-time flag, and verbose is off.
 */
package pl.evderex.player.log;

import android.util.Log;

public class LogHelper {

	private static final int LOG_LEVEL = 3;
	
	private static final boolean VERBOSE_ENABLED = false;
	private static final boolean  DEBUG_ENABLED = true;
	private static final boolean  INFO_ENABLED = true;
	private static final boolean  WARN_ENABLED = true;
	private static final boolean  ERROR_ENABLED = true;
	
	
	public static void verboseLog(Class<?> clazz, String text){
		if(VERBOSE_ENABLED){
			Log.v(clazz.getSimpleName(),text);
		}
	}
	
	/**
	 * clazz must be non-null when the level is enabled, since getSimpleName is called on it. An
	 * anonymous class gives an empty tag.
	 */
	public static void debugLog(Class<?> clazz, String text){
		if(DEBUG_ENABLED){
			Log.d(clazz.getSimpleName(),text);
		}
	}
	
	public static void infoLog(Class<?> clazz, String text){
		if(INFO_ENABLED){
			Log.i(clazz.getSimpleName(),text);
		}
	}
	
	public static void warningLog(Class<?> clazz, String text){
		if(WARN_ENABLED){
			Log.w(clazz.getSimpleName(),text);
		}
	}
	
	public static void errorLog(Class<?> clazz, String text){
		if(ERROR_ENABLED){
			Log.e(clazz.getSimpleName(),text);
		}
	}
	
}
