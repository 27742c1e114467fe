/*
 * Decides, from the active network, whether playback may start and whether the device is on Wi-Fi,
 * reading the connection type from ConnectivityManager. For mobile data, canPlay also consults the
 * stored preference in SharedAppData. isOnWifi looks at the connection type alone.
 */
package pl.evderex.player.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import pl.evderex.player.data.SharedAppData;

public class NetworkUtils {
	public static boolean canPlay(Context context) {
		SharedAppData appData = SharedAppData.getInstance(context.getApplicationContext());
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean canPlay;
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// no active network at all
		if (activeNetInfo == null) {
			return false;
		}
		switch (activeNetInfo.getType()) {
		//network type is mobile
		case ConnectivityManager.TYPE_MOBILE:
			// The inner switch has only a default branch, so every mobile subtype reported by
			// TelephonyManager gets the same user setting.
			switch (tm.getNetworkType()) {
			default:
				canPlay = appData.getIs3gPlayEnabled();
				break;
			}
			break;
			
		case ConnectivityManager.TYPE_WIFI:
			canPlay = true;
			break;
			
		// Any other connection type, such as Ethernet or Bluetooth, blocks playback.
		default:
			canPlay = false;
			break;
		}
		
		return canPlay;
	}
	
	public static boolean isOnWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean onWifi;
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// no active network at all
		if (activeNetInfo == null) {
			return false;
		}
		switch (activeNetInfo.getType()) {		
		case ConnectivityManager.TYPE_WIFI:
			onWifi = true;
			break;
			
		default:
			onWifi = false;
			break;
		}
		
		return onWifi;
	}
	
}
