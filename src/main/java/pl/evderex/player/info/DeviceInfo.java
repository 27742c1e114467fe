/*
 * Supplies device identity. The Android ID is read from secure settings on each call, and the
 * manufacturer/model name is built once when the class loads.
 */
package pl.evderex.player.info;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

	private static final String DEVICE_NAME = Build.MANUFACTURER + "/" + Build.MODEL;
	
	public static String getUniqueDeviceId(ContentResolver contentResolver){
		return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceName(){
		return DEVICE_NAME;
	}
}
