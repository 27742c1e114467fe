/*
 * Serializable holder of one search request: query text, type and a from/to date pair.
 */
package pl.evderex.player.data;

import java.io.Serializable;
import java.util.Date;

public class AdvancedSearchData implements Serializable {

	private static final long serialVersionUID = -4667938244584541147L;
	public String queryText;
	public String type;
	public Date dateFrom;
	public Date dateTo;
}
