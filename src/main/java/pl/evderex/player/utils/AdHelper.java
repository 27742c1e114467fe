/*
 * Inserts an AdMob banner into a container when a process-wide flag allows ads, and otherwise
 * hides the container.
 */
package pl.evderex.player.utils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdHelper {

	//Google AdMob Banner Ad Unit Id
	public static final String UPPER_BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Starts as false, so no banner is shown until setAdsEnabled(true) is called.
	 */
	private static boolean adsEnabled = false;

	public static void addStandardBanner(final FrameLayout container, Context c) {

		if(isAdsEnabled()) {
			container.setVisibility(View.VISIBLE);
			AdView adView = new AdView(c);
			adView.setAdUnitId(UPPER_BANNER_AD_UNIT_ID);
			adView.setAdSize(AdSize.BANNER);
			// Each call adds a new AdView, so calling this twice on the same container stacks two
			// banners.
			container.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		} else {
			container.setVisibility(View.GONE);
		}

	}

	public static boolean isAdsEnabled() {
		return adsEnabled;
	}

	public static void setAdsEnabled(boolean adsEnabled) {
		AdHelper.adsEnabled = adsEnabled;
	}
}
