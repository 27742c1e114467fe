/*
 * Toggles a view's focusability and, on Jelly Bean and later, whether accessibility services treat
 * it as important, keeping both settings in step.
 */
package pl.evderex.player.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class AccessibilityUtils {

	@SuppressLint("NewApi")
	public static void setFocusable(View v, boolean focusable) {
		v.setFocusable(focusable);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setImportantForAccessibility(focusable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

}
