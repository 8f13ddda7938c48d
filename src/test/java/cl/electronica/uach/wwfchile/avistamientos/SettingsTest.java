/*
 * Drives the settings screen opened from the list's drawer, together with the operator data,
 * operator location and password screens it starts, against the test service. openSettings fills
 * the shared activity and fragment fields. pref, tap and edit find a preference by its title text
 * inside that fragment, so openSettings has to run before them in each test. Changes sent to the
 * service show a progress dialog that waitReply waits out; login and serviceOperator then ask the
 * service directly through Connection to confirm what it holds. offline() covers refusals and
 * local-only saves, and the API URL property is pointed elsewhere and restored in finally.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 to 25: the settings screen, opened from the list's drawer, and its operator screens. */
public class SettingsTest extends AppTest {

    /**
     * Set by openSettings. Before that it is null, and every helper that uses it throws.
     */
    SettingsActivity activity;
    PreferenceFragment fragment;

    /** Opens the list, then the settings entry of its drawer. */
    void openSettings() {
        AnimalListActivity list = Robolectric.setupActivity(AnimalListActivity.class);
        ((NavigationView) list.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.settingsmenu, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The preference fragment is looked up by the tag "settings".
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
    }

    /** The preference with that title. */
    Preference pref(int title) {
        // Titles are compared as text, so if two entries share a title, the first in order is
        // returned.
        return find(fragment.getPreferenceScreen(), activity.getString(title));
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // A group is searched inside and then replaced by the search result, so a category's
            // own title is never matched; only the entries it holds are.
            if (p instanceof PreferenceGroup) p = find((PreferenceGroup) p, title);
            if (p != null && title.equals(String.valueOf(p.getTitle()))) return p;
        }
        return null;
    }

