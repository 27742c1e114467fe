/*
 * Describes one stream of a file, with its type and path read by Gson from "Type" and "Path";
 * getBestFileStreamData picks one stream out of an array.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class FileStreamData {

	@SerializedName("Type")
	String type;

	@SerializedName("Path")
	String path;
	
	/**
	 * Same value as STREAM_FILE_TYPE_FILE.
	 */
	public static final String DEFAULT_STREAM_SOURCE = "PartialContentHttp";

	public static final String STREAM_FILE_TYPE_FILE = "PartialContentHttp";
	public static final String STREAM_FILE_TYPE_FLASH = "Flash_SanJose";
	public static final String STREAM_FILE_TYPE_RTSP = "RTSP";
	public static final String STREAM_FILE_TYPE_IPHONE = "iPhone";

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	

	/**
	 * Returns the first stream whose type is "PartialContentHttp", or null when none matches or
	 * the array is empty; a stream whose type is null throws NullPointerException.
	 */
	public static FileStreamData getBestFileStreamData(
			FileStreamData[] fileStreams) {
		FileStreamData bestStream = null;
		for (FileStreamData streamData : fileStreams) {
			if (streamData.getType().equals(STREAM_FILE_TYPE_FILE)) {
				// we found proper stream, stop looking
				bestStream = streamData;
				break;
			}
			if (streamData.getType().equals(STREAM_FILE_TYPE_FILE)) {
				bestStream = streamData;
			}
		}
		return bestStream;
	}
}
