/*
 * List of Language entries, with the element type fixed so Gson can parse a JSON array straight
 * into it.
 */
package pl.evderex.player.data.json;

import java.util.ArrayList;

public class Languages extends ArrayList<Language> {
}
