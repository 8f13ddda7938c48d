/*
 * Covers the new-sighting form opened from the animal list, either through the floating button or
 * through the drawer's tour-operator entry. Before each test the location permissions are granted
 * and the GPS provider gets a last known location, so the saved coordinates can be checked against
 * it. Helpers build the form from the intent the previous activity started, feed it photos through
 * the result of its content-pick intent, and choose a species by spinner position. Each test reads
 * back what DBHandler stored; the first test also checks the list reopened from the form's next
 * intent.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewRegisterTest extends AppTest {

    private AnimalListActivity list;

    @Before
    public void openList() {
        // Granted before the list opens, so the form can read the location without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-41.5);
        fix.setLongitude(-72.9);
        // The latitude and longitude set here, -41.5 and -72.9, are the values the saved sighting
        // must carry.
        fix.setAccuracy(8);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        list = Robolectric.setupActivity(AnimalListActivity.class);
    }

    private NewRegisterActivity open(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so each call needs a fresh start;
        // otherwise the builder gets null.
        return Robolectric.buildActivity(NewRegisterActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void pickPhoto(NewRegisterActivity form, int color) throws Exception {
        form.findViewById(R.id.newRegister_addPhoto).performClick();
        // The photo button must start a content picker for a result; the result delivered below is
        // matched to this intent.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A real 40 by 30 JPEG is written to the form's cache directory so that the form can
        // decode it. The colour only tells the photos apart.
        File file = File.createTempFile("photo", ".jpg", form.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with the file Uri, as the picker would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void chooseSpecie(NewRegisterActivity form, int position) {
        ((Spinner) form.findViewById(R.id.newRegister_specie)).setSelection(position);
    }

    @Test
    public void sightingWithTwoPhotosIsSavedAndListed() throws Exception {
        list.findViewById(R.id.fab).performClick();
        NewRegisterActivity form = open(list);
        chooseSpecie(form, 1);
        // The spinner's label is read back, so the assertions do not hard-code the species list.
        String specie = ((Spinner) form.findViewById(R.id.newRegister_specie)).getSelectedItem().toString();
        ((EditText) form.findViewById(R.id.newRegister_adults)).setText("3");
        pickPhoto(form, Color.RED);
        pickPhoto(form, Color.BLUE);
        form.findViewById(R.id.newRegister_save).performClick();

        assertEquals(form.getString(R.string.newRegisterScreen_saved), ShadowToast.getTextOfLatestToast());
        DBHandler db = new DBHandler(form);
        // getAnimalRegistersForCell lists the stored rows; the first row's id fetches the full
        // record.
        AnimalRegisterTable saved = db.getAnimalRegister(db.getAnimalRegistersForCell().get(0).getId());
        assertEquals(specie, saved.getAnimalRegName());
        assertEquals(3, saved.getAnimalsNumber());
        // Adults were typed as 3 and the babies field was left empty, which is stored as -1.
        assertEquals(-1, saved.getBabiesNumber());
        assertEquals(-41.5, saved.getLatitude(), 1e-9);
        assertEquals(-72.9, saved.getLongitude(), 1e-9);
        // Photo paths are stored as file URIs. Stripping the prefix leaves the path of a non-empty
        // copy.
        assertTrue(new File(saved.getPhoto1().replace("file:", "")).length() > 0);
        assertTrue(new File(saved.getPhoto2().replace("file:", "")).length() > 0);
        // Only two photos were picked, so the third slot stays null, while the thumbnail is
        // filled.
        assertNull(saved.getPhoto3());
        assertTrue(saved.getThumbnail1().length > 0);
        // A new sighting starts in sync state 0.
        assertEquals(0, saved.getSync());

        // Saving starts the list again, and the list built from that intent shows the single new
        // row.
        AnimalListActivity reloaded = Robolectric.buildActivity(AnimalListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView rows = reloaded.findViewById(R.id.customListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(specie, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText());
    }

    @Test
    public void sightingWithoutSpecieIsRefused() {
        list.findViewById(R.id.fab).performClick();
        NewRegisterActivity form = open(list);
        // No species was chosen, so the spinner is still at its first position.
        form.findViewById(R.id.newRegister_save).performClick();
        assertEquals(form.getString(R.string.newRegisterScreen_specieRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, new DBHandler(form).getAnimalRegistersCounter());
    }

    @Test
    public void tourOperatorSightingIsStoredWithItsId() {
        // An operator with only an id and a name is enough to appear in the picker.
        PointItem operator = new PointItem();
        operator.setId(7);
        operator.setNamePoint("Tours Sur");
        new DBHandler(list).addTourOperatorUnit(operator);

        ((NavigationView) list.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.newtourmenu, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker also lists the operator the app ships with
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("Tours Sur"));
        NewRegisterActivity form = open(list);
        // The form shows the chosen operator through a formatted string.
        assertEquals(form.getString(R.string.newRegisterScreen_tourOperator, "Tours Sur"),
                ((TextView) form.findViewById(R.id.newRegister_tourOperator)).getText().toString());
        chooseSpecie(form, 2);
        form.findViewById(R.id.newRegister_save).performClick();

        DBHandler db = new DBHandler(form);
        AnimalRegisterTable saved = db.getAnimalRegister(db.getAnimalRegistersForCell().get(0).getId());
        // Both the id and the name of the operator are stored with the sighting.
        assertEquals(7, saved.getTourOperatorIdentifier());
        assertEquals("Tours Sur", saved.getTourOperatorName());
    }
}
