/*
 * Gson model of a file attached to an article.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

public class ArticleFile {
	@SerializedName("Author")
	public String author;

	@SerializedName("FilePath")
	public String filePath;

	/**
	 * The type is kept as the raw int sent, with no conversion to the FileType enum here.
	 */
	@SerializedName("FileType")
	public int type;

	@SerializedName("IdRepositoryFile")
	public int id;
}
