package pl.evderex.player.data;

/**
 * Order in which Serch results should appear on the search list.
 */
public enum SortOrder {
	/**
	 * Direction of the search result sorting.
	 */
	Asc, Desc;
}
