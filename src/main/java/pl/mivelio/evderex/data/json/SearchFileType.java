package pl.mivelio.evderex.data.json;

/**
 * File type in search result.
 */
public enum SearchFileType {
	/**
	 * The app-side file types for search hits.
	 */
	Unknown,
	Audio,
	Video
}
