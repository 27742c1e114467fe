/*
 * A concrete ArrayList<Integer> subclass, letting Gson parse a JSON array of years without a
 * TypeToken.
 */
package pl.evderex.player.data.json;

import java.util.ArrayList;

public class Lp3YearsList extends ArrayList<Integer> {
}
