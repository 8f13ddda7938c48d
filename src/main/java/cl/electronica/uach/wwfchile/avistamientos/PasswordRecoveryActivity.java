/*
 * Screen that shows the password-recovery web page inside a WebView. It locks portrait
 * orientation, sets the action bar title, up button and a two-colour gradient background, then
 * enables JavaScript on the WebView. It loads the page only when an active network is connected or
 * connecting; otherwise it reveals a no-connection message and loads nothing.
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

public class PasswordRecoveryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        //Bloquear rotación de la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Titulo en action bar
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_passRecovery));
        }

        //Barra de acciones
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Colores en barra de acciones
        GradientDrawable gradient = new GradientDrawable();
        // The gradient runs from the primary colour to the dark primary colour; with
        // LINEAR_GRADIENT and no orientation set, GradientDrawable uses its default top-to-bottom
        // direction.
        gradient.setColors(new int[]{
                ContextCompat.getColor(this,R.color.colorPrimary),
                ContextCompat.getColor(this,R.color.colorPrimaryDark)});

        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setShape(GradientDrawable.RECTANGLE);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gradient);
        }

        //Elementos en la actividad
        TextView no_connection_message = findViewById(R.id.passRecovery_no_connection_message);
        WebView webView = findViewById(R.id.passRecovery_webView);

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled so scripts on the loaded recovery page can run.
        settings.setJavaScriptEnabled(true);
        // Overview mode zooms out so the page width fits the screen.
        settings.setLoadWithOverviewMode(true);

        //Comprobar si existe conexión a internet
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, so the message is shown instead of loading.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // Takes the web-service address from the sightings.api.url system property (or the
            // built-in default) and swaps its web-service script path for the public recovery page
            // path, so both share one host.
            webView.loadUrl(System.getProperty("sightings.api.url", "https://sightings.example/appws/appconnection.php")
                    .replace("appws/appconnection.php", "app_public/rpass.html"));
        } else {
            no_connection_message.setVisibility(View.VISIBLE);
        }
    }
}
