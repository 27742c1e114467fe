/*
 * Builds the intent GamificationService expects, pairing its action constant with its extra key,
 * and starts the service so the upload runs in the background.
 */
package pl.evderex.player.service;

import android.content.Context;
import android.content.Intent;

import pl.evderex.player.data.json.GamificationInfo;

public class GamificationUtils {

	public static void sendGamificationInfo(Context context, GamificationInfo gamificationInfo) {
		Intent intent = new Intent(context, GamificationService.class);
		intent.setAction(GamificationService.ADD_GAMIFICATION_INFO_ACTION);
		intent.putExtra(GamificationService.GAMIFICATION_INFO_PARAM, gamificationInfo);
		context.startService(intent);
	}

}
