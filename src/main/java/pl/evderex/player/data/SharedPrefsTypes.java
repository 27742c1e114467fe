/*
 * String constants used as keys for subtitle, title and stream URL.
 */
package pl.evderex.player.data;

public class SharedPrefsTypes {

	public static final String SUBTITLE = "subtitle";

	public static final String TITLE = "title";

	public static final String STREAM_URL = "streamUrl";
}
