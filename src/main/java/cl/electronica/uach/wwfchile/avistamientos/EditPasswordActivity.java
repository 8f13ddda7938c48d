/*
 * Shows the password-change web page inside a WebView, passing the stored user's email and id as
 * Base64 query values. The page address comes from the sightings.api.url system property, or its
 * built-in default, with the appws/appconnection.php path swapped for app_public/upass.html?. With
 * no network, the WebView is left unloaded and a message is shown instead.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class EditPasswordActivity extends AppCompatActivity {
    private DBHandler db = new DBHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_editPass));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Color gradient definition to be used on the ActionBar
        int[] colors = {ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this,R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        // Load website web page into a WebView
        TextView noConnectionMessage = (TextView) findViewById(R.id.editPass_no_connection_message);
        WebView webView = (WebView) findViewById(R.id.editPass_webView);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the loaded page's scripts can run.
        webSettings.setJavaScriptEnabled(true);

        // Load pages zoomed out to fit the screen width
        webSettings.setLoadWithOverviewMode(true);

        // Check network availability
        ConnectivityManager connMgr = (ConnectivityManager) EditPasswordActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }

        // A network that is still connecting counts as available.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (isConnected) {
            // Stays empty if encoding fails, in which case the page loads with no query values.
            String url_encoded = "";
            String email_encoded, iduu_encoded;
            // Id and email come from the local database rather than from the Intent.
            int iduu = db.getUserId();
            String email_user = db.getUserEmail();

            try {
                byte[] iduu_data = String.valueOf(iduu).getBytes("UTF-8");
                byte[] email_user_data = email_user.getBytes("UTF-8");

                // NO_WRAP keeps the encoded text on one line, so no newline ends up inside the
                // URL.
                iduu_encoded = Base64.encodeToString(iduu_data, Base64.NO_WRAP);
                email_encoded = Base64.encodeToString(email_user_data, Base64.NO_WRAP);

                // Builds emuu=<email>&iduu=<id>, both Base64. For example, id 7 becomes "7", which
                // encodes as "Nw==".
                url_encoded = "emuu" + "=" + email_encoded + "&" + "iduu" + "=" + iduu_encoded;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The replace only changes the address when it contains appws/appconnection.php; the
            // query is then appended after the trailing "?".
            webView.loadUrl(System.getProperty("sightings.api.url", "https://sightings.example/appws/appconnection.php")
                    .replace("appws/appconnection.php", "app_public/upass.html?") + url_encoded);
        }
        else {
            noConnectionMessage.setVisibility(View.VISIBLE);
        }
    }
}
