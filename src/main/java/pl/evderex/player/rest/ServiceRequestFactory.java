/*
 * Builds request URL strings for several remote HTTP services by joining fixed base addresses,
 * procedure paths and query parameters with string concatenation. Every method is independent and
 * keeps no instance state, so they may be called in any order and on any instance. Most methods
 * pass the finished URL to LogHelper.debugLog before returning it; the survey vote and advert
 * methods return without logging. String arguments such as category, date, device id and token are
 * appended exactly as given, with no URL encoding, so callers must supply values that are already
 * valid in a query string.
 */
package pl.evderex.player.rest;

import pl.evderex.player.log.LogHelper;

public class ServiceRequestFactory {

	private static final String SERVICE_API_URL_APIPR = "http://schedule.broadcaster.example/api/";
	private static final String SERVICE_HOST_URL_MOJE = "http://channels.broadcaster.example/";
	/**
	 * Base addresses are built from one another, so a change to a host constant flows through to
	 * every constant and method that is derived from it.
	 */
	private static final String SERVICE_API_URL_MOJE = SERVICE_HOST_URL_MOJE + "api/";
	private static final String SERVICE_HOST_URL_MOBILE = "http://mobileapi.broadcaster.example/";
	private static final String SERVICE_API_URL_MOBILE = SERVICE_HOST_URL_MOBILE + "api/";
	private static final String SERVICE_API_URL_LP3 = SERVICE_API_URL_MOBILE + "lp3/";
	/**
	 * These three constants already end in a query string, and the last two end with "=", so their
	 * methods append the value straight after them without adding any separator.
	 */
	private static final String SERVICE_API_URL_YEARS = SERVICE_API_URL_LP3 + "notowania/?years=t";
	private static final String SERVICE_API_URL_RECORD_LIST = SERVICE_API_URL_LP3 + "notowania/?year=";
	private static final String SERVICE_API_URL_RECORD = SERVICE_API_URL_LP3 + "notowania/?id=";
	private static final String SERVICE_GAMIFICATION = SERVICE_HOST_URL_MOBILE + "api/gamification/default.aspx";
	private static final String SERVICE_HOST_URL_APIPR = "http://schedule.broadcaster.example/";
	/**
	 * Unlike most of the other bases, this one is returned as is by createAdvertInformationURL,
	 * with nothing appended.
	 */
	private static final String SERVICE_ADVERT_INFORMATION = SERVICE_API_URL_MOBILE + "advert/";	
	
	/**
	 * The device id is concatenated directly onto the end of this constant.
	 */
	private static final String SERVICE_RECOMENDED = SERVICE_HOST_URL_MOBILE + "gamificationperdevicedata.aspx?devUid=";
	
	private static final String SERVICE_VOTE_URL = "http://www.broadcaster.example/Portal/Surveys/Vote.aspx";
	private static final String SERVICE_GET_SURVEY = SERVICE_API_URL_MOBILE + "survey/getsurvey.aspx?surveyId=";
	private static final String SERVICE_GET_SURVEY_VOTES = SERVICE_API_URL_MOBILE + "survey/getsurveyvotes.aspx?surveyId=";

	/**
	 * Sent as the value of the key parameter in every request built on the channel API base.
	 */
	public final static String MOJE_RADIO_API_KEY = "YOUR_API_KEY";
	public final static String FACEBOOK_API_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Values for the type query parameter of the messages list requests.
	 */
	public final static String VALUE_TYPE_CATEGORY = "kategoria";
	public final static String VALUE_TYPE_SLOWO = "slowo";
	public final static String VALUE_TYPE_PROGRAM = "program";
	public final static String VALUE_TYPE_AUDYCJA = "audycja";
	public final static String VALUE_TYPE_MUZYKA = "muzyka";

	public final static int VIDEO_PROGRAM_ID = 123;

	public static final String STREAMING_BASE_URL = "rtsp://stream85.broadcaster.example/live/";
	public static final String REGISTER_ACCOUNT_URI =  SERVICE_HOST_URL_MOBILE + "register.aspx";

