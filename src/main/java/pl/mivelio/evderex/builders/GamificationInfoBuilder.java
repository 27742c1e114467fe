/*
 * Builds GamificationInfo event records for app, article, audio, stream, video and screen events.
 * Each public factory starts from buildCommonInfo, which fills the tablet flag, user id, session
 * id and device id. It then sets the entity id and the numeric event type taken from
 * GamificationEventType. Integer ids are turned into text, so every record carries its entity as a
 * string.
 */
package pl.mivelio.evderex.builders;

import android.content.Context;

import pl.mivelio.evderex.data.GamificationEventType;
import pl.mivelio.evderex.data.SharedLoginData;
import pl.mivelio.evderex.data.json.GamificationInfo;
import pl.evderex.player.info.DeviceInfo;
import pl.mivelio.evderex.utils.DeviceUtils;

public class GamificationInfoBuilder {
	

	/**
	 * Reads the login singleton on every call, so each record carries the user and session current
	 * when it is built; the device id comes from the given context's content resolver.
	 */
	private static GamificationInfo buildCommonInfo(Context context) {
    	SharedLoginData loginData = SharedLoginData.getInstance(context);
		GamificationInfo info = new GamificationInfo(DeviceUtils.isTabletDevice(context), loginData.getUserId());
		info.userSesionId = loginData.getUserSessionId();
		info.deviceGuid = DeviceInfo.getUniqueDeviceId(context.getContentResolver());
		return info;
		
	}
	
    public static GamificationInfo buildAppStartInfo(Context context){
    	GamificationInfo inf = buildCommonInfo(context);
    	// Start and stop of the app have no entity, so the field holds the literal text true.
    	inf.entityId = "true";
    	// evenType takes the enum's numeric id, here 11.
    	inf.evenType = GamificationEventType.ApplicationStarted.getId();
    	return inf;   	
    }
    
    public static GamificationInfo buildAppStopInfo(Context context){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = "true";
    	// ApplicationStopped gives id 12.
    	inf.evenType = GamificationEventType.ApplicationStopped.getId();
    	return inf;      	
    }
    
    public static GamificationInfo buildArticleInfo(Context context, int articleId){
    	GamificationInfo inf = buildCommonInfo(context);
    	// An article id of 42 becomes the entity text 42.
    	inf.entityId = Integer.toString(articleId);
       	inf.evenType = GamificationEventType.ArticleOpened.getId();
    	return inf;     	
    }
    
    public static GamificationInfo buildAudioStartedInfo(Context context, int audioId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = Integer.toString(audioId);
       	// AudioStarted gives id 2.
       	inf.evenType = GamificationEventType.AudioStarted.getId();
    	return inf;       	
    }
    
    public static GamificationInfo buildAudioEndedInfo(Context context, int audioId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = Integer.toString(audioId);
       	// This Ended builder records AudioFinished, id 4, while the Stopped builder below records
       	// id 3.
       	inf.evenType = GamificationEventType.AudioFinished.getId();
    	return inf;         	
    }
    
    public static GamificationInfo buildAudioStoppedInfo(Context context, int audioId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = Integer.toString(audioId);
       	inf.evenType = GamificationEventType.AudioStopped.getId();
    	return inf;        	
    }
    
    public static GamificationInfo buildStreamStartedInfo(Context context, String streamId){
    	GamificationInfo inf = buildCommonInfo(context);
    	// Stream ids are already text and are stored as given.
    	inf.entityId = streamId;
       	inf.evenType = GamificationEventType.StreamStarted.getId();
    	return inf;         	
    }
    
    public static GamificationInfo buildStreamStoppedInfo(Context context, String streamId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = streamId;
       	inf.evenType = GamificationEventType.StreamStopped.getId();
    	return inf;         	
    }
    
    public static GamificationInfo buildVideoStartedInfo(Context context, String streamId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = streamId;
       	// VideoStarted gives id 5; the id argument is a string here, like the stream builders.
       	inf.evenType = GamificationEventType.VideoStarted.getId();
    	return inf;     
    }
    
    public static GamificationInfo buildVideoStoppedInfo(Context context, String streamId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = streamId;
       	inf.evenType = GamificationEventType.VideoStopped.getId();
    	return inf;     
    }
    
    public static GamificationInfo buildVideoEndedInfo(Context context, String streamId){
    	GamificationInfo inf = buildCommonInfo(context);
    	inf.entityId = streamId;
       	// VideoFinished gives id 7, while buildVideoStoppedInfo uses VideoStopped, id 6.
       	inf.evenType = GamificationEventType.VideoFinished.getId();
    	return inf;    	
    }
    
    public static GamificationInfo buildScreenStarted(Context context, String screenId){
    	GamificationInfo inf = buildCommonInfo(context);
    	// ScreenEntered gives id 10, with the screen id as the entity.
    	inf.entityId = screenId;
       	inf.evenType = GamificationEventType.ScreenEntered.getId();
    	return inf;    		
    }

	
	
	
}
