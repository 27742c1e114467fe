/*
 * Builds sms and mail contact strings from an org.json object instead of through Gson.
 */
package pl.mivelio.evderex.data.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramContacts {

	public String sms;
	public String mail;

	public ProgramContacts(JSONObject json) throws JSONException {
		// isNull is true for a missing key or a JSON null, so either case leaves the field null
		// instead of holding the text "null".
		if (!json.isNull("sms")) {
			sms = json.optString("sms");
		}
		if (!json.isNull("mail")) {
			mail = json.optString("mail");
		}
	}

}