	private static final String PROCEDURE_GET_MESSAGE = "lists/document.aspx";
	private static final String PROCEDURE_TYPES = "types/";
	private static final String PROCEDURE_GET_CATEGORIES = "categories/";
	private static final String PROCEDURE_GET_LANGUAGES = "languages/";
	private static final String PROCEDURE_MESSAGES_LIST = "lists/";
	private static final String PROCEDURE_SCHEDULE = "schedule/";
	private static final String PROCEDURE_LOGIN = "login.aspx";
	private static final String PROCEDURE_REGISTER = "register.aspx";
	private static final String PROCEDURE_USER_PLAYLIST = "userplaylist/get.aspx";

	private static final String PROCEDURE_ADD_TO_PLAYLIST = "userplaylist/myplaylist.aspx";

	private static final String PROCEDURE_VOTE_LP3 = "vote.aspx";
	private static final String PROCEDURE_MOJE_CHANNEL_SCHEDULE = "playlist/";
	private static final String PROCEDURE_CONTACTS = "getcontact.aspx";
	private static final String PROCEDURE_SIMILAR = "channel/similar.aspx";

	private static final String PARAMETER_MOJE_KEY = "key";
	private static final String PARAMETER_MOJE_ONAIR = "onAir";
	private static final String PARAMETER_MOJE_CHANNEL = "channel";
	private static final String PARAMETER_MOJE_OUTPUT = "output";
	private static final String PARAMETER_MOJE_SUBCATEGORY = "subcategory";
	private static final String PARAMETER_MOBILE_ID = "id";
	private static final String PARAMETER_MOBILE_PROGRAM = "program";
	private static final String PARAMETER_MOBILE_ADD_TRACK_ID = "addTrackId";
	private static final String PARAMETER_MOBILE_REMOVE_TRACK_ID = "deleteTrackId";
	private static final String PARAMETER_MOBILE_TYPE = "type";
	private static final String PARAMETER_MOBILE_STATION = "station";
	private static final String PARAMETER_MOJE_CATEGORY = "category";
	private static final String PARAMETER_MOBILE_DATE = "SelectedDate";

	/**
	 * Returns the fixed gamification endpoint with no query parameters.
	 */
	public String createPostGamificationInfo() {
		String url = SERVICE_GAMIFICATION;
		LogHelper.debugLog(ServiceRequestFactory.class, url);
		return url;
	}

