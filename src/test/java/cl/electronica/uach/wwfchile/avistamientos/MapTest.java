/*
 * Exercises the main map through helpers that treat the map fragment's view as a flat group of
 * marker and window views, found by content description. Sightings and operators are written with
 * DBHandler before openMap reaches the map through the list's second tab, so the map is built from
 * what is already stored. Tests tap markers, read the info window that appears as the last child,
 * toggle layers with onOptionsItemSelected and pick window options, checking each intent that is
 * started. The cases cover grouping of nearby sightings, zooming, hiding layers, the location
 * permission flow and which contact options an operator gets.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    /**
     * Stores a sighting with a real 20 by 20 PNG as its thumbnail. The same date string is passed
     * in both date positions, and no photo paths are set.
     */
    static void storeSighting(String name, double lat, double lon, String date) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        new DBHandler(context()).addAnimalRegister(new AnimalRegisterTable(name, date, date, lat, lon, 5f, 1, 0, "",
                null, null, null, png.toByteArray(), null, null, 0, ""));
    }

    /** Opens the map from the list's map tab, with the map handed over. */
    static MapActivity openMap() {
        AnimalListActivity list = Robolectric.setupActivity(AnimalListActivity.class);
        ((TabLayout) list.findViewById(R.id.tab_animal_list)).getTabAt(1).select();
        // Tab index 1 starts the map. The map is then built from that intent, so it receives
        // whatever the list hands over.
        Intent intent = shadowOf(list).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // Drains posted main-thread work so that the markers exist before any lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    static ViewGroup surface(MapActivity map) {
        return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.mapGeneral).getView();
    }

    /** Taps the visible marker (or zoom button) with that title and returns the info window shown. */
    static View tapMarker(MapActivity map, String title) {
        marker(map, title).performClick();
        // The window shown for the tapped marker is the child added last.
        return surface(map).getChildAt(surface(map).getChildCount() - 1);
    }

    static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    static Menu menu(MapActivity map) {
        return ((Toolbar) map.findViewById(R.id.action_bar)).getMenu();
    }

    static View marker(MapActivity map, String title) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches content descriptions case-insensitively and by substring, so a
        // short title can also hit longer ones; the loop below keeps only exact, visible TextView
        // matches.
        surface(map).findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View shown = null;
        // Later matches overwrite earlier ones. The result is null when no such view is visible,
        // which the tests read as hidden or absent.
        for (View v : found) if (v instanceof TextView && v.getVisibility() == View.VISIBLE && title.contentEquals(v.getContentDescription())) shown = v;
        return shown;
    }

    static void select(MapActivity map, Menu menu, int item, String newTitle) {
        // Calls the handler directly instead of clicking, then checks that the item's title
        // switched to the opposite action.
        map.onOptionsItemSelected(menu.findItem(item));
        assertEquals(newTitle, menu.findItem(item).getTitle());
    }

    static void storeOperator(int id, String name, String mail, String web, String phone, String address,
                              String city, String facebook, String instagram) {
        // The latitude comes from the id: id 7 gives -42.0 - 0.7 = -42.7, so each operator gets
        // its own spot at the same longitude.
        PointItem operator = new PointItem(id, name, "Salidas en bote", -42.0 - id / 10.0, -73.5, city);
        operator.setEmail(mail);
        operator.setWebpage(web);
        operator.setPhone(phone);
        operator.setAddress(address);
        operator.setFacebook(facebook);
        operator.setInstagram(instagram);
        new DBHandler(context()).addTourOperatorUnit(operator);
    }

    static Intent chooseOption(MapActivity map, View window, int position) {
        // Clicking the window opens the options dialog; the position is passed both as the
        // position and as the row id.
        window.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // Returns null if the chosen option started no activity.
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void mapShowsSightingsOperatorsAndTheirWindows() throws Exception {
        // These two sightings lie about 0.01 degrees apart and are expected to share one group
        // marker, while the third stands alone.
        storeSighting("Orca", -41.50, -72.90, "01-03-2024 (10:00:00)");
        storeSighting("Lile", -41.51, -72.91, "02-03-2024 (11:00:00)");
        storeSighting("Chungungo", -43.0, -74.0, "03-03-2024 (12:00:00)");
        MapActivity map = openMap();

        // The group's window lists each sighting on its own line, with its date.
        View window = tapMarker(map, "Avistamientos");
        assertTrue(text(window, R.id.marker_infowindow_description).contains("- Orca (Fecha: 01-03-2024 (10:00:00))"));
        window = tapMarker(map, "Chungungo");
        assertEquals("Fecha: 03-03-2024 (12:00:00)", text(window, R.id.marker_infowindow_description));
        // Clicking a single sighting's window opens its detail screen with that species.
        window.performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(DetailAnimalActivity.class.getName(), detail.getComponent().getClassName());
        DetailAnimalActivity shown = Robolectric.buildActivity(DetailAnimalActivity.class, detail).setup().get();
        assertEquals("Chungungo", ((TextView) shown.findViewById(R.id.detailAnimal_specie)).getText().toString());

        // Operators stay hidden until this entry is used, after which the title offers to hide
        // them.
        select(map, menu(map), R.id.actionbar_map_tourOperators, "Ocultar operadores turísticos");
        window = tapMarker(map, "Operador Turístico Ejemplo");
        assertEquals("Correo: contacto@operador.example", text(window, R.id.marker_infowindow_email));
        assertEquals("Teléfono: 900000000", text(window, R.id.marker_infowindow_phone));
        // The options come in this order: catalog, website, mail, phone. Index 0 is checked by its
        // component and the others by their data string.
        String[] expected = {TourOperatorCatalogActivity.class.getName(), "http://www.operador.example",
                "mailto:contacto@operador.example?cc=&subject=Consulta%20desde%20la%20app%20Avistamientos", "tel:900000000"};
        for (int i = 0; i < expected.length; i++) {
            Intent next = chooseOption(map, window, i);
            assertEquals(expected[i], i == 0 ? next.getComponent().getClassName() : next.getDataString());
        }
    }

    @Test
    public void myLocationWaitsForThePermission() {
        MapActivity map = openMap();
        // Opening the map first shows an explanation dialog, before any system permission request.
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.permission_request_location), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        // The permissions are granted in the shadow application as well as passed in the result,
        // so a later permission check also passes.
        shadowOf(map.getApplication()).grantPermissions(request.requestedPermissions);
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // No toast means the granted result was accepted without any complaint.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuHidesAndShowsEachLayerAndSightingsRegroupWithZoom() throws Exception {
        storeSighting("Orca", -41.45, -72.90, "01-03-2024 (10:00:00)");
        storeSighting("Lile", -41.55, -72.90, "02-03-2024 (11:00:00)");
        // A sighting at 0,0 gets no marker at all.
        storeSighting("Sin lugar", 0, 0, "03-03-2024 (12:00:00)");
        MapActivity map = openMap();
        Menu menu = menu(map);
        assertNull(marker(map, "Sin lugar"));

        // Hiding own sightings flips the title to its show form and removes the group marker.
        select(map, menu, R.id.actionbar_map_myViews, "Mostrar mis avistamientos");
        assertNull(marker(map, "Avistamientos"));
        select(map, menu, R.id.actionbar_map_myViews, "Ocultar mis avistamientos");
        View window = tapMarker(map, "Avistamientos");
        // One line for each of the two nearby sightings.
        assertEquals(2, text(window, R.id.marker_infowindow_description).split("\n").length);
        // The zoom-in button splits the group into individual markers, and zooming out regroups
        // them.
        tapMarker(map, "Acercar");
        assertNull(marker(map, "Avistamientos"));
        assertNotNull(marker(map, "Orca"));
        assertNotNull(marker(map, "Lile"));
        tapMarker(map, "Alejar");
        assertNull(marker(map, "Orca"));

        // Areas of interest stay hidden until toggled; the first area is read through its string
        // resource.
        String church = map.getString(R.string.areasOfInterestName01);
        assertNull(marker(map, church));
        select(map, menu, R.id.actionbar_map_areasOfInterest, "Ocultar áreas de interés");
        window = tapMarker(map, church);
        assertEquals(map.getString(R.string.areasOfInterestDesc01), text(window, R.id.marker_infowindow_description));
        select(map, menu, R.id.actionbar_map_areasOfInterest, "Mostrar áreas de interés");
        assertNull(marker(map, church));

        select(map, menu, R.id.actionbar_map_tourOperators, "Ocultar operadores turísticos");
        // Showing and then hiding operators leaves the example operator without a visible marker.
        select(map, menu, R.id.actionbar_map_tourOperators, "Mostrar operadores turísticos");
        assertNull(marker(map, "Operador Turístico Ejemplo"));

        // The caption entry opens a dialog.
        map.onOptionsItemSelected(menu.findItem(R.id.actionbar_map_caption));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void operatorWindowShowsTheContactsItHasAndOptionsFollowTheirLabels() throws Exception {
        storeOperator(7, "Ballenas del Sur", "sur@mail.example", "http://sur.example", "+56 9 1", "Muelle 3", "Quellón", "ballenasur", "surfotos");
        storeOperator(8, "Lobos de Castro", "", "", "+56 9 2", "", "Castro", "", "");
        // An operator at 0,0 with empty fields gets no marker.
        new DBHandler(context()).addTourOperatorUnit(new PointItem(9, "Sin ubicación", "", 0, 0, ""));
        MapActivity map = openMap();
        select(map, menu(map), R.id.actionbar_map_tourOperators, "Ocultar operadores turísticos");

        assertNull(marker(map, "Sin ubicación"));
        View window = tapMarker(map, "Ballenas del Sur");
        assertEquals("Salidas en bote", text(window, R.id.marker_infowindow_description));
        // Address and city are joined with a comma; when there is no address, only the city shows,
        // as checked below.
        assertEquals("Dirección: Muelle 3, Quellón", text(window, R.id.marker_infowindow_address));
        assertEquals("Facebook: ballenasur", text(window, R.id.marker_infowindow_facebook));
        assertEquals("Instagram: surfotos", text(window, R.id.marker_infowindow_instagram));
        // With every contact present, positions 2 and 3 are Facebook and Instagram, and the stored
        // account names become full profile links.
        assertEquals(7, chooseOption(map, window, 0).getIntExtra("tourOperatorIdentifier", 0));
        assertEquals("https://www.facebook.com/ballenasur", chooseOption(map, window, 2).getDataString());
        assertEquals("https://www.instagram.com/surfotos", chooseOption(map, window, 3).getDataString());

        window = tapMarker(map, "Lobos de Castro");
        assertEquals("Dirección: Castro", text(window, R.id.marker_infowindow_address));
        // Contacts the operator lacks hide their rows in the window.
        assertEquals(View.GONE, window.findViewById(R.id.marker_infowindow_email).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.marker_infowindow_facebook).getVisibility());
        Intent call = chooseOption(map, window, 1);
        // With no website, mail or social names, the dialog holds two entries, catalog and call,
        // so position 1 is the call. The phone number is kept as typed, spaces included.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        assertEquals("tel:+56 9 2", call.getDataString());
    }
}
