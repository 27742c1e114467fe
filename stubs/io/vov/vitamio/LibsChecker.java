// Stand-in for Vitamio's io.vov.vitamio.LibsChecker (not served). The stand-in player needs no
// native libraries, so they are always present.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
