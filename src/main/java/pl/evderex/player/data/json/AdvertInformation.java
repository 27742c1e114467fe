/*
 * Holds one flag, read by Gson from "AdvertEnabled"; if the key is absent the flag stays false.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

public class AdvertInformation {

    @SerializedName("AdvertEnabled")
    private boolean advertEnabled;

    public boolean isAdvertEnabled() {
        return advertEnabled;
    }

    public void setAdvertEnabled(boolean advertEnabled) {
        this.advertEnabled = advertEnabled;
    }


}
