/*
 * Serializable holder for an advanced search: query text, a type string and two bounding dates.
 */
package pl.mivelio.evderex.data;

import java.io.Serializable;
import java.util.Date;

public class AdvancedSearchData implements Serializable
{
	private static final long serialVersionUID = -4667938244584541147L;

	public String queryText;

	public String type;

	public Date dateFrom;

	public Date dateTo;
}
