/*
 * Shows a portrait-only information screen for the app. It fills its text views from string
 * resources, paints the action bar with a gradient and wires five buttons to actions. Each
 * button's listener calls one private method, which either opens a dialog or hands off to another
 * app through an intent. Sharing and the donation page first check for a connected network and
 * show an offline toast when there is none. The website and e-mail actions go straight to their
 * intent and show a toast only when no app can handle it. The share dialog is created once in
 * onCreate and reused on every share click.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * Built in onCreate before the share button gets its listener, so it is set by the time
     * shareAppInFacebook runs.
     */
    private ShareDialog shareDialog;
    /**
     * Refers to the activity itself. It is used for system services, the package name and toasts.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked before the layout is inflated, so the screen is laid out in
        // portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_about_us);

        // Change actionbar title
        if (getSupportActionBar() != null) {
            // The null check matters because getSupportActionBar returns null when the theme has
            // no action bar. The up arrow is enabled under the same condition.
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_aboutUs));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Linear gradient from the primary color to its dark variant. With GradientDrawable's
        // default top-to-bottom orientation, the primary color sits at the top.
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);

        // Change actionbar color
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        // Set strings to the views
        TextView appName = (TextView) findViewById(R.id.aboutUs_appName);
        appName.setText(getString(R.string.app_name));
        TextView appVersion = (TextView) findViewById(R.id.aboutUs_appVersion);
        // The version text is substituted into the placeholder of the format string resource.
        appVersion.setText(getString(R.string.aboutUsString_version, "1.2.6.2"));
        TextView text1 = (TextView) findViewById(R.id.aboutUs_text_1);
        text1.setText(getString(R.string.aboutUsString_text_app_info));
        TextView text2 = (TextView) findViewById(R.id.aboutUs_text_2);
        text2.setText(getString(R.string.aboutUsString_text_app_credits));
        TextView text3 = (TextView) findViewById(R.id.aboutUs_text_3);
        text3.setText(getString(R.string.aboutUsString_text_app_credits2));
        TextView text4 = (TextView) findViewById(R.id.aboutUs_text_4);
        text4.setText(getString(R.string.aboutUsString_text_donations));

        Button termsAndConditionsBtn = (Button) findViewById(R.id.aboutUs_button_terms);
        termsAndConditionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsAndConditions();
            }
        });

        Button shareAppFbBtn = (Button) findViewById(R.id.aboutUs_button_share_fb);
        shareDialog = new ShareDialog(this);
        shareAppFbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppInFacebook();
            }
        });

        Button openWebPageBtn = (Button) findViewById(R.id.aboutUs_button_website);
        openWebPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage();
            }
        });

        Button sendEmailBtn = (Button) findViewById(R.id.aboutUs_button_email);
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        Button donateBtn = (Button) findViewById(R.id.aboutUs_button_donate);
        donateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDonationWebsite();
            }
        });

        // Set strings to the views
        TextView aboutUsProyText1 = (TextView) findViewById(R.id.aboutUs_proy_1);
        aboutUsProyText1.setText(getString(R.string.aboutUs_project_1));
        TextView aboutUsProyText2 = (TextView) findViewById(R.id.aboutUs_proy_2);
        aboutUsProyText2.setText(getString(R.string.aboutUs_project_2));
    }

    //Show terms and conditions
    private void showTermsAndConditions() {
        AlertDialog.Builder builder;
        // The themed builder is used only on API 21 and up. Older devices get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MaterialThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(R.string.aboutUs_termsAndConditions)
               .setPositiveButton(R.string.string_accept, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // accept
                   }
               });

        // Create and show the AlertDialog
        builder.create();
        builder.show();
    }

    // Share this app in Facebook
    private void shareAppInFacebook() {

        // Check Connectivity is on/off
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. A missing service and no
        // active network are therefore both treated as offline.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            // If the share dialog cannot show link content, the click does nothing and no message
            // is shown.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .build();

                shareDialog.show(linkContent);
            }
        } else {
            Toast.makeText(context, R.string.string_offline_message, Toast.LENGTH_LONG).show();
        }
    }

    /*
    Abrir la página web
    */
    private void openWebPage() {
        // A missing browser raises ActivityNotFoundException, which gets a toast. Any other
        // exception is only printed to the stack trace, and the user sees nothing.
        try {
            Uri webpage = Uri.parse("https://sightings.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.aboutUs_website_error), Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        // The subject is percent-encoded so it survives inside the URI. For example, a subject of
        // "Hola app" becomes "Hola%20app". The cc parameter is left empty.
        String uriCcAndSubject = "mailto:contact@sightings.example" + "?cc=" + "&subject=" + Uri.encode(getString(R.string.aboutUs_email_subject));
        // ACTION_SENDTO with a mailto URI limits the handling apps to those that accept e-mail
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriCcAndSubject));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // Reached when no installed app can handle the mailto intent. Unlike the website
            // actions, other exceptions are not caught here.
            Toast.makeText(this, getString(R.string.aboutUs_email_error), Toast.LENGTH_LONG).show();
        }
    }

    private void openDonationWebsite() {

        // Check Connectivity is on/off
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same connectivity test as in shareAppInFacebook. The browser is opened only when a
        // network is connected.
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            try {
                // The query parameters tag the visit as coming from the app's donate button.
                Uri webPage = Uri.parse("https://donate.sightings.example/?utm_source=app&utm_medium=donate_button&utm_campaign=app");
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, getString(R.string.aboutUs_website_error), Toast.LENGTH_LONG).show();
                anfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.string_offline_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass. This screen handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