    void tap(int title) {
        pref(title).performClick(fragment.getPreferenceScreen());
        // Drains posted main-thread work so that dialogs and listeners have run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text in the preference's dialog and accepts it. */
    void edit(int title, String text) {
        // tap opens the preference's dialog; the typed text only takes effect once the positive
        // button is clicked.
        tap(title);
        EditTextPreference p = (EditTextPreference) pref(title);
        p.getEditText().setText(text);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accepts the latest confirmation dialog. */
    static void accept() {
        // Fails with a NullPointerException if no alert dialog was shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the progress dialog is gone, the reply having arrived. */
    static void waitReply() throws Exception {
        // The dialog is captured at once, so this must be called right after the action that shows
        // the progress dialog; otherwise an older dialog is watched.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    static JSONObject login(String mail, String password) {
        // doInBackground is called directly, so the request runs synchronously on the test thread.
        // The password is hashed with md5 before sending, and the service's reply is returned.
        return new Connection(new User().getLoginExtMessage(mail, new Utils().md5(password))).doInBackground();
    }

    @Test
    public void nameEditReachesServiceOnlineAndChangesNothingOffline() throws Exception {
        storeAccount("cuenta@mail.cl", "secreto1");
        openSettings();
        DBHandler db = new DBHandler(activity);

        edit(R.string.settingsStr_userFirstName, "Beatriz");
        waitReply();
        // Online, the new name is stored locally after the reply and is also held by the service.
        assertEquals("Beatriz", db.getUserAccount().getFirstName());
        assertEquals("Beatriz", login("cuenta@mail.cl", "secreto1").getString("fname"));

        offline();
        // Offline, the edit is refused with a connection toast. The local value, the summary and
        // the service all keep the earlier name.
        edit(R.string.settingsStr_userFirstName, "Carla");
        assertEquals(activity.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("Beatriz", db.getUserAccount().getFirstName());
        assertEquals("Beatriz", pref(R.string.settingsStr_userFirstName).getSummary());
        assertEquals("Beatriz", login("cuenta@mail.cl", "secreto1").getString("fname"));
    }

    @Test
    public void passwordPageCarriesTheEncodedIdAndMail() throws Exception {
        // The stored account's id is needed for the expected URL.
        UserAccount account = storeAccount("clave@mail.cl", "secreto1");
        openSettings();
        tap(R.string.settingsStr_userPassword);
        Intent next = shadowOf(activity).getNextStartedActivity();
        EditPasswordActivity page = Robolectric.buildActivity(EditPasswordActivity.class, next).setup().get();
        Base64.Encoder b64 = Base64.getEncoder();
        // The page URL is the service URL with its path swapped for the public password page. The
        // mail and the account id are standard Base64 of their UTF-8 bytes, in the emuu and iduu
        // parameters.
        assertEquals(service.url().replace("appws/appconnection.php", "app_public/upass.html")
                        + "?emuu=" + b64.encodeToString("clave@mail.cl".getBytes(StandardCharsets.UTF_8))
                        + "&iduu=" + b64.encodeToString(String.valueOf(account.getIdAccount()).getBytes(StandardCharsets.UTF_8)),
                shadowOf((WebView) page.findViewById(R.id.editPass_webView)).getLastLoadedUrl());
    }

    @Test
    public void deleteAccountRemovesEverythingAndShowsLogin() throws Exception {
        storeAccount("borrar@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        db.addAnimalRegister(sighting(0));
        db.addComment(new ChatComment("Hola", "Ana", "01-01-2024 (10:00:00)", 0));
        openSettings();
        tap(R.string.settingsStr_userDeleteAccount);
        // Deleting needs confirmation. Accepting it removes sightings, comments and the account,
        // opens the login screen and finishes settings.
        accept();
        assertEquals(0, db.getAnimalRegistersCounter());
        assertEquals(0, db.getComments().size());
        assertEquals(0, db.getUsersCounter());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.settingsStr_accountDelete), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A sighting as the app stores it, with its thumbnail, in that sync state. */
    static AnimalRegisterTable sighting(int sync) {
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumbnail);
        // The creation date and the display date are given in different formats, as stored rows
        // carry them.
        AnimalRegisterTable s = new AnimalRegisterTable("Orca", "2024-01-01 10:00:00", "01-01-2024", -41.5, -73.0,
                5f, 2, 0, "", null, null, null, thumbnail.toByteArray(), null, null, 0, "");
        // The sync state is set after construction, because the constructor arguments leave it at
        // its default.
        s.setSyncAnimalRegister(sync);
        return s;
    }

    @Test
    public void registersAndCommentsSyncBoxCountersAndDeletes() throws Exception {
        storeAccount("registros@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        // Four sightings in sync states 0, 1, 2 and 4, plus one comment.
        for (int sync : new int[]{0, 1, 2, 4}) db.addAnimalRegister(sighting(sync));
        db.addComment(new ChatComment("Hola", "Ana", "01-01-2024 (10:00:00)", 0));
        openSettings();

        assertEquals("4", pref(R.string.settingsStr_regNumber).getSummary());
        // Two of the four states count toward the synced summary.
        assertEquals("2", pref(R.string.settingsStr_regSyncNumber).getSummary());

        // The box starts checked: the first tap clears it and stores 0, and the second tap stores
        // 1 again.
        tap(R.string.settingsStr_regSyncTitle);
        assertEquals(0, db.getSyncState());
        assertFalse(((CheckBoxPreference) pref(R.string.settingsStr_regSyncTitle)).isChecked());
        tap(R.string.settingsStr_regSyncTitle);
        assertEquals(1, db.getSyncState());

        tap(R.string.settingsStr_regDeleteTitle);
        // Each delete needs its own confirmation.
        accept();
        assertEquals(0, db.getAnimalRegistersCounter());
        tap(R.string.settingsStr_comDeleteTitle);
        accept();
        assertEquals(0, db.getComments().size());
    }

    /** The service's operator of that mail, as the app's own 410 request lists it. */
    static JSONObject serviceOperator(String mail) throws Exception {
        // The request is built with 2 exactly as the app builds it, and the operators are read
        // from the "ops" array of the reply.
        JSONArray ops = new Connection(new RegMessage().createMessageUpdateTourOperatorsInfo(2)).doInBackground().getJSONArray("ops");
        for (int i = 0; i < ops.length(); i++)
            if (ops.getJSONObject(i).getString("mail").equals(mail)) return ops.getJSONObject(i);
        // Returns null when no operator has that mail.
        return null;
    }

    @Test
    public void updatingOperatorsReplacesTheStoredList() throws Exception {
        storeAccount("lista@mail.cl", "secreto1");
        openSettings();
        tap(R.string.settingsStr_updateOperatorsTitle);
        // The operator list is refreshed from the service; the test waits for the reply before
        // reading the table.
        waitReply();
        List<String> names = new ArrayList<>();
        for (ObjectItem item : new DBHandler(activity).getTourOperatorsList()) names.add(item.getName());
        assertTrue(names.containsAll(Arrays.asList("Corcovado Ballenas", "Fiordos Australes", "Mar de Chiloé Expediciones")));
        // The example operator is dropped rather than merged with the service's list.
        assertFalse(names.contains("Operador Turístico Ejemplo"));
        assertEquals(activity.getString(R.string.notification_TourOperatorUpdate), ShadowToast.getTextOfLatestToast());
    }

    boolean operatorEntriesEnabled() {
        // The name, data and location entries are checked to share one enabled state, and that
        // state is returned.
        boolean name = pref(R.string.settingsStr_touroperatorName).isEnabled();
        assertEquals(name, pref(R.string.settingsStr_tourData).isEnabled());
        assertEquals(name, pref(R.string.settingsStr_tourLocation).isEnabled());
        return name;
    }

    @Test
    public void profileSwitchAndOwnOperatorName() throws Exception {
        storeAccount("perfil@mail.cl", "secreto1");
        openSettings();
        DBHandler db = new DBHandler(activity);
        // An account without the operator profile starts with all three entries disabled.
        assertFalse(operatorEntriesEnabled());

        // Switching on moves the profile to 5 both locally and on the service, enables the entries
        // and sets the operator summary.
        tap(R.string.settingsStr_operatorCheckTitle);
        waitReply();
        assertEquals(5, db.getUserAccount().getIdProfile());
        assertTrue(operatorEntriesEnabled());
        assertTrue(operatorBox().isChecked());
        assertEquals(activity.getString(R.string.profileName_tourOperator), pref(R.string.settingsStr_userProfile).getSummary());
        assertEquals(5, login("perfil@mail.cl", "secreto1").getInt("profile"));

        // The operator's own name is stored locally and sent as tname.
        edit(R.string.settingsStr_touroperatorName, "Ballenas del Sur");
        waitReply();
        assertEquals("Ballenas del Sur", db.getConfigMyTourOperatorName());
        assertEquals("Ballenas del Sur", login("perfil@mail.cl", "secreto1").getString("tname"));

        // Switching off returns the profile to 3 everywhere and disables the entries again.
        tap(R.string.settingsStr_operatorCheckTitle);
        waitReply();
        assertEquals(3, db.getUserAccount().getIdProfile());
        assertFalse(operatorEntriesEnabled());
        assertFalse(operatorBox().isChecked());
        assertEquals(3, login("perfil@mail.cl", "secreto1").getInt("profile"));

        // Offline the switch is refused and the box keeps its state
        offline();
        // Offline no progress dialog appears, so there is no reply to wait for.
        tap(R.string.settingsStr_operatorCheckTitle);
        assertEquals(activity.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getUserAccount().getIdProfile());
        assertFalse(operatorBox().isChecked());
    }

    CheckBoxPreference operatorBox() {
        return (CheckBoxPreference) pref(R.string.settingsStr_operatorCheckTitle);
    }

    /** Opens the settings of a tour operator, then the entry with that title. */
    Intent openOperatorEntry(String mail, int title) throws Exception {
        storeAccount(mail, "secreto1");
        // Profile 5 is set only locally, which enables the operator entries without asking the
        // service.
        new DBHandler(context()).updateUserProfile(5);
        openSettings();
        tap(title);
        // The tapped entry starts its screen, and the returned intent is what the caller builds
        // that screen from.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void operatorDataIsCheckedStoredAndSent() throws Exception {
        EditTourOperatorDataActivity form = Robolectric.buildActivity(EditTourOperatorDataActivity.class,
                openOperatorEntry("datos@mail.cl", R.string.settingsStr_tourData)).setup().get();
        EditText web = form.findViewById(R.id.editText_editTourOperator_website);
        // Text with spaces and no scheme is refused with an error on the field, and nothing is
        // stored, so the website stays null.
        web.setText("ballenas punto cl");
        form.findViewById(R.id.btn_tourOperatorData_save).performClick();
        assertEquals(form.getString(R.string.error_invalid_website), String.valueOf(web.getError()));
        DBHandler db = new DBHandler(form);
        assertEquals(null, db.getTourOperatorAccount().getWebsite());

        web.setText("http://www.ballenas.example");
        ((EditText) form.findViewById(R.id.editText_editTourOperator_email)).setText("reservas@ballenas.example");
        ((EditText) form.findViewById(R.id.editText_editTourOperator_phone)).setText("+56 9 1234 5678");
        ((EditText) form.findViewById(R.id.editText_editTourOperator_desc)).setText(" Salidas \"diarias\" ");
        // A valid save is sent; the test waits for the success toast before reading back.
        form.findViewById(R.id.btn_tourOperatorData_save).performClick();
        waitFor(() -> form.getString(R.string.editTourOperator_syncOk).equals(ShadowToast.getTextOfLatestToast()));
        TourOperatorAccount stored = db.getTourOperatorAccount();
        assertEquals("http://www.ballenas.example", stored.getWebsite());
        // Surrounding spaces and double quotes are removed before storing and before sending.
        assertEquals("Salidas diarias", stored.getDescription());
        // The service now lists the operator under the newly entered mail.
        JSONObject sent = serviceOperator("reservas@ballenas.example");
        assertEquals("http://www.ballenas.example", sent.getString("web"));
        assertEquals("+56 9 1234 5678", sent.getString("phone"));
        assertEquals("Salidas diarias", sent.getString("desc"));
    }

    @Test
    public void operatorLocationIsDraggedStoredAndSent() throws Exception {
        EditTourOperatorLocation map = Robolectric.buildActivity(EditTourOperatorLocation.class,
                openOperatorEntry("mapa@mail.cl", R.string.settingsStr_tourLocation)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The marker view is found by content description across the whole window.
        ArrayList<View> found = new ArrayList<>();
        map.getWindow().getDecorView().findViewsWithText(found, map.getString(R.string.marker_tourOperatorLocation),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View marker = found.get(0);
        long t = SystemClock.uptimeMillis();
        // The drag moves the marker 50 px right and 30 px down. All three events share one down
        // time, and the view's tag holds the Marker model that is read below.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        LatLng moved = ((Marker) marker.getTag()).getPosition();
        // The marker must end up south and east of the fixed bounds checked here.
        assertTrue(moved.latitude < -41.4759 && moved.longitude > -72.944706);

        // The save menu item stores the location and sends it.
        shadowOf(map).clickMenuItem(R.id.actionbar_saveTourOperatorLocation);
        waitFor(() -> map.getString(R.string.editTourOperator_syncOk).equals(ShadowToast.getTextOfLatestToast()));
        // The DB hands a REAL back as text of 6 significant digits, as Android's cursor does
        PointItem stored = new DBHandler(map).getTourOperatorLocation();
        assertEquals(moved.latitude, stored.getLatitude(), 1e-4);
        assertEquals(moved.longitude, stored.getLongitude(), 1e-4);
        JSONObject sent = serviceOperator("mapa@mail.cl");
        // The service keeps the full precision, so the tolerance is 1e-9.
        assertEquals(moved.latitude, sent.getDouble("lat"), 1e-9);
        assertEquals(moved.longitude, sent.getDouble("lon"), 1e-9);

        // Settings are reopened so that the summary is read from the stored location, written as
        // latitude, space, comma, longitude.
        openSettings();
        assertEquals(stored.getLatitude() + " ," + stored.getLongitude(), pref(R.string.settingsStr_tourLocation).getSummary());
    }

    @Test
    public void onlyCollaboratorsAndOperatorsMaySwitchProfile() throws Exception {
        storeAccount("validador@mail.cl", "secreto1");
        // Profile 4 is set locally only.
        new DBHandler(context()).updateUserProfile(4);
        openSettings();
        tap(R.string.settingsStr_operatorCheckTitle);
        // The switch is refused with a toast. Nothing changes locally, and the service still holds
        // profile 3.
        assertEquals(activity.getString(R.string.settingsStr_noChangeProfile), ShadowToast.getTextOfLatestToast());
        assertEquals(4, new DBHandler(activity).getUserAccount().getIdProfile());
        assertFalse(operatorEntriesEnabled());
        assertFalse(operatorBox().isChecked());
        assertEquals(3, login("validador@mail.cl", "secreto1").getInt("profile"));
    }

    @Test
    public void categoryAndReviewEditsStoreTheirCleanValues() throws Exception {
        storeAccount("resena@mail.cl", "secreto1");
        openSettings();
        DBHandler db = new DBHandler(activity);
        // A stored category that is not one of the labels shows the first label
        assertEquals("Público general", pref(R.string.settingsStr_collaborationCat).getSummary());

        tap(R.string.settingsStr_collaborationCat);
        // Picks position 2 from the category list, then waits for the service reply.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        waitReply();
        assertEquals("Pescador", db.getUserAccount().getCollaborationCategory());
        assertEquals("Pescador", pref(R.string.settingsStr_collaborationCat).getSummary());
        assertEquals("Pescador", login("resena@mail.cl", "secreto1").getString("ccat"));

        // The surrounding double quotes are stripped before storing.
        edit(R.string.settingsStr_userReview, "\"Me gustan las ballenas\"");
        waitReply();
        assertEquals("Me gustan las ballenas", db.getUserAccount().getPersonalReview());
        // 600 characters are typed, and the stored review is cut to 500.
        edit(R.string.settingsStr_userReview, new String(new char[600]).replace('\0', 'a'));
        waitReply();
        assertEquals(500, db.getUserAccount().getPersonalReview().length());
    }

    @Test
    public void operatorDataErrorRepliesAndOfflineSave() throws Exception {
        // An operator account the service does not know: its reply is an error with a message
        new DBHandler(context()).addUserAccount(new UserAccount(999, "nadie@mail.cl", "secreto1", "Ana", "Soto", 5));
        openSettings();
        tap(R.string.settingsStr_tourData);
        EditTourOperatorDataActivity form = Robolectric.buildActivity(EditTourOperatorDataActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText city = form.findViewById(R.id.editText_editTourOperator_city);
        city.setText("Ancud");
        form.findViewById(R.id.btn_tourOperatorData_save).performClick();
        // The service's error message is shown as the toast text.
        waitFor(() -> "Cuenta no encontrada".equals(ShadowToast.getTextOfLatestToast()));

        // Points the service at loopback port 1, so the save fails to connect and ends with the
        // connection error.
        System.setProperty("sightings.api.url", "http://127.0.0.1:1/appws/appconnection.php");
        try {
            form.findViewById(R.id.btn_tourOperatorData_save).performClick();
            waitFor(() -> form.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the test service even if the wait above fails.
            System.setProperty("sightings.api.url", service.url());
        }

        offline();
        city.setText("Castro");
        form.findViewById(R.id.btn_tourOperatorData_save).performClick();
        // Offline, the save shows the offline message and keeps the new city locally instead of
        // sending it.
        assertEquals(form.getString(R.string.string_offline_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Castro", new DBHandler(form).getTourOperatorAccount().getCity());
    }
}
