/*
 * Builds gamification event records. Each public method starts from a fresh object filled by
 * buildCommonInfo with the device kind (tablet or not), user id, session id and device id. It then
 * sets only the entity id and the event type code. The builder keeps no state between calls, so
 * calls may come in any order, and each call returns a new object.
 */
package pl.evderex.player.builders;

import android.content.Context;

import pl.evderex.player.data.GamificationEventType;
import pl.evderex.player.data.SharedLoginData;
import pl.evderex.player.data.json.GamificationInfo;
import pl.evderex.player.info.DeviceInfo;
import pl.evderex.player.utils.DeviceUtils;

public class GamificationInfoBuilder {

    /**
     * Reads the SharedLoginData instance on every call, so a login or session change shows up in
     * the next event built.
     */
    private static GamificationInfo buildCommonInfo(Context context) {

        SharedLoginData loginData = SharedLoginData.getInstance(context);

        GamificationInfo gamificationInfo = new GamificationInfo(
                DeviceUtils.isTabletDevice(context), loginData.getUserId());
        gamificationInfo.userSesionId = loginData.getUserSessionId();
        // The device id comes from DeviceInfo through the content resolver, not from the login
        // data.
        gamificationInfo.deviceGuid = DeviceInfo.getUniqueDeviceId(context
                .getContentResolver());
        return gamificationInfo;
    }

	public static GamificationInfo buildAppStartInfo(Context context) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        // Start and stop events have no entity, so the string "true" (true + "") fills entityId.
        gamificationInfo.entityId = true + "";
        gamificationInfo.evenType = GamificationEventType.ApplicationStarted
                .getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildAppStopInfo(Context context) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        // Only the event type tells this record apart from the one built by buildAppStartInfo.
        gamificationInfo.entityId = true + "";
        gamificationInfo.evenType = GamificationEventType.ApplicationStopped
                .getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildArticleInfo(Context context,
            int articleId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        // Numeric ids become decimal strings because entityId is a string, so article 42 is sent
        // as "42".
        gamificationInfo.entityId = Integer.toString(articleId);
        gamificationInfo.evenType = GamificationEventType.ArticleOpened.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildAudioStartedInfo(Context context,
            int audioId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = Integer.toString(audioId);
        gamificationInfo.evenType = GamificationEventType.AudioStarted.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildAudioEndedInfo(Context context,
            int audioId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = Integer.toString(audioId);
        // The "ended" builder maps to AudioFinished (4), not to AudioStopped (3).
        gamificationInfo.evenType = GamificationEventType.AudioFinished.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildAudioStoppedInfo(Context context,
            int audioId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = Integer.toString(audioId);
        gamificationInfo.evenType = GamificationEventType.AudioStopped.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildStreamStartedInfo(Context context,
            String streamId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        // Stream ids are passed through unchanged, so a null id stays null.
        gamificationInfo.entityId = streamId;
        gamificationInfo.evenType = GamificationEventType.StreamStarted.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildStreamStoppedInfo(Context context,
            String streamId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = streamId;
        gamificationInfo.evenType = GamificationEventType.StreamStopped.getId();
        return gamificationInfo;
    }

	/**
	 * The parameter is named streamId, but the record carries the VideoStarted event type.
	 */
	public static GamificationInfo buildVideoStartedInfo(Context context,
            String streamId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = streamId;
        gamificationInfo.evenType = GamificationEventType.VideoStarted.getId();
        return gamificationInfo;
    }

    public static GamificationInfo buildVideoStoppedInfo(Context context,
            String streamId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = streamId;
        gamificationInfo.evenType = GamificationEventType.VideoStopped.getId();
        return gamificationInfo;
    }

    public static GamificationInfo buildVideoEndedInfo(Context context,
            String streamId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = streamId;
        // The "ended" builder maps to VideoFinished (7), not to VideoStopped (6).
        gamificationInfo.evenType = GamificationEventType.VideoFinished.getId();
        return gamificationInfo;
    }

	public static GamificationInfo buildScreenStarted(Context context,
            String screenId) {
        GamificationInfo gamificationInfo = buildCommonInfo(context);
        gamificationInfo.entityId = screenId;
        // Screen events carry the caller's screen id with ScreenEntered (10).
        gamificationInfo.evenType = GamificationEventType.ScreenEntered
                .getId();
        return gamificationInfo;
    }
}
