package pl.mivelio.evderex.data;

/**
 * Sort order for search.
 */
public enum SortOrder {
	/**
	 * Direction for search results.
	 */
	Asc,
	Desc
}
