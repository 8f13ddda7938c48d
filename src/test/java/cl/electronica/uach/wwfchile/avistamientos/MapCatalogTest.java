/*
 * Follows one tour operator from the map menu to its catalog screen. The test reads the operator
 * with id 1 from DBHandler and finds its marker among the map fragment view's children by content
 * description. It shows the marker through the menu, opens its info window and then the options
 * dialog. Finally it checks that the catalog activity started from the first option displays the
 * same name, description, mail and city that the database holds.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map's tour operators, from the menu to the catalog of the operator stored in the database. */
public class MapCatalogTest extends AppTest {

    @Test
    public void catalogOptionShowsTheStoredOperator() {
        DBHandler db = new DBHandler(context());
        String name = db.getTourOperatorNameById(1);
        MapActivity map = Robolectric.setupActivity(MapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Markers and info windows appear as child views of the map fragment's view, each named by
        // its content description.
        ViewGroup surface = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.mapGeneral).getView();

        View marker = null;
        for (int i = 0; i < surface.getChildCount(); i++) {
            // There is no break, so the last matching child wins; if none matches, marker stays
            // null and the next line fails with a NullPointerException.
            if (name.equals(surface.getChildAt(i).getContentDescription())) marker = surface.getChildAt(i);
        }
        // Operator markers start hidden until their menu entry is used.
        assertEquals(View.GONE, marker.getVisibility());
        shadowOf(map).clickMenuItem(R.id.actionbar_map_tourOperators);
        assertEquals(View.VISIBLE, marker.getVisibility());

        marker.performClick();
        // The info window for the tapped marker is added as the last child.
        View window = surface.getChildAt(surface.getChildCount() - 1);
        assertEquals(name, ((TextView) window.findViewById(R.id.marker_infowindow_title)).getText().toString());
        window.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.mapInfoWindow_tourCatalog), options.getListView().getAdapter().getItem(0).toString());
        // Position 0 is the catalog option checked just above.
        options.getListView().performItemClick(null, 0, 0);

        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(TourOperatorCatalogActivity.class.getName(), next.getComponent().getClassName());
        // The operator id travels as an int extra; 0 is the default read when the extra is absent.
        assertEquals(1, next.getIntExtra("tourOperatorIdentifier", 0));
        TourOperatorCatalogActivity catalog = Robolectric.buildActivity(TourOperatorCatalogActivity.class, next).setup().get();
        assertEquals(name, ((TextView) catalog.findViewById(R.id.tourCatalogScreen_name)).getText().toString());
        PointItem stored = db.getTourOperatorInformation(1);
        assertEquals(stored.getDescription(), ((TextView) catalog.findViewById(R.id.tourCatalogScreen_description)).getText().toString());
        assertEquals(stored.getEmail(), ((TextView) catalog.findViewById(R.id.tourCatalogScreen_email)).getText().toString());
        assertEquals(stored.getCityName(), ((TextView) catalog.findViewById(R.id.tourCatalogScreen_city)).getText().toString());
    }
}
