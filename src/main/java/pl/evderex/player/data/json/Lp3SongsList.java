/*
 * Binds a playlist response. The "lp3" array becomes Lp3Song items and the "listinfo" object
 * becomes ListInfo. Lp3Song is a static nested class, so it can be created without an enclosing
 * instance, and Lp3RecordSong reuses it for its "track" field.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Lp3SongsList {

    public static class Lp3Song {
        @SerializedName("trackId")
        public int trackId;
        @SerializedName("trackTitle")
        public String trackTitle;
        @SerializedName("trackPicture")
        public String trackPictureUrl;
        @SerializedName("trackAudioUrl")
        public String trackAudioUrl;
        @SerializedName("trackAuthor")
        public String trackAuthor;

        public boolean isChecked;
        public boolean isPlayed;

        @Override
        public String toString() {
            return "Lp3Song [trackTitle=" + trackTitle + ", trackAuthor="
                    + trackAuthor + ", trackId=" + trackId
                    + ", trackPictureUrl=" + trackPictureUrl
                    + ", trackAudioUrl=" + trackAudioUrl + ", isChecked="
                    + isChecked + ", isPlayed=" + isPlayed + "]";
        }

    }

    public class ListInfo {
        @SerializedName("notowanieId")
        public int notowanieId;
        /**
         * Read as an int here, unlike the String notowanie in Lp3Record.NotowanieInfo, so a
         * non-numeric value fails to parse.
         */
        @SerializedName("notowanie")
        public int notowanie;

        @Override
        public String toString() {
            return "ListInfo [notowanie=" + notowanie + ", notowanieId="
                    + notowanieId + "]";
        }

    }

    @SerializedName("lp3")
    public List<Lp3Song> songs;
    @SerializedName("listinfo")
    public ListInfo listInfo;

    @Override
    public String toString() {
        return "Lp3SongsList [listInfo=" + listInfo + ", songs=" + songs + "]";
    }

}
