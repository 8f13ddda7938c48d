/*
 * Robolectric tests that drive AnimalListActivity: each test stores sightings or an account
 * through DBHandler, opens the list with location permissions granted, and then reads rows
 * straight from the list adapter, clicks menu items or presses dialog buttons. The list reflects
 * the database as it was when the activity was opened, which is why one test opens it again after
 * storing. The static helpers build and store sightings, write photo files and read rows, and
 * SyncTest reuses them.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sightings list (job 4) and its menu: delete all (10), logout (11), call (12), dialogs (13).
 */
public class SightingsListTest extends AppTest {

    /** A sighting as NewRegisterActivity builds it. */
    static AnimalRegisterTable sighting(String specie, double lat, double lon, String photo1) {
        // The thumbnail is a blank 20 by 20 bitmap encoded by Utils, and the creation time is
        // fixed, so the date text in a row is known in advance.
        Utils utils = new Utils();
        byte[] thumbnail = utils.encodeImageBitmapToBase64(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        return new AnimalRegisterTable(specie, utils.getCurrentDateTimeFormat(2024, 3, 15, 10, 30, 0),
                utils.getCurrentDateFormatFromInput(2024, 3, 15, 10, 30, 0), lat, lon, 5f, 2, -1, "Cerca de la costa",
                photo1, null, null, thumbnail, null, null, 0, "", 0);
    }

    /** Stores a sighting as NewRegisterActivity does and returns its local id. */
    static int storeSighting(String specie, double lat, double lon, String photo1) {
        DBHandler db = new DBHandler(context());
        db.addAnimalRegister(sighting(specie, lat, lon, photo1));
        // Takes element 0 as the newly added register, which relies on this query putting the
        // newest first; the row order asserted below shows that order.
        return db.getAnimalRegistersForCell().get(0).getId();
    }

    /** A small real JPEG in the app's files, as the `file:` path NewRegisterActivity stores. */
    static String photoFile(String name) throws Exception {
        File file = new File(context().getFilesDir(), name);
        // ImageIO runs here because Robolectric tests run on the desktop JVM; it writes a 40 by 30
        // all-black JPEG into the app's files directory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The "file:" prefix matches the stored path format; SyncTest strips it again before
        // scaling the image.
        return "file:" + file.getAbsolutePath();
    }

    static AnimalListActivity openList() {
        // Grants both location permissions on the application shadow before setup, so the activity
        // starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.setupActivity(AnimalListActivity.class);
    }

    static View row(AnimalListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.customListView);
        // Asks the adapter for a new row view with no view to reuse, so rows can be read without a
        // layout pass on the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int syncIcon(View row) {
        // getCreatedFromResId returns the drawable resource the icon was made from, so callers
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.sync_animalregState)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStoredSightingsAndATapOpensTheDetail() {
        // With nothing stored, the empty-list message is visible.
        AnimalListActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.animalList_empty_message).getVisibility());

        int first = storeSighting("Orca", -41.8765, -73.1234, null);
        // Coordinates of 0, 0 count as no position, which is why this row shows "Sin coordenadas"
        // and the alert icon.
        storeSighting("Huillín", 0, 0, null);
        AnimalListActivity activity = openList();
        assertEquals(View.GONE, activity.findViewById(R.id.animalList_empty_message).getVisibility());
        ListView list = activity.findViewById(R.id.customListView);
        assertEquals(2, list.getAdapter().getCount());

        // The second stored sighting is at position 0, so rows run newest first.
        View noCoordinates = row(activity, 0);
        assertEquals("Huillín", text(noCoordinates, R.id.name));
        assertEquals("Sin coordenadas", text(noCoordinates, R.id.placename));
        assertEquals(R.drawable.alertoctagon, syncIcon(noCoordinates));
        View orca = row(activity, 1);
        assertEquals("15-03-2024 10:30:00", text(orca, R.id.registerdate));
        // Coordinates are shown with three decimals, rounded: -41.8765 becomes -41.877 and
        // -73.1234 becomes -73.123.
        assertEquals("Posición: -41.877, -73.123", text(orca, R.id.placename));
        // A sighting that was never sent shows the sync-off icon.
        assertEquals(R.drawable.syncoff, syncIcon(orca));
        assertNotNull(((ImageView) orca.findViewById(R.id.image)).getDrawable());

        // Clicking position 1 picks the Orca, and the started intent carries its local id under
        // "animalRegIdentifier".
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(first, detail.getIntExtra("animalRegIdentifier", 0));
        // Builds the detail screen from that same intent, to check that the id is enough for it to
        // load the sighting.
        DetailAnimalActivity screen = Robolectric.buildActivity(DetailAnimalActivity.class, detail).setup().get();
        assertEquals("Orca", ((TextView) screen.findViewById(R.id.detailAnimal_specie)).getText().toString());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        storeSighting("Orca", -41.8, -73.1, null);
        AnimalListActivity activity = openList();
        // The delete-all item opens a confirmation dialog, and only its positive button deletes
        // anything.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_deleteRegs));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The rows are gone from the database and the adapter, and the empty message is shown
        // again.
        assertEquals(0, new DBHandler(activity).getAnimalRegistersCounter());
        assertEquals(0, ((ListView) activity.findViewById(R.id.customListView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animalList_empty_message).getVisibility());
        assertEquals("Avistamientos borrados.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDeletesTheAccountAndShowsTheLogin() throws Exception {
        storeAccount("salir@mail.cl", "secreto1");
        AnimalListActivity activity = openList();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_logout));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming logout removes the stored user, and the next started activity is the login
        // screen, built from that intent.
        assertEquals(0, new DBHandler(activity).getUsersCounter());
        Intent next = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(!login.isFinishing() && login.findViewById(R.id.login_button) != null);
    }

    @Test
    public void callOpensTheDialerAndTheDialogsShow() {
        AnimalListActivity activity = openList();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_sernapesca));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The call item only opens the dialer with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+56800320032", dial.getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_seeCaption));
        Dialog caption = ShadowDialog.getLatestDialog();
        assertTrue(caption.isShowing());
        // The caption dialog is found by walking its view tree for the title text.
        assertTrue(hasText(caption.getWindow().getDecorView(), "Leyenda de sincronización"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_animalList_appUsage));
        Dialog usage = ShadowDialog.getLatestDialog();
        // The usage item opens a new dialog, not the caption dialog again.
        assertTrue(usage != caption && usage.isShowing());
    }

    static void clickLatestDialog(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the main looper so anything the button click posted has run before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
