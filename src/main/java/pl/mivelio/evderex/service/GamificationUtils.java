package pl.mivelio.evderex.service;

import android.content.Context;
import android.content.Intent;

import pl.mivelio.evderex.data.json.GamificationInfo;

/**
 * Helper class to use during gamification. Helps to start {@link GamificationService}.
 * 
 */
public class GamificationUtils {

    /**
     * Sends {@link GamificationInfo} to the Gamification service.
     * 
     * @param context
     *            {@link Context} to use during sending information {@link GamificationInfo}.
     * @param gamificationInfo
     *            {@link GamificationInfo} to send.
     */
    public static void sendGamificationInfo(Context context, GamificationInfo gamificationInfo) {
        // The action and extra key must match the constants GamificationService checks, or the
        // intent is silently dropped.
        Intent serviceIntent = new Intent(context, GamificationService.class);
        serviceIntent.setAction(GamificationService.ADD_GAMIFICATION_INFO_ACTION);
        serviceIntent
                .putExtra(GamificationService.GAMIFICATION_INFO_PARAM, gamificationInfo);
        // Returns at once; the sending happens later on the service's worker thread.
        context.startService(serviceIntent);
    }
}
