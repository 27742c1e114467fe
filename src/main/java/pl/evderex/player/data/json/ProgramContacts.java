/*
 * Reads sms and mail contacts with org.json instead of Gson.
 */
package pl.evderex.player.data.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramContacts {

    public String sms;
    public String mail;

    /**
     * A key that is missing or holds JSON null leaves its field null; otherwise optString stores
     * the value as text.
     */
    public ProgramContacts(JSONObject json) throws JSONException {

        if (!json.isNull("sms")) {
            this.sms = json.optString("sms");
        }

        if (!json.isNull("mail")) {
            this.mail = json.optString("mail");
        }
    }

}
