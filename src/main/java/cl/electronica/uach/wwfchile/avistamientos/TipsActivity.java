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
 * Shows one tip, chosen by the tipIndex extra. Title, icon and text are read from resource arrays
 * at that index, so the three arrays must keep the same order as the tip cards in CardActivity.
 */
public class TipsActivity extends AppCompatActivity {

    private static final String TAG = "Tips";

    private TextView mTitle;
    private ImageView mIcon;
    private TextView mText;

    private int tipIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        //Lock screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actionbar_title_tips));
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

        mTitle = (TextView) findViewById(R.id.tipsScreen_title);
        mIcon = (ImageView) findViewById(R.id.tipsScreen_icon);
        mText = (TextView) findViewById(R.id.tipsScreen_text);

        Intent i = getIntent();
        // A missing extra defaults to 0, the first tip.
        tipIndex = i.getIntExtra("tipIndex", 0);
        Log.i(TAG, "tip index: " + tipIndex);

        mTitle.setText(getResources().getStringArray(R.array.tipTitlesArray)[tipIndex]);
        TypedArray icons = getResources().obtainTypedArray(R.array.tipsScreen_icons);
        mIcon.setImageResource(icons.getResourceId(tipIndex, 0));
        icons.recycle();
        mText.setText(getResources().getStringArray(R.array.tipsScreen_texts)[tipIndex]);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up goes back to the tip cards, CardActivity with cardTypeIdentifier 1.
            case android.R.id.home:
                Intent i = new Intent(this, CardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("cardTypeIdentifier", 1);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
