/*
 * Drives the login screen through Robolectric against the test service that AppTest provides,
 * checking each way a login attempt can end. fillForm builds the activity, types both fields and
 * presses the button. Each test then waits on the background request, through waitFor or a looper
 * loop, and reads the outcome from the next started activity, the latest toast, field errors and
 * the users table. A stored account makes the screen hand over at once, even after the stored
 * schema version is rewritten. The stalled-service test points the sightings.api.url system
 * property at a silent socket and restores it in finally, so later tests reach the service again.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * The click happens before returning, so callers get an activity that is already validating or
     * sending.
     */
    private LoginActivity fillForm(String mail, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_email)).setText(mail);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void goodLoginStoresTheAccountAndOpensTheList() throws Exception {
        createServiceAccount("ana@mail.cl", "secreto1");
        final LoginActivity activity = fillForm("ana@mail.cl", "secreto1");
        // The login reply is handled off the main thread, so the test waits until the activity
        // finishes before reading what it started.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimalListActivity.class.getName(), next.getComponent().getClassName());
        DBHandler db = new DBHandler(activity);
        // Exactly one row shows the account was written once.
        assertEquals(1, db.getUsersCounter());
    }

    @Test
    public void storedAccountSkipsTheForm() throws Exception {
        storeAccount("eva@mail.cl", "secreto1");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With a stored account the activity finishes during setup without inflating the form, so
        // the email field lookup below returns null.
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.login_email));
        assertEquals(AnimalListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateOverASchemaWithTheNewColumnsKeepsTheAccount() throws Exception {
        storeAccount("nueva@mail.cl", "secreto1");
        DBHandler earlier = new DBHandler(context());
        // Rewrites the stored schema version, so the DBHandler that the activity opens next
        // compares it with its own version; the account must come through that step intact.
        earlier.getWritableDatabase().setVersion(17);
        // Closing releases the handle so that the next open reads the rewritten version.
        earlier.close();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("nueva@mail.cl", new DBHandler(context()).getUserEmail());
    }

    @Test
    public void aStalledServiceEndsInTheConnectionError() throws Exception {
        // Port 0 takes any free port. The socket never accepts or answers, so the client's request
        // gets no reply and has to end through its own timeout.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("sightings.api.url", "http://127.0.0.1:" + stalled.getLocalPort() + "/appws/appconnection.php");
            LoginActivity activity = fillForm("ana@mail.cl", "secreto1");
            // Polls at most 300 times, 100 ms apart, which is about 30 s. The main looper is idled
            // on each pass so that the toast posted from the background task is actually shown.
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(activity.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            // Puts the property back to the test service even when the assertion above fails.
            System.setProperty("sightings.api.url", service.url());
        }
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() throws Exception {
        createServiceAccount("luis@mail.cl", "secreto1");
        LoginActivity activity = fillForm("luis@mail.cl", "secreto2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the form open and stores no account.
        assertFalse(activity.isFinishing());
        assertEquals(0, new DBHandler(activity).getUsersCounter());
    }

    @Test
    public void emptyFieldShowsItsError() {
        LoginActivity activity = fillForm("", "secreto1");
        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.login_email)).getError().toString());
        // Only the empty email is marked; the password field carries no error.
        assertNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertTrue(activity.findViewById(R.id.login_form).isShown());
        // Validation reports on the field itself, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
