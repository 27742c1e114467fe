package pl.mivelio.evderex.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.mivelio.evderex.data.json.GamificationInfo;
import pl.mivelio.evderex.data.json.ResultStatus;
import pl.mivelio.evderex.rest.RestServiceManager;

/**
 * Service for sending gamification information.
 * 
 */
public class GamificationService extends IntentService {

    /**
     * Name of the service.
     */
    public final static String          SERVICE_NAME           = GamificationService.class
                                                                       .getSimpleName();

    /**
     * Name of the add gamification info action.
     * 
     * @see GamificationInfo
     * @see ResultStatus
     */
    public static final String          ADD_GAMIFICATION_INFO_ACTION  = "addGamificationInfo";

    /**
     * Name of the parameter with {@link GamificationInfo}.
     */
    public static final String          GAMIFICATION_INFO_PARAM       = "gamificationInfo";

    /**
     * {@link RestServiceManager} used to send the information.
     */
    private RestServiceManager          restService            = null;

    /**
     * Public constructor that sets the thread name of the {@link GamificationService}.
     */
    public GamificationService() {
        // The instance is fetched once per service object, so every intent handled by this service
        // goes through the same manager.
        super(SERVICE_NAME);
        restService = RestServiceManager.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action are ignored. A null action would throw here, since equals is
        // called on the action itself.
        if (intent.getAction().equals(ADD_GAMIFICATION_INFO_ACTION)) {
            // The extra may be absent, in which case null is passed on to the manager.
            GamificationInfo gamificationInfo = (GamificationInfo) intent
                    .getSerializableExtra(GAMIFICATION_INFO_PARAM);

            // onHandleIntent runs on the worker thread, so a blocking network call is allowed
            // here; any failure is only logged and is never retried or reported to the caller.
            try {
                ResultStatus result = restService.addGamificationInfo(gamificationInfo);
                // A null result would throw here and end up in the catch below.
                Log.d(GamificationService.class.getSimpleName(), result.toString());
            } catch (Exception e) {
                Log.e(GamificationService.class.getSimpleName(), e.toString());
            }

        }
    }

}
