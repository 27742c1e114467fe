package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON object with gamification info.
 */
public class GamificationInfo implements Serializable {

	private static final long serialVersionUID = 5744674962159226675L;

	/**
	 * Android phone application ID.
	 */
	private transient static final int ANDROID_PHONE_ID = 3;

	/**
	 * Android tablet application ID.
	 */
	private transient static final int ANDROID_TABLET_ID = 4;

	/**
	 * Application ID.
	 */
	@SerializedName("AplicationId")
	public int applicationId;

	/**
	 * Device ID.
	 */
	@SerializedName("DeviceGuid")
	public String deviceGuid = null;

	/**
	 * Entity ID.
	 */
	@SerializedName("EntityId")
	public String entityId = null;

	/**
	 * Event type.
	 */
	@SerializedName("EvenTypeId")
	public int evenType;

	/**
	 * User identity.
	 */
	@SerializedName("UserIdentity")
	public String userIdentity = null;

	/**
	 * Is user logged in.
	 */
	@SerializedName("UserIsLogedIn")
	public boolean userIsLogedIn;

	/**
	 * User session ID.
	 */
	@SerializedName("UserSesionId")
	public String userSesionId = null;

	/**
	 * Sets only the application id and the login flag; the caller fills in the other fields.
	 */
	public GamificationInfo(boolean isTablet, int userId) {
		if (isTablet) {
			applicationId = ANDROID_TABLET_ID;
		} else {
			applicationId = ANDROID_PHONE_ID;
		}
		// -1 is the value SharedLoginData.getUserId returns when no user is saved.
		if (userId != -1) {
			userIsLogedIn = true;
		} else {
			userIsLogedIn = false;
		}
	}
}
