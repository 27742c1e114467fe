package pl.evderex.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.nokia.push.PushRegistrar;

/**
 * Keeps the push registration id of this device and whether the notifications server knows it,
 * in the preferences file "Notifications".
 */
public class NotificationsManager {

	private static final String PREFS_NAME = "Notifications";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "registeredOnServer";

	private static NotificationsManager instance = null;

	private Context context = null;
	private SharedPreferences sharedPreferences = null;

	private NotificationsManager(Context context) {
		this.context = context.getApplicationContext();
		sharedPreferences = this.context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Built once from the first context passed in; later context arguments are ignored.
	 */
	public static NotificationsManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationsManager(context);
		}
		return instance;
	}

	/**
	 * @return the stored registration id, "" if the device is not registered
	 */
	public String getRegistrationId() {
		return sharedPreferences.getString(PROPERTY_REG_ID, "");
	}

	public void saveRegistrationId(String regId) {
		sharedPreferences.edit().putString(PROPERTY_REG_ID, regId)
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	/**
	 * Asks the push service for a registration id; it arrives later in
	 * PushIntentService.onRegistered.
	 */
	public void register() {
		PushRegistrar.register(context);
	}

	/**
	 * Drops the local registration and asks the push service to drop it too.
	 */
	public void unregister() {
		clear();
		PushRegistrar.unregister(context);
	}

	public boolean isRegisteredOnServer(Context context) {
		return sharedPreferences.getBoolean(PROPERTY_ON_SERVER, false);
	}

	public void setRegisteredOnServer(boolean registered) {
		sharedPreferences.edit().putBoolean(PROPERTY_ON_SERVER, registered)
				.commit();
	}

	/**
	 * Forgets the registration id and the server flag (after the push service dropped the id).
	 */
	public void clear() {
		sharedPreferences.edit().clear().commit();
	}
}
