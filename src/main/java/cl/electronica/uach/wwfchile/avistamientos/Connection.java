package cl.electronica.uach.wwfchile.avistamientos;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Class used to create a connection thread to POST and get responses from the server
 *
 */
public class Connection extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Stays null unless the response parses as JSON. An AsyncTask runs only once, so no earlier
     * value can leak into a later result.
     */
    JSONObject jsonResponse;

    // URL to the WebService
    private String API_URL = System.getProperty("sightings.api.url", "https://sightings.example/appws/appconnection.php");

    /**
     * Interface used to get results from the server in the Activity
     */
    public ConnectionResponse delegate = null;

    //Message to be sent to the server
    private final JSONObject message;

    //Constructor
    public Connection(JSONObject msg) {
        message = msg;
    }

    /**
     * Connect to the server
     */
    @Override
    protected JSONObject doInBackground(Void ... params) {

        try {
            URL url = new URL(API_URL);

            //Create connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //Sending data and set properties
            connection.setDoInput(true);
            // Output must be enabled to write a request body.
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");

            //Set timeout connection
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);

            //Connect to server
            connection.connect();

            //Open stream to write data
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // The JSON message is encoded as UTF-8, matching the reader below.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dos, "utf-8"));
            //Write the message to buffer
            writer.write(message.toString());

            // Closing the writer flushes the body and closes the underlying stream. The body must
            // be complete before getInputStream is read.
            writer.close();
            dos.close();

            //Read the response
            BufferedReader in=new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // The added newlines are whitespace and do not affect JSON parsing.
                sb. append(line + "\n");
            }
            //Close reader
            in.close();

            //Create json object of the response
            jsonResponse = new JSONObject(sb.toString());

        } catch(SocketTimeoutException e) {
            /* On timeout the response stays unset and is passed as it is to the delegate */

        } catch (Exception e) {

            // Any other failure returns null, including an error HTTP status (getInputStream
            // throws) or a body that is not valid JSON.
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * OnPostExecute method passes the server response to the interface ConnectionResponse
     */
    @Override
    protected void onPostExecute(JSONObject json) {

        //Deliver the response to the delegate if one is assigned
        if(delegate!=null) {
            // onPostExecute runs on the UI thread, so the delegate may update views directly. It
            // gets null whenever the request failed.
            delegate.getConnectionResponse(json);
        }
        else {

            Log.e("CONN", "Connection response has not been assigned.");
        }
    }
}
