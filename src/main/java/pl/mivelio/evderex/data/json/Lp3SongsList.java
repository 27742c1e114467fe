/*
 * Gson model of a song list, with a ListInfo header under listinfo and the songs under lp3. Each
 * Lp3Song carries track title, author, id, picture and audio URL from the JSON, plus two state
 * flags, isChecked and isPlayed. The flags have no @SerializedName, so Gson fills them only from
 * keys named exactly isChecked and isPlayed; otherwise they start false and are set by code using
 * the list.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lp3SongsList {
	@SerializedName("listinfo")
	public ListInfo listInfo;

	@SerializedName("lp3")
	public List<Lp3Song> songs;

	@Override
	public String toString() {
		return "Lp3SongsList [listInfo=" + listInfo + ", songs=" + songs + "]";
	}

	public class Lp3Song{
		@SerializedName("trackTitle")
		public String trackTitle;

		@SerializedName("trackAuthor")
		public String trackAuthor;

		@SerializedName("trackId")
		public int trackId;

		@SerializedName("trackPicture")
		public String trackPictureUrl;

		@SerializedName("trackAudioUrl")
		public String trackAudioUrl;

		public boolean isChecked;

		public boolean isPlayed;

		@Override
		public String toString() {
			return "Lp3Song [trackTitle=" + trackTitle + ", trackAuthor=" + trackAuthor + ", trackId=" + trackId + ", trackPictureUrl=" + trackPictureUrl + ", trackAudioUrl=" + trackAudioUrl
					+ ", isChecked=" + isChecked + ", isPlayed=" + isPlayed + "]";
		}
	}

	public class ListInfo{

		/**
		 * Both values are ints; toString prints notowanie before notowanieId, the reverse of the
		 * declaration order.
		 */
		@SerializedName("notowanieId")
		public int notowanieId;

		@SerializedName("notowanie")
		public int notowanie;

		@Override
		public String toString() {
			return "ListInfo [notowanie=" + notowanie + ", notowanieId=" + notowanieId + "]";
		}
	}
}
