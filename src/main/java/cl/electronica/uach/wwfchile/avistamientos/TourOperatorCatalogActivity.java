/*
 * Shows one tour operator's details in portrait. The identifier comes from the
 * tourOperatorIdentifier extra and feeds two DBHandler queries. One query returns the name, and
 * the other returns a PointItem with the remaining fields. Their values fill nine TextViews. Up
 * finishes the screen and returns to whatever started it.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the name, description and contacts of one tour operator, chosen by the
 * tourOperatorIdentifier extra and read from the tour operators table.
 */
public class TourOperatorCatalogActivity extends AppCompatActivity {

    private static final String TAG = "TourOperatorCatalog";

    /**
     * One handler per activity object, created along with it and queried only in onCreate.
     */
    private DBHandler db = new DBHandler(this);

    private TextView mName;
    private TextView mDescription;
    private TextView mEmail;
    private TextView mWeb;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mCity;
    private TextView mFacebook;
    private TextView mInstagram;

    /**
     * Kept as a field after onCreate reads it from the intent, though only onCreate uses it.
     */
    private int tourOperatorIdentifier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_tour_operator_catalog);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tourCatalogScreen_actionbarTitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int[] colors = {ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        // The action bar is checked again here because it can be missing, just as it was for the
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }

        // Each view id belongs to the tour catalog layout, and the cast matches the TextView
        // declared for it.
        mName = (TextView) findViewById(R.id.tourCatalogScreen_name);
        mDescription = (TextView) findViewById(R.id.tourCatalogScreen_description);
        mEmail = (TextView) findViewById(R.id.tourCatalogScreen_email);
        mWeb = (TextView) findViewById(R.id.tourCatalogScreen_web);
        mPhone = (TextView) findViewById(R.id.tourCatalogScreen_phone);
        mAddress = (TextView) findViewById(R.id.tourCatalogScreen_address);
        mCity = (TextView) findViewById(R.id.tourCatalogScreen_city);
        mFacebook = (TextView) findViewById(R.id.tourCatalogScreen_facebook);
        mInstagram = (TextView) findViewById(R.id.tourCatalogScreen_instagram);

        Intent i = getIntent();
        // MapActivity always puts the id of a stored operator; the queries below expect one.
        tourOperatorIdentifier = i.getIntExtra("tourOperatorIdentifier", 0);
        // Logs the identifier so the row being shown can be matched with the queries below.
        Log.i(TAG, "tour operator identifier: " + tourOperatorIdentifier);

        // Fields never stored stay null and leave their view empty.
        mName.setText(db.getTourOperatorNameById(tourOperatorIdentifier));
        // The name comes from its own query by the same identifier, while the other eight fields
        // come from this single PointItem.
        PointItem tourOperator = db.getTourOperatorInformation(tourOperatorIdentifier);
        mDescription.setText(tourOperator.getDescription());
        mEmail.setText(tourOperator.getEmail());
        mWeb.setText(tourOperator.getWebpage());
        mPhone.setText(tourOperator.getPhone());
        mAddress.setText(tourOperator.getAddress());
        // The city is shown by name as PointItem returns it.
        mCity.setText(tourOperator.getCityName());
        mFacebook.setText(tourOperator.getFacebook());
        mInstagram.setText(tourOperator.getInstagram());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up closes this screen, so the map shows again as it was left.
            case android.R.id.home:
                // Finishing pops this screen without starting a new activity, so the caller's
                // state is kept.
                finish();
                return true;

            default:
                // Items other than Up go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

}
