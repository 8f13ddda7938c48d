package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one species, chosen by the specieIndex extra, the species identifier 0..45 that
 * CardActivity gives its species cards. Icon, scientific name and description are read from
 * resource arrays at that identifier; the name comes from the category arrays CardActivity lists.
 */
public class SpeciesActivity extends AppCompatActivity {

    private static final String TAG = "Species";

    private TextView mName;
    private TextView mScientificName;
    private ImageView mIcon;
    private TextView mDescription;

    private int specieIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_species);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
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

        mName = (TextView) findViewById(R.id.speciesScreen_name);
        mScientificName = (TextView) findViewById(R.id.speciesScreen_scientificName);
        mIcon = (ImageView) findViewById(R.id.speciesScreen_icon);
        mDescription = (TextView) findViewById(R.id.speciesScreen_description);

        Intent i = getIntent();
        // A missing extra defaults to 0, the blue whale.
        specieIndex = i.getIntExtra("specieIndex", 0);
        Log.i(TAG, "specie index: " + specieIndex);

        // Category arrays and identifiers as CardActivity pairs them: entry j of a category array
        // is the species with identifier categoryIdentifiers[c][j].
        int[] categoryArrays = {R.array.species_WhalesArray_region10, R.array.species_DolphinsArray_region10,
                R.array.species_SealsArray_region10, R.array.species_OttersArray_region10, R.array.species_BirdsArray_region10};
        int[][] categoryIdentifiers = {{0, 2, 3, 4, 5}, {6, 7, 8, 9, 1}, {10, 11}, {12, 13},
                {14, 15, 16, 17, 27, 18, 19, 28, 20, 21, 22, 23, 25, 26, 24, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45}};
        for (int c = 0; c < categoryArrays.length; c++) {
            String[] names = getResources().getStringArray(categoryArrays[c]);
            for (int j = 0; j < categoryIdentifiers[c].length; j++) {
                if (categoryIdentifiers[c][j] == specieIndex) {
                    mName.setText(names[j]);
                }
            }
        }

        mScientificName.setText(getResources().getStringArray(R.array.speciesScreen_scientificNames)[specieIndex]);
        TypedArray icons = getResources().obtainTypedArray(R.array.speciesScreen_icons);
        mIcon.setImageResource(icons.getResourceId(specieIndex, 0));
        icons.recycle();
        mDescription.setText(getResources().getStringArray(R.array.speciesScreen_descriptions)[specieIndex]);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up closes this screen, so CardActivity shows again the species list it was left at.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