	/** The login, password and access token go in the request body, not in this URL. */
	public String createJoinAccounts() {
		String url = REGISTER_ACCOUNT_URI;
		url += "?action=AccountJoin";

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * The category value is inserted unencoded after the key parameter, giving a query of the form
	 * ?key=...&category=value.
	 */
	public String createGetCategoryItems(String category) {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += ("?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY);
		url += ("&" + PARAMETER_MOJE_CATEGORY + "=" + category);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetProgramyItems() {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += ("?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY);
		// The type value is the program parameter name with a "y" appended, so the query ends with
		// &type=programy.
		url += ("&" + PARAMETER_MOBILE_TYPE + "=" + PARAMETER_MOBILE_PROGRAM + "y");

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetRequestForTypesCount() {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += PROCEDURE_TYPES;
		url += ("?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetMessagesForProgram(int programId, int page) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_MESSAGES_LIST;
		url += ("?" + PARAMETER_MOBILE_TYPE + "=" + VALUE_TYPE_PROGRAM);
		// A negative id is sent as 0 rather than as a negative number, so programId -5 gives
		// &id=0. The page value is not checked.
		if (programId >= 0)
			url += ("&" + PARAMETER_MOBILE_ID + "=" + programId);
		else
			url += ("&" + PARAMETER_MOBILE_ID + "=0");

		url += ("&page=" + page);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetMessagesForCategory(int categoryId, int page) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_MESSAGES_LIST;
		url += ("?" + PARAMETER_MOBILE_TYPE + "=" + VALUE_TYPE_CATEGORY);
		// Unlike the program variant, the id is sent unchanged here, so a negative value reaches
		// the server as it is.
		url += ("&" + PARAMETER_MOBILE_ID + "=" + categoryId);

		url += ("&page=" + page);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetMessagesForAudycja(int categoryId, int page) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_MESSAGES_LIST;
		// Even though the argument is named categoryId, it is sent as the id parameter together
		// with the audycja type.
		url += ("?" + PARAMETER_MOBILE_TYPE + "=" + VALUE_TYPE_AUDYCJA);
		url += ("&" + PARAMETER_MOBILE_ID + "=" + categoryId);

		url += ("&page=" + page);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Uses the schedule base with only the program parameter; the overload below also adds a date.
	 */
	public String createGetScheduleForProgram(int program) {
		String url = new String();
		url += SERVICE_API_URL_APIPR;
		url += PROCEDURE_SCHEDULE;
		url += "?" + PARAMETER_MOBILE_PROGRAM + "=" + program;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetScheduleForProgram(int program, String date) {
		String url = new String();
		url += SERVICE_API_URL_APIPR;
		url += PROCEDURE_SCHEDULE;
		// The date string is appended unencoded as the SelectedDate parameter, so its format must
		// match whatever the server expects.
		url += "?" + PARAMETER_MOBILE_PROGRAM + "=" + program + "&"
				+ PARAMETER_MOBILE_DATE + "=" + date;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetRecommendedMessages(String deviceId) {
		String url = new String();
		// The device id is appended directly after devUid=, and a null argument would become the
		// text "null".
		url += SERVICE_RECOMENDED + deviceId;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * The article id is placed in the query of an HTML page on the mobile host, not under its api
	 * path.
	 */
	public String createGetArticle(int articleId) {
		String url = new String();
		url += SERVICE_HOST_URL_MOBILE + "articlehtml.aspx?id=" + articleId;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetCategories() {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += PROCEDURE_GET_CATEGORIES;
		url += ("?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}
	
	/**
	 * Requests the same categories path as createGetTopServicesCategory, but without the top=true
	 * filter.
	 */
	public String createGetServicesCategories(){
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_GET_CATEGORIES;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}
	
	public String createGetTopServicesCategory(){
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_GET_CATEGORIES;
		url += "?top=true";

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetLanguages() {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_GET_LANGUAGES;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Same channel API request as createGetCategoryItems, but it filters by an integer subcategory
	 * instead of a category string.
	 */
	public String createGetCustomCategoryItems(int subcategory) {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += ("?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY);
		url += ("&" + PARAMETER_MOJE_SUBCATEGORY + "=" + subcategory);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Adds no query parameters, so any credentials must travel by some other route than this URL.
	 */
	public String createLoginUser() {
		String url = new String();
		url += SERVICE_HOST_URL_MOBILE;
		url += PROCEDURE_LOGIN;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createRegister() {
		String url = new String();
		url += SERVICE_HOST_URL_MOBILE;
		url += PROCEDURE_REGISTER;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createFacebookLogin(String token) {
		String url = new String();
		url += SERVICE_HOST_URL_MOBILE;
		url += PROCEDURE_LOGIN;
		// The returned URL carries the token in plain form, while the log line below is built
		// separately. If the path or parameter name changes here, the logged copy must be changed
		// to match.
		url += "?accestoken=" + token;

		// the access token is masked in the logged copy
		LogHelper.debugLog(ServiceRequestFactory.class, SERVICE_HOST_URL_MOBILE + PROCEDURE_LOGIN + "?accestoken=***");

		return url;
	}

	/**
	 * Uses the same login procedure as createLoginUser, but under the LP3 path of the mobile API.
	 */
	public String createLoginUserLP3() {
		String url = new String();
		url += SERVICE_API_URL_LP3;
		url += PROCEDURE_LOGIN;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetUserPlaylist(int userID) {

		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_USER_PLAYLIST;
		url += "?" + PARAMETER_MOBILE_ID + "=" + userID;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;

	}

	/**
	 * Adding and removing a track both use the same playlist procedure; they differ only in
	 * whether the track goes in addTrackId or deleteTrackId.
	 */
	public String createAddToPlaylist(int userID, int trackID) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_ADD_TO_PLAYLIST;
		url += "?" + PARAMETER_MOBILE_ID + "=" + userID;
		url += "&" + PARAMETER_MOBILE_ADD_TRACK_ID + "=" + trackID;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createRemoveFromPlaylist(int userID, int trackID) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_ADD_TO_PLAYLIST;
		url += "?" + PARAMETER_MOBILE_ID + "=" + userID;
		url += "&" + PARAMETER_MOBILE_REMOVE_TRACK_ID + "=" + trackID;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Returns the bare LP3 base with no procedure or parameters.
	 */
	public String createGetSongsForLP3() {
		String url = new String();
		url += SERVICE_API_URL_LP3;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetYearsForLP3() {
		String url = new String();
		url += SERVICE_API_URL_YEARS;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Appends the year after year=, so passing 2010 produces a URL that ends in
	 * notowania/?year=2010.
	 */
	public String createGetRecordListForLP3(int year) {
		String url = new String();
		url += SERVICE_API_URL_RECORD_LIST;
		url += year;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Appends the record id after id= in the same way, so passing 42 ends the URL with ?id=42.
	 */
	public String createGetRecordForLP3(int id) {
		String url = new String();
		url += SERVICE_API_URL_RECORD;
		url += id;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createVoteLP3() {
		String url = new String();
		url += SERVICE_API_URL_LP3;
		url += PROCEDURE_VOTE_LP3;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Returns the fixed vote address on a separate host and, unlike most methods, does not log it.
	 */
	public String createSurveyVote() {
		String url = new String();
		url += SERVICE_VOTE_URL;

		return url;
	}

	/**
	 * Always asks for JSON output, and onAir is written out as the literal true or false.
	 */
	public String createGetScheduleForChannel(int channelId, boolean onAir) {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += PROCEDURE_MOJE_CHANNEL_SCHEDULE;
		url += "?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY;
		url += "&" + PARAMETER_MOJE_OUTPUT + "=json";
		url += "&" + PARAMETER_MOJE_CHANNEL + "=" + channelId;
		String isOnAir = onAir ? "true" : "false";
		url += "&" + PARAMETER_MOJE_ONAIR + "=" + isOnAir;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * The argument is sent as the channel parameter, whatever its name suggests.
	 */
	public String createGetChannelInfo(int videoProgramId) {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += "?" + PARAMETER_MOJE_KEY + "=" + MOJE_RADIO_API_KEY;
		url += "&" + PARAMETER_MOJE_CHANNEL + "=" + videoProgramId;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetChannelContacts(int programId) {
		String url = new String();
		url += SERVICE_API_URL_MOBILE;
		url += PROCEDURE_CONTACTS;
		// The station number is programId plus one, so 0 gives station=1; at Integer.MAX_VALUE the
		// sum wraps around to Integer.MIN_VALUE.
		url += "?" + PARAMETER_MOBILE_STATION + "=" + (programId + 1);

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	public String createGetRequestForSimilarChannels(int channelId) {
		String url = new String();
		url += SERVICE_API_URL_MOJE;
		url += PROCEDURE_SIMILAR;
		// Uses literal parameter names that have the same text as PARAMETER_MOJE_KEY and
		// PARAMETER_MOJE_CHANNEL, so a change to those constants would not reach this method.
		url += "?key=" + MOJE_RADIO_API_KEY;
		url += "&channel=" + channelId;

		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}
	
	/**
	 * Survey id is appended after surveyId=, which is already part of the constant.
	 */
	public String createGetSurvey(int id){
		String url = new String();
		url += SERVICE_GET_SURVEY + id;
		
		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}

	/**
	 * Builds the same kind of URL as createGetSurvey, but from the votes endpoint.
	 */
	public String createGetSurveyVotes(int id){
		String url = new String();
		url += SERVICE_GET_SURVEY_VOTES + id;
		
		LogHelper.debugLog(ServiceRequestFactory.class, url);

		return url;
	}
	
	/**
	 * Returns the advert base directly, with no parameters and no logging.
	 */
	public String createAdvertInformationURL(){
		return SERVICE_ADVERT_INFORMATION;
	}
}
