// Stand-in for Nokia Push's com.nokia.push.PushBaseIntentService (not served): the app's push
// service base. onHandleIntent passes each push intent it receives to the matching callback.
package com.nokia.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class PushBaseIntentService extends IntentService {

	/** Registration result: extra EXTRA_REGISTRATION_ID, EXTRA_UNREGISTERED or EXTRA_ERROR. */
	public static final String ACTION_REGISTRATION = "com.nokia.pushnotifications.intent.REGISTRATION";
	/** A push message; its payload is in the intent's extras. */
	public static final String ACTION_RECEIVE = "com.nokia.pushnotifications.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	public PushBaseIntentService() {
		super("PushBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra(EXTRA_ERROR) != null)
				onError(this, intent.getStringExtra(EXTRA_ERROR));
			else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null)
				onUnregistered(this, intent.getStringExtra(EXTRA_UNREGISTERED));
			else if (intent.getStringExtra(EXTRA_REGISTRATION_ID) != null)
				onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
