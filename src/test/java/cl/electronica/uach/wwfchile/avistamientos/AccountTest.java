/*
 * Drives the login screen's two links, create account and password recovery. Each test clicks a
 * link on a freshly set-up LoginActivity, takes the intent that click starts and builds the target
 * activity from it, so the target gets the same extras the real flow passes. The account tests
 * fill CreateAccountActivity's fields and press save, then check either what DBHandler stored or
 * the errors shown. The recovery test compares the WebView's loaded URL with the service AppTest
 * started, then goes offline and expects the no-connection message instead.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Create account (job 2) and password recovery (job 3), both from the login screen's links.
 */
public class AccountTest extends AppTest {

    /**
     * Sets up a new LoginActivity, clicks the view with the given id and returns the intent
     * Robolectric recorded as the next started activity, which callers build their screen from.
     */
    private static Intent follow(int link) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(link).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * First and last name are fixed to Pedro Mora; only the mail and the two password fields vary,
     * so a test can make the passwords match or differ. The terms and tour-operator boxes are left
     * to the caller.
     */
    private static CreateAccountActivity fillForm(String mail, String pass1, String pass2) {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class,
                follow(R.id.login_createAccount)).setup().get();
        ((EditText) activity.findViewById(R.id.createAccount_email)).setText(mail);
        ((EditText) activity.findViewById(R.id.createAccount_firstName)).setText("Pedro");
        ((EditText) activity.findViewById(R.id.createAccount_lastName)).setText("Mora");
        ((EditText) activity.findViewById(R.id.createAccount_pass1)).setText(pass1);
        ((EditText) activity.findViewById(R.id.createAccount_pass2)).setText(pass2);
        return activity;
    }

    @Test
    public void createAccountStoresTheAccountAndOpensTheList() throws Exception {
        // The passwords match, so the form checks pass. The tour-operator box is ticked before its
        // name is typed, since the name field belongs to that option.
        CreateAccountActivity activity = fillForm("pedro@mail.cl", "secreto1", "secreto1");
        activity.findViewById(R.id.checkbox_newaccount_touroperator).performClick();
        ((EditText) activity.findViewById(R.id.createAccount_touroperator_name)).setText("Mar Azul");
        activity.findViewById(R.id.createAccount_accept_terms_and_conditions).performClick();
        activity.findViewById(R.id.btn_newaccount_save).performClick();

        // The account is stored once the service reply is handled on the main looper, so the user
        // count is polled with waitFor before the account is read.
        final DBHandler db = new DBHandler(activity);
        waitFor(() -> db.getUsersCounter() == 1);
        UserAccount account = db.getUserAccount();
        assertEquals("pedro@mail.cl", account.getUsername());
        assertEquals("Pedro", account.getFirstName());
        // With the tour-operator box ticked, the stored profile id is expected to be 5, and the
        // typed operator name is expected in the config.
        assertEquals(5, account.getIdProfile());
        assertEquals("Mar Azul", db.getConfigMyTourOperatorName());
        assertEquals(AnimalListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAccountShowsTheFormErrors() {
        // The passwords differ, so save sets the mismatch error on the second password field, and
        // the test reads it from there.
        CreateAccountActivity activity = fillForm("luis@mail.cl", "secreto1", "secreto2");
        activity.findViewById(R.id.createAccount_accept_terms_and_conditions).performClick();
        activity.findViewById(R.id.btn_newaccount_save).performClick();
        assertEquals("Las contraseñas no coinciden.",
                ((EditText) activity.findViewById(R.id.createAccount_pass2)).getError().toString());

        // A fresh form with matching passwords but the terms box never clicked: save must show the
        // terms toast and start no activity.
        activity = fillForm("luis@mail.cl", "secreto1", "secreto1");
        activity.findViewById(R.id.btn_newaccount_save).performClick();
        assertEquals("Debes aceptar los términos y condiciones.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordRecoveryLoadsThePageOnlineAndTellsOffline() throws Exception {
        // Built from the intent the login's recovery link starts, so it opens as it would from the
        // login screen.
        PasswordRecoveryActivity online = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                follow(R.id.login_passwordRecovery)).setup().get();
        URL page = new URL(shadowOf((WebView) online.findViewById(R.id.passRecovery_webView)).getLastLoadedUrl());
        // The port ties the loaded page to the service AppTest bound on a free port; the path must
        // be the public recovery page.
        assertEquals(new URL(service.url()).getPort(), page.getPort());
        assertEquals("/app_public/rpass.html", page.getPath());
        // Opening the URL shows the service really answers for that page with HTTP 200.
        assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());

        // offline() clears the active network, so the screen set up next must show the
        // no-connection message and load no URL.
        offline();
        PasswordRecoveryActivity offline = Robolectric.setupActivity(PasswordRecoveryActivity.class);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.passRecovery_no_connection_message).getVisibility());
        assertNull(shadowOf((WebView) offline.findViewById(R.id.passRecovery_webView)).getLastLoadedUrl());
    }
}
