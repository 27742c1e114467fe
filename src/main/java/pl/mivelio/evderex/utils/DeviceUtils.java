package pl.mivelio.evderex.utils;

import android.content.Context;

import pl.evderex.player.R;

/**
 * Class with utility methods related to device.
 * 
 */
public class DeviceUtils {

    /**
     * Checks if device is tablet one.
     * 
     * @param context
     *            {@link Context} to use.
     * @return true if actual device is tablet, false otherwise.
     */
    public static boolean isTabletDevice(Context context) {
        // The value comes from a boolean resource, so the answer depends on which resource
        // qualifiers the device matches.
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
