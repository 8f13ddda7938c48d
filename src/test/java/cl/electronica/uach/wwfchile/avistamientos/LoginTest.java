package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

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
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimalListActivity.class.getName(), next.getComponent().getClassName());
        DBHandler db = new DBHandler(activity);
        assertEquals(1, db.getUsersCounter());
    }
}
