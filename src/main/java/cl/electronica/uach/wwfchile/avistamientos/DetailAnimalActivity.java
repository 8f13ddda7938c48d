package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one stored sighting, given by the extra animalRegIdentifier (local id). Its menu opens
 * EditLocationActivity for that sighting.
 */
public class DetailAnimalActivity extends AppCompatActivity {

    private DBHandler db = new DBHandler(this);
    Context context = this;

    private int animalRegIdentifier;
    private AnimalRegisterTable animalRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_animal);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.detailAnimalScreen_actionbarTitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int[] colors = {ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.colorPrimaryDark)};
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Local id of the sighting, from the list, the map or the location editor
        animalRegIdentifier = getIntent().getIntExtra("animalRegIdentifier", 0);

        // Database support: the stored sighting
        animalRegister = db.getAnimalRegister(animalRegIdentifier);

        ((TextView) findViewById(R.id.detailAnimal_specie)).setText(animalRegister.getAnimalRegName());
        ((TextView) findViewById(R.id.detailAnimal_date)).setText(
                getString(R.string.detailAnimalScreen_date, animalRegister.getCreationDate()));
        ((TextView) findViewById(R.id.detailAnimal_registerDate)).setText(
                getString(R.string.detailAnimalScreen_registerDate, animalRegister.getRegisterDate()));

        // Exactly 0,0 means no coordinates, as in the list
        TextView mCoordinates = (TextView) findViewById(R.id.detailAnimal_coordinates);
        if (animalRegister.getLatitude() == 0 && animalRegister.getLongitude() == 0) {
            mCoordinates.setText(getString(R.string.detailAnimalScreen_coordinates, getString(R.string.detailAnimalScreen_noCoordinates)));
        } else {
            mCoordinates.setText(getString(R.string.detailAnimalScreen_coordinates,
                    animalRegister.getLatitudeString() + ", " + animalRegister.getLongitudeString()));
        }
        ((TextView) findViewById(R.id.detailAnimal_accuracy)).setText(
                getString(R.string.detailAnimalScreen_accuracy, String.valueOf(animalRegister.getAccuracy())));
        ((TextView) findViewById(R.id.detailAnimal_place)).setText(
                getString(R.string.detailAnimalScreen_place, textOrNone(animalRegister.getPlaceName())));

        // A count stored as -1 was left empty
        ((TextView) findViewById(R.id.detailAnimal_adults)).setText(
                getString(R.string.detailAnimalScreen_adults, countOrNone(animalRegister.getAnimalsNumber())));
        ((TextView) findViewById(R.id.detailAnimal_young)).setText(
                getString(R.string.detailAnimalScreen_young, countOrNone(animalRegister.getBabiesNumber())));
        ((TextView) findViewById(R.id.detailAnimal_observation)).setText(
                getString(R.string.detailAnimalScreen_observation, textOrNone(animalRegister.getObservation())));
        ((TextView) findViewById(R.id.detailAnimal_stranded)).setText(
                getString(R.string.detailAnimalScreen_stranded, getString(animalRegister.getStrandedAnimal() == 1 ?
                        R.string.detailAnimalScreen_yes : R.string.detailAnimalScreen_no)));
        ((TextView) findViewById(R.id.detailAnimal_revisorComments)).setText(
                getString(R.string.detailAnimalScreen_revisorComments, textOrNone(animalRegister.getRevisorComments())));

        // Sync states as in the list: 1 sent, 2 validated, 3 rejected, 4 to update, else not sent
        int syncText;
        switch (animalRegister.getSync()) {
            case 1:
                syncText = R.string.detailAnimalScreen_syncState1;
                break;
            case 2:
                syncText = R.string.detailAnimalScreen_syncState2;
                break;
            case 3:
                syncText = R.string.detailAnimalScreen_syncState3;
                break;
            case 4:
                syncText = R.string.detailAnimalScreen_syncState4;
                break;
            default:
                syncText = R.string.detailAnimalScreen_syncState0;
        }
        ((TextView) findViewById(R.id.detailAnimal_sync)).setText(
                getString(R.string.detailAnimalScreen_sync, getString(syncText)));

        ((TextView) findViewById(R.id.detailAnimal_tourOperator)).setText(
                getString(R.string.detailAnimalScreen_tourOperator, textOrNone(animalRegister.getTourOperatorName())));

        // Thumbnail bytes, decoded as the list does
        byte[] thumbnail = animalRegister.getThumbnail1();
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        ((ImageView) findViewById(R.id.detailAnimal_thumbnail)).setImageBitmap(bitmap);
    }

    private String textOrNone(String text) {
        return TextUtils.isEmpty(text) ? getString(R.string.detailAnimalScreen_none) : text;
    }

    private String countOrNone(int count) {
        return count < 0 ? getString(R.string.detailAnimalScreen_none) : String.valueOf(count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_animal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_detailAnimal_editLocation:
                Intent edit = new Intent(this, EditLocationActivity.class);
                edit.putExtra("animalRegIdentifier", animalRegIdentifier);
                edit.putExtra("animalRegLatitude", animalRegister.getLatitude());
                edit.putExtra("animalRegLongitude", animalRegister.getLongitude());
                edit.putExtra("animalRegSyncState", animalRegister.getSync());
                startActivity(edit);
                return true;
            case android.R.id.home:
                // Up goes to the list, loaded again
                Intent list = new Intent(this, AnimalListActivity.class);
                list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(list);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
