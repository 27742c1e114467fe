/*
 * One file attached to an article, with its id, two paths, an author and a raw int type code read
 * from "FileType".
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class ArticleFile {

	@SerializedName("IdRepositoryFile")
	public int id;

	@SerializedName("FilePath")
	public String filePath;

	@SerializedName("StreamFilePath")
	public String streamFilePath;

	@SerializedName("FileType")
	public int type;
	
	@SerializedName("Author")
	public String author;
}
