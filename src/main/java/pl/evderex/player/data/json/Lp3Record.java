/*
 * Binds one chart listing from JSON. The "notowanieInfo" object lands in the nested NotowanieInfo
 * holder, and the "results" array becomes a list of Lp3RecordSong rows, each of which embeds an
 * Lp3SongsList.Lp3Song track. Gson fills the private fields by reflection through the
 * @SerializedName keys, so the setters play no part in parsing. Keys absent from the JSON leave
 * their fields null.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.evderex.player.data.RecordParameters;

public class Lp3Record {

    @SerializedName("notowanieInfo")
    private NotowanieInfo notowanieInfo;
    /**
     * The JSON key is "results" while the field is songs, the getter is getSongs and the setter is
     * setResults, so renaming any of them must leave the annotation value unchanged.
     */
    @SerializedName("results")
    private List<Lp3RecordSong> songs;

    public NotowanieInfo getNotowanieInfo() {
        return notowanieInfo;
    }

    public void setNotowanieInfo(NotowanieInfo notowanieInfo) {
        this.notowanieInfo = notowanieInfo;
    }

    public List<Lp3RecordSong> getSongs() {
        return songs;
    }

    public void setResults(List<Lp3RecordSong> results) {
        this.songs = results;
    }

    /**
     * Mirrors the keys of Lp3RecordListElement except that opis is typed Object here, so Gson
     * accepts any JSON value for it: a string stays a String, a number becomes a Double, an object
     * a map and an array a list.
     */
    public class NotowanieInfo {

        @SerializedName("notowanieId")
        private Integer notowanieId;
        @SerializedName("notowanie")
        private String notowanie;
        @SerializedName("data")
        private String data;
        @SerializedName("prowadzacy")
        private String prowadzacy;
        @SerializedName("opis")
        private Object opis;
        /**
         * Boxed Boolean and Integer fields stay null when the key is missing or null, whereas
         * primitives would fall back to false or 0.
         */
        @SerializedName("podsumowanie")
        private Boolean podsumowanie;
        @SerializedName("specjalne")
        private Boolean specjalne;
        @SerializedName("ilosc")
        private RecordParameters ilosc;

        public Integer getNotowanieId() {
            return notowanieId;
        }

        public void setNotowanieId(Integer notowanieId) {
            this.notowanieId = notowanieId;
        }

        public String getNotowanie() {
            return notowanie;
        }

        public void setNotowanie(String notowanie) {
            this.notowanie = notowanie;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getProwadzacy() {
            return prowadzacy;
        }

        public void setProwadzacy(String prowadzacy) {
            this.prowadzacy = prowadzacy;
        }

        public Object getOpis() {
            return opis;
        }

        public void setOpis(Object opis) {
            this.opis = opis;
        }

        public Boolean getPodsumowanie() {
            return podsumowanie;
        }

        public void setPodsumowanie(Boolean podsumowanie) {
            this.podsumowanie = podsumowanie;
        }

        public Boolean getSpecjalne() {
            return specjalne;
        }

        public void setSpecjalne(Boolean specjalne) {
            this.specjalne = specjalne;
        }

        public RecordParameters getIlosc() {
            return ilosc;
        }

        public void setIlosc(RecordParameters ilosc) {
            this.ilosc = ilosc;
        }
    }
}
