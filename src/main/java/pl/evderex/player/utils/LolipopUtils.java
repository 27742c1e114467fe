package pl.evderex.player.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class LolipopUtils {

	/**
	 * Android 5 refuses implicit service intents. Returns a copy of the intent aimed at this
	 * app's own service that handles it; an explicit intent, or one that nothing here handles, is
	 * returned as it is.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		if (implicitIntent.getComponent() != null) {
			return implicitIntent;
		}
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		if (resolveInfos != null) {
			for (ResolveInfo info : resolveInfos) {
				if (context.getPackageName().equals(info.serviceInfo.packageName)) {
					Intent explicitIntent = new Intent(implicitIntent);
					explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
					return explicitIntent;
				}
			}
		}
		return implicitIntent;
	}
}
