// Stand-in for Nokia Push's com.nokia.push.PushBroadcastReceiver (not served; the manifest declares
// it): passes each push broadcast (RECEIVE, REGISTRATION) on to the app's push service.
package com.nokia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushRegistrar.startPushService(context, new Intent(intent));
	}
}
