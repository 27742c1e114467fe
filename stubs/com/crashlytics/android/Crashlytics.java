// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served). Crash reporting is
// not rebuilt: start only notes in the log that it was called.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "crash reporting stand-in started for " + context.getPackageName());
	}
}
