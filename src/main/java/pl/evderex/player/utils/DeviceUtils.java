/*
 * Reports tablet status from a boolean resource, so the answer follows the resource qualifiers.
 */
package pl.evderex.player.utils;

import android.content.Context;

import pl.evderex.player.R;

public class DeviceUtils {

	public static boolean isTabletDevice(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

}
