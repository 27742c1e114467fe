package pl.evderex.player.data;

/**
 * Type of the sorting in which Serch results should appear on the search list.
 */
public enum SortType {
	/**
	 * What the search results are sorted by.
	 */
	Relevancy, Date;
}
