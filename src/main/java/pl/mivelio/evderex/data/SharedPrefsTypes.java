/*
 * Holds string key names for title, subtitle and stream URL values.
 */
package pl.mivelio.evderex.data;

public class SharedPrefsTypes {
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String STREAM_URL = "streamUrl";

}
