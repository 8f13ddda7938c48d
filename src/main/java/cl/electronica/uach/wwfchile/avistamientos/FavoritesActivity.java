/*
 * Shows a favourites web page in a WebView when the device is online, and otherwise reveals a
 * no-connection message without loading anything. The page address is derived from the web service
 * address, which can be overridden through a system property.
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
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class FavoritesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_favorites));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int[] colors = {ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        // This message is only made visible on the offline path; otherwise it keeps the visibility
        // the layout gives it.
        TextView noConnectionView = (TextView) findViewById(R.id.fav_no_connection_message);
        WebView myWebView = (WebView) findViewById(R.id.fav_webView);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript is enabled, and overview mode loads the page zoomed out to fit its content
        // width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        //Check connectivity
        boolean isConnected = false;
        // Online means an active network reported as connected; a missing ConnectivityManager or
        // no active network counts as offline.
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }

        if (isConnected) {
            // Takes the service address from the system property sightings.api.url, or its
            // built-in fallback, and swaps the service script path for the public favourites page
            // path. If the property value does not contain that script path, replace changes
            // nothing and the address is loaded as is.
            myWebView.loadUrl(System.getProperty("sightings.api.url", "https://sightings.example/appws/appconnection.php")
                    .replace("appws/appconnection.php", "app_public/favoritos.html"));
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }
}
