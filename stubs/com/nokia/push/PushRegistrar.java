// Stand-in for the registration side of the Nokia push service (not served): hands out a
// registration id (a random UUID, kept in the preferences file "nokiaPush") and delivers the
// result as a REGISTRATION intent to the app's push service, <app package>.PushIntentService.
package com.nokia.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushRegistrar {

	private static final String PREFS_NAME = "nokiaPush";
	private static final String PROPERTY_REG_ID = "regId";

	private PushRegistrar() {
	}

	/** Gives the device a registration id (the one it already holds, if any). */
	public static void register(Context context) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = UUID.randomUUID().toString();
			getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		deliver(context, PushBaseIntentService.EXTRA_REGISTRATION_ID, regId);
	}

	/** Drops the device's registration id. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		deliver(context, PushBaseIntentService.EXTRA_UNREGISTERED, regId);
	}

	/** The id handed out to this device, or "" if it holds none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void deliver(Context context, String extra, String value) {
		Intent intent = new Intent(PushBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(extra, value);
		startPushService(context, intent);
	}

	/** Starts the app's push service with the given intent. */
	static void startPushService(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".PushIntentService");
		context.startService(intent);
	}
}
