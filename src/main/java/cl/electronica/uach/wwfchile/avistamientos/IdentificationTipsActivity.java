/*
 * Shows identification tips for one cetacean species chosen by an integer index passed in the
 * intent. onCreate binds every text and image view and then calls getIdentificationTips, which
 * loads the species' string array resource and fills the views from fixed positions in that array.
 * Optional sections are made visible only when their entry is non-empty. The home button opens
 * CardActivity instead of using the default up navigation.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IdentificationTipsActivity extends AppCompatActivity {

    private static final String TAG = "IdentificationTips";

    private TextView mName;
    private TextView mScientificName;

    private TextView mMaximumLength;
    private TextView mMaximumWeight;

    private TextView mColoration;

    private TextView mDorsalFin;
    private ImageView mDorsalFinImg1;

    private TextView mDorsalFin2;
    private ImageView mDorsalFinImg2;

    private TextView mCaudalFin;
    private ImageView mCaudalFinImg;

    private TextView mPectoralFin;
    private ImageView mPectoralFinImg;

    private TextView mBlow;
    private ImageView mBlowImg;

    private TextView mFeatures;
    private ImageView mFeaturesImg;

    /**
     * Selects the species; read from the "animalIndex" extra with 0 as the default, and only 0 to
     * 7 map to an array.
     */
    private int animalIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification_tips);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_tips_identification));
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

        mName = (TextView) findViewById(R.id.identificationTips_name);
        mScientificName = (TextView) findViewById(R.id.identificationTips_scientificName);

        mMaximumLength = (TextView) findViewById(R.id.identificationTips_length);
        mMaximumWeight = (TextView) findViewById(R.id.identificationTips_weight);

        mColoration = (TextView) findViewById(R.id.identificationTips_coloration);

        mDorsalFin = (TextView) findViewById(R.id.identificationTips_dorsalFin);
        mDorsalFinImg1 = (ImageView) findViewById(R.id.identificationTips_dorsalFin_img1);
        mDorsalFin2 = (TextView) findViewById(R.id.identificationTips_dorsalFin_text2);
        mDorsalFinImg2 = (ImageView) findViewById(R.id.identificationTips_dorsalFin_img2);

        mCaudalFin = (TextView) findViewById(R.id.identificationTips_caudalFin);
        mCaudalFinImg = (ImageView) findViewById(R.id.identificationTips_caudalFin_img);

        mPectoralFin = (TextView) findViewById(R.id.identificationTips_pectoralFin);
        mPectoralFinImg = (ImageView) findViewById(R.id.identificationTips_pectoralFin_img);

        mBlow = (TextView) findViewById(R.id.identificationTips_blow);
        mBlowImg = (ImageView) findViewById(R.id.identificationTips_blow_img);

        mFeatures = (TextView) findViewById(R.id.identificationTips_features);
        mFeaturesImg = (ImageView) findViewById(R.id.identificationTips_features_img);

        Intent i = getIntent();
        animalIndex = i.getIntExtra("animalIndex", 0);
        Log.i(TAG, "animal index: " + animalIndex);

        // Must run after all views are bound, since it writes straight into them.
        getIdentificationTips();
    }


    /**
     * Every array is read by position and needs at least 17 entries: 0 name, 1 scientific name, 2
     * length, 3 weight, 4 coloration, 5 and 6 dorsal fin text and image, 7 and 8 second dorsal
     * text and image, 9 and 10 caudal fin, 11 and 12 pectoral fin, 13 and 14 blow, 15 and 16 extra
     * features. Image entries hold drawable resource names, not ids.
     */
    private void getIdentificationTips() {
        String[] tipsArray = null;
        if (animalIndex == 0) {
            //Blue whale
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansBlueWhale);
        } else if (animalIndex == 1) {
            //Humpback whale
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansHumpbackWhale);
        } else if (animalIndex == 2) {
            // Southern right whale
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansSouthernRightWhale);
        } else if (animalIndex == 3) {
            // Peal's dolphin
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansPealesDolphin);
        } else if (animalIndex == 4) {
            // Chilean dolphin
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansChileanDolphin);
        } else if (animalIndex == 5) {
            // Bottlenose dolphin
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansBottlenoseDolphin);
        } else if (animalIndex == 6) {
            // Killer whale
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansKillerWhale);
        } else if (animalIndex == 7) {
            // Burmeister's porpoise
            tipsArray = getResources().getStringArray(R.array.identificationTipsArray_cetaceansBurmeistersPorpoise);
        }

        // Any index outside 0 to 7 leaves the array null, so nothing is filled and the views keep
        // their layout content.
        if (tipsArray == null) return;

        // Name, scientific name, length and weight are set unconditionally, even when empty.
        mName.setText(tipsArray[0]);
        mScientificName.setText(tipsArray[1]);

        mMaximumLength.setText(tipsArray[2]);
        mMaximumWeight.setText(tipsArray[3]);

        // Coloration
        if (!tipsArray[4].equals("")) {
            mColoration.setVisibility(View.VISIBLE);
            mColoration.setText(tipsArray[4]);
        }

        // Dorsal Fin
        mDorsalFin.setText(tipsArray[5]);
        // The dorsal fin text and first image are always used; entry 6 is looked up by name as a
        // drawable in this app's package, so an entry naming drawable x resolves to that
        // drawable's id.
        int imageResId = getResources().getIdentifier(tipsArray[6], "drawable", getPackageName());
        mDorsalFinImg1.setImageDrawable(getResources().getDrawable(imageResId));
        // From here each text or image is shown only when its entry is non-empty; an empty string
        // leaves the view untouched with its layout visibility, while a non-empty one makes it
        // visible and fills it.
        if (!tipsArray[7].equals("")) {
            mDorsalFin2.setVisibility(View.VISIBLE);
            mDorsalFin2.setText(tipsArray[7]);
        }
        if (!tipsArray[8].equals("")) {
            mDorsalFinImg2.setVisibility(View.VISIBLE);
            int imageResId2 = getResources().getIdentifier(tipsArray[8], "drawable", getPackageName());
            mDorsalFinImg2.setImageDrawable(getResources().getDrawable(imageResId2));
        }

        // Caudal Fin
        if (!tipsArray[9].equals("")) {
            mCaudalFin.setVisibility(View.VISIBLE);
            mCaudalFin.setText(tipsArray[9]);
        }
        if (!tipsArray[10].equals("")) {
            mCaudalFinImg.setVisibility(View.VISIBLE);
            int imageResId3 = getResources().getIdentifier(tipsArray[10], "drawable", getPackageName());
            mCaudalFinImg.setImageDrawable(getResources().getDrawable(imageResId3));
        }

        // Pectoral Fin
        if (!tipsArray[11].equals("")) {
            mPectoralFin.setVisibility(View.VISIBLE);
            mPectoralFin.setText(tipsArray[11]);
        }
        if (!tipsArray[12].equals("")) {
            mPectoralFinImg.setVisibility(View.VISIBLE);
            int imageResId4 = getResources().getIdentifier(tipsArray[12], "drawable", getPackageName());
            mPectoralFinImg.setImageDrawable(getResources().getDrawable(imageResId4));
        }

        // Blow
        if (!tipsArray[13].equals("")) {
            mBlow.setVisibility(View.VISIBLE);
            mBlow.setText(tipsArray[13]);
        }
        if (!tipsArray[14].equals("")) {
            mBlowImg.setVisibility(View.VISIBLE);
            int imageResId5 = getResources().getIdentifier(tipsArray[14], "drawable", getPackageName());
            mBlowImg.setImageDrawable(getResources().getDrawable(imageResId5));
        }

        // Extra features
        if (!tipsArray[15].equals("")) {
            mFeatures.setVisibility(View.VISIBLE);
            mFeatures.setText(tipsArray[15]);
        }
        // Entry 16 is the last position read, which is why each array needs 17 entries.
        if (!tipsArray[16].equals("")) {
            mFeaturesImg.setVisibility(View.VISIBLE);
            int imageResId6 = getResources().getIdentifier(tipsArray[16], "drawable", getPackageName());
            mFeaturesImg.setImageDrawable(getResources().getDrawable(imageResId6));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation is handled here rather than by the default parent-activity behaviour.
            case android.R.id.home:
                // Opens CardActivity with the extra cardTypeIdentifier set to 50.
                // FLAG_ACTIVITY_CLEAR_TOP means that if a CardActivity is already in the task, the
                // activities above it, including this one, are removed instead of a second copy
                // being stacked on top.
                Intent i = new Intent(this, CardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("cardTypeIdentifier", 50);
                startActivity(i);
                return true;

            default:
                // Any other item goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
