package pl.mivelio.evderex.data.json;

/**
 * File types in article.
 */
public enum FileType {

	/**
	 * The id values are the numbers sent in ArticleFile.type; Video jumps to 7.
	 */
	Unknown (0),

	Picture (1),

	Audio(2),

	Video(7);

	/**
	 * Internal file type ID.
	 */
	public int id;

	FileType (int id) {
		this.id = id;
	}

}
