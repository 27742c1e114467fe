package pl.evderex.player.data;

import java.io.Serializable;

/**
 * Sort type and order of the search results; Serializable so it can be passed in an intent.
 */
public class SortParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private SortType type;
	private SortOrder order;

	public SortParam(SortType type, SortOrder order) {
		this.type = type;
		this.order = order;
	}

	public SortType getType() {
		return type;
	}

	public SortOrder getOrder() {
		return order;
	}
}
