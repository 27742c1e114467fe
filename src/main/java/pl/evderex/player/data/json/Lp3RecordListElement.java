/*
 * One entry of the per-year listing in Lp3RecordList, carrying the same keys as
 * Lp3Record.NotowanieInfo and bound by Gson through @SerializedName on private fields. Its
 * toString returns only the notowanie string, so wherever the object is rendered as text, that
 * value is what appears.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import pl.evderex.player.data.RecordParameters;

public class Lp3RecordListElement {

    @SerializedName("notowanieId")
    private Integer notowanieId;
    @SerializedName("notowanie")
    private String notowanie;
    @SerializedName("data")
    private String data;
    @SerializedName("prowadzacy")
    private String prowadzacy;
    /**
     * Typed String here, unlike the Object-typed opis in Lp3Record.NotowanieInfo, so a JSON object
     * or array under "opis" makes Gson fail instead of binding.
     */
    @SerializedName("opis")
    private String opis;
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

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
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

    /**
     * Returns null when "notowanie" was absent, because it hands back getNotowanie unchanged.
     */
    @Override
    public String toString() {
        return getNotowanie();
    }
}
