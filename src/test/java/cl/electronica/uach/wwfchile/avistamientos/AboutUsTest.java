/*
 * Robolectric test of the About screen. It opens the screen as the drawer's about item would, taps
 * each button and checks either the dialog it shows or the intent it starts. Then, after
 * offline(), it checks that the share and donate buttons start nothing and show the no-connection
 * toast.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsTest extends DrawerJobTest {

    private static AboutUsActivity openAbout() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        return Robolectric.buildActivity(AboutUsActivity.class, fromDrawer(R.id.aboutnemu)).setup().get();
    }

    private static Intent tap(AboutUsActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Returns the next started intent recorded by the shadow and consumes it, or null if the
        // click started nothing; the null assertions rely on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTermsAndOpensShareWebsiteEmailAndDonate() {
        AboutUsActivity activity = openAbout();
        tap(activity, R.id.aboutUs_button_terms);
        assertEquals(activity.getString(R.string.aboutUs_termsAndConditions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent share = tap(activity, R.id.aboutUs_button_share_fb);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("www.facebook.com", share.getData().getHost());
        // The shared link travels in the u query parameter of the share URL.
        assertEquals("https://play.google.com/store/apps/details?id=cl.electronica.uach.wwfchile.avistamientos", share.getData().getQueryParameter("u"));
        assertEquals("https://sightings.example/", tap(activity, R.id.aboutUs_button_website).getDataString());
        Intent mail = tap(activity, R.id.aboutUs_button_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@sightings.example?cc=&subject=Consulta%20desde%20la%20app%20Avistamientos", mail.getDataString());
        Intent donate = tap(activity, R.id.aboutUs_button_donate);
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("donate.sightings.example", donate.getData().getHost());

        offline();
        assertNull(tap(activity, R.id.aboutUs_button_share_fb));
        assertEquals("Sin conexión a internet. Inténtalo más tarde.", ShadowToast.getTextOfLatestToast());
        // The toast shadow is reset so the second check cannot pass on the text left by the first
        // toast.
        ShadowToast.reset();
        assertNull(tap(activity, R.id.aboutUs_button_donate));
        assertEquals("Sin conexión a internet. Inténtalo más tarde.", ShadowToast.getTextOfLatestToast());
    }
}
