package pl.mivelio.evderex.gcm;

/**
 * Constants used for GCM registration with the server.
 */
public final class CommonUtilities {

    /**
     * Base URL of the notification server.
     * */
	 public static final String SERVER_URL = "http://mobileapi.radio-app.example/api/notifications/default.aspx";
    
    /**
     * Google API project id registered to use GCM.
     */
     public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
     public static final String TAG = "GCMDemo";

   

}
