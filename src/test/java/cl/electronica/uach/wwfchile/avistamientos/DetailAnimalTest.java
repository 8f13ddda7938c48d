/*
 * Follows one stored sighting from the list into DetailAnimalActivity and on into
 * EditLocationActivity, building each screen from the intent the previous one started. The detail
 * texts are checked against their formatted string resources. The map marker is then found by its
 * content description and dragged with synthetic touch events, and the location is saved from the
 * action bar. The stored row must end up further south and east, with its sync state changed from
 * 1 to 4.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailAnimalTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheSightingAndItsMovedLocationIsSavedForUpdate() {
        DBHandler db = new DBHandler(context());
        // The image is an empty 20 by 20 bitmap encoded to Base64. The detail screen below expects
        // 2 adults and no young from these values.
        db.addAnimalRegister(new AnimalRegisterTable("Orca", "2024-03-05 14:07:09", "05-03-2024 14:07:09",
                -41.5, -72.9, 8, 2, -1, "cerca de la costa", null, null, null,
                new Utils().encodeImageBitmapToBase64(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)),
                null, null, 0, "", 0));
        // The new row's id is read back from the list the cells use, as the only stored sighting.
        int id = db.getAnimalRegistersForCell().get(0).getId();
        db.updateAnimalRegisterIdFromServer(id, 55); // synced: state 1

        AnimalListActivity list = Robolectric.setupActivity(AnimalListActivity.class);
        ListView rows = list.findViewById(R.id.customListView);
        // Clicking row 0 with a view from the list's own adapter starts the detail screen, and its
        // intent is then built into the activity.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        DetailAnimalActivity detail = Robolectric.buildActivity(DetailAnimalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Orca", text(detail, R.id.detailAnimal_specie));
        assertEquals(detail.getString(R.string.detailAnimalScreen_date, "05-03-2024 14:07:09"), text(detail, R.id.detailAnimal_date));
        assertEquals(detail.getString(R.string.detailAnimalScreen_adults, "2"), text(detail, R.id.detailAnimal_adults));
        // With no young recorded, the young line is formatted with the "none" string.
        assertEquals(detail.getString(R.string.detailAnimalScreen_young, detail.getString(R.string.detailAnimalScreen_none)),
                text(detail, R.id.detailAnimal_young));
        // The detail shows sync state 1, the value set by updateAnimalRegisterIdFromServer.
        assertEquals(detail.getString(R.string.detailAnimalScreen_sync, detail.getString(R.string.detailAnimalScreen_syncState1)),
                text(detail, R.id.detailAnimal_sync));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_detailAnimal_editLocation));
        EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the map is handed over on the main looper
        View surface = ((SupportMapFragment) edit.getSupportFragmentManager()
                .findFragmentById(R.id.mapEditLocation)).getView();
        ArrayList<View> markers = new ArrayList<>();
        // The marker is found by its content description among the map fragment's views, and the
        // first match is dragged.
        surface.findViewsWithText(markers, edit.getString(R.string.newreg_editLocation_mapMarker),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // 100 right and 50 down on screen; the saved coordinates must reflect this as a lower
        // latitude and a higher longitude.
        drag(markers.get(0), 100, 50);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_editlocation));

        assertEquals(edit.getString(R.string.locationStr_edited), ShadowToast.getTextOfLatestToast());
        AnimalRegisterTable saved = db.getAnimalRegister(id);
        assertTrue(saved.getLatitude() < -41.5);
        assertTrue(saved.getLongitude() > -72.9);
        // After the location edit, the sync state reads 4 instead of 1, and saving returns to the
        // detail screen.
        assertEquals(4, saved.getSync());
        assertEquals(DetailAnimalActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends down, move and up at 0, 10 and 20 ms after now. The down is at the view's origin, and
     * the move and up both land at the offset, so the gesture ends where it moved.
     */
    private static void drag(View marker, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx, dy, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx, dy, 0));
    }
}
