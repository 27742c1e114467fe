/*
 * Delivers gamification info to the REST backend off the main thread. Callers start it with an
 * intent carrying the add action and a serialized GamificationInfo extra. onHandleIntent unpacks
 * the extra and sends it through the RestServiceManager singleton.
 */
package pl.evderex.player.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.evderex.player.data.json.GamificationInfo;
import pl.evderex.player.data.json.ResultStatus;
import pl.evderex.player.rest.RestServiceManager;

public class GamificationService extends IntentService {

	public static final String SERVICE_NAME = GamificationService.class.getSimpleName();

	//actions
	public static final String ADD_GAMIFICATION_INFO_ACTION = "addGamificationInfo";

	//params
	public static final String GAMIFICATION_INFO_PARAM = "gamificationInfo";
	/**
	 * Fetched once in the constructor from the RestServiceManager singleton and reused for every
	 * intent this instance handles.
	 */
	private RestServiceManager restService = null;

	public GamificationService() {
		super(SERVICE_NAME);
		restService = RestServiceManager.getInstance();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with any other action are ignored without logging.
		if(intent.getAction().equals(ADD_GAMIFICATION_INFO_ACTION)) {
			GamificationInfo gamificationInfo = (GamificationInfo)intent.getSerializableExtra(GAMIFICATION_INFO_PARAM);
			try {
				ResultStatus result = restService.addGamificationInfo(gamificationInfo);
				Log.d(GamificationService.class.getSimpleName(), result.toString());
			} catch(Exception e) {
				Log.e(GamificationService.class.getSimpleName(), e.toString());
			}
		}
	}

}
