package pl.mivelio.evderex.data;

/**
 * Sort type for search.
 */
public enum SortType {
	/**
	 * Ordering key for search results.
	 */
	Relevancy,
	Date
}
