/*
 * Carries device, session, user and event fields under their JSON keys. The constructor sets
 * applicationId and userIsLogedIn, and the other fields stay null or 0 until set.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GamificationInfo implements Serializable {

	private static final long serialVersionUID = 5744674962159226675L;

	private static final transient int ANDROID_PHONE_ID = 3;
	private static final transient int ANDROID_TABLET_ID = 4;
	
	@SerializedName("DeviceGuid")
	public String deviceGuid;
	
	@SerializedName("UserSesionId")
	public String userSesionId;
	
	@SerializedName("UserIdentity")
	public String userIdentity;
	
	@SerializedName("UserIsLogedIn")
	public boolean userIsLogedIn;
	
	@SerializedName("AplicationId")
	public int applicationId;
	
	@SerializedName("EvenTypeId")
	public int evenType;
	
	@SerializedName("EntityId")
	public String entityId;
	
	/**
	 * Example: a tablet with userId 7 gets applicationId 4 and is logged in. A userId of -1, the
	 * value SharedLoginData.getUserId returns when none is stored, means logged out.
	 */
	public GamificationInfo(boolean isTablet, int userId) {
		if (isTablet) {
			this.applicationId = ANDROID_TABLET_ID;
		} else {
			this.applicationId = ANDROID_PHONE_ID;
		}
		
		if (userId != -1) {
			userIsLogedIn = true;
		} else {
			userIsLogedIn = false;
		}
	}

}
