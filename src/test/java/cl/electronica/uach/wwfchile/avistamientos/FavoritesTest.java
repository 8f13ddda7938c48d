/*
 * Checks the latest-sightings screen opened from the drawer. Online, its WebView loads the
 * favorites page derived from the service URL and hides the message; offline, it loads nothing and
 * shows the no-connection message.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends DrawerJobTest {

    private static FavoritesActivity openLatest() {
        return Robolectric.buildActivity(FavoritesActivity.class, fromDrawer(R.id.latestmenu)).setup().get();
    }

    @Test
    public void latestPageLoadsOnlineAndOfflineShowsTheMessage() {
        FavoritesActivity activity = openLatest();
        // The expected URL is the service URL with its appconnection path swapped for the public
        // favorites page.
        assertEquals(service.url().replace("appws/appconnection.php", "app_public/favoritos.html"),
                shadowOf((WebView) activity.findViewById(R.id.fav_webView)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.fav_no_connection_message).getVisibility());

        offline();
        activity = openLatest();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.fav_webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_no_connection_message).getVisibility());
    }
}
