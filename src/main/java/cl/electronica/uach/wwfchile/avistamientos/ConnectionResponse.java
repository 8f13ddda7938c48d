package cl.electronica.uach.wwfchile.avistamientos;

import org.json.JSONObject;

/**
 * Interface used to get server response
 *
 */
public interface ConnectionResponse {

    /**
     * Method that has to be implemented in the calling activity
     * The parameter is the server response converted from String to JsonObject
     * @param jsonResponse server response, or null if none was received
     */
    public void getConnectionResponse(JSONObject jsonResponse);
}
