package cl.electronica.uach.wwfchile.avistamientos;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Envelope of the messages exchanged with the web service.
 * A request is {"tag": code, "data": payload}; a reply is flat:
 * {"tag": code, "status": "success"|"error", "message": text, other fields}.
 */
class MessageFormat {

    JSONObject createMessage(String tag, JSONObject payload) {
        JSONObject message = new JSONObject();
        try {
            message.put("tag", tag);
            message.put("data", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * True when the reply carries the given code. A null reply carries none.
     */
    boolean checkResponseTagKey(JSONObject response, String tag) {
        return response != null && tag.equals(response.optString("tag"));
    }

    /**
     * The value as text, "" when the key is missing. An array comes back as its JSON text.
     */
    String getJSONStringValueByKey(JSONObject response, String key) {
        if (response == null || response.isNull(key))
            return "";
        return response.opt(key).toString();
    }

    /**
     * The array under the name, empty when it is missing.
     */
    JSONArray getJSONArrayValueByName(JSONObject response, String name) {
        JSONArray array = response == null ? null : response.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    /**
     * The reply's code as a number, 0 when it has none.
     */
    int getResponseTag(JSONObject response) {
        return response == null ? 0 : response.optInt("tag");
    }
}
