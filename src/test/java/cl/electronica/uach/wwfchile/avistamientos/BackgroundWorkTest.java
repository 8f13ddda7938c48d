/*
 * Exercises the two repeating alarms and the work they enqueue. A test finds the scheduled
 * PendingIntent by its action in the shadow AlarmManager, sends it, and idles the main looper so
 * the receiver runs and enqueues work. It then runs that work through SyncRegService with
 * AppTest's runEnqueuedWork. Results are checked in DBHandler, in the user's sightings as the
 * service returns them, and in posted notifications. Each test sets up AnimalListActivity first,
 * and the alarms are then looked up among those scheduled.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RepeatingAlarm's broadcasts, the work MyAlarmReceiver enqueues for SyncRegService and the boot receiver. */
public class BackgroundWorkTest extends AppTest {

    private static AlarmManager alarms() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarms' broadcasts with that action. */
    private static List<PendingIntent> scheduled(String action) {
        // Compares the action of the intent saved in each alarm's PendingIntent. Alarms with
        // another action are skipped, and if none match the list is empty.
        List<PendingIntent> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) found.add(alarm.operation);
        }
        return found;
    }

    /** The alarm goes off: its broadcast is sent and the work it enqueues is run. */
    private static List<Intent> fire(String action) throws Exception {
        WorkKeepingJobScheduler.work.clear(); // none left by other tests
        // Only the first matching alarm is sent; get(0) throws if no alarm with that action was
        // scheduled.
        scheduled(action).get(0).send();
        // The broadcast is delivered on the main looper, so it is idled before the enqueued work
        // is collected and run.
        shadowOf(Looper.getMainLooper()).idle();
        return runEnqueuedWork();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The user's sightings the service holds, asked as the app asks for them (code 205). */
    private static JSONArray onService(DBHandler db) throws Exception {
        // The request is sent through Connection.doInBackground on the test thread, with an empty
        // list as the second argument, and the reply's sightings array is returned.
        return new Connection(new RegMessage().createMessageGetMyLastSightings(
                db.getUserId(), new ArrayList<Integer>())).doInBackground().getJSONArray("sightings");
    }

    @Test
    public void eachAlarmEnqueuesItsWork() throws Exception {
        Robolectric.setupActivity(AnimalListActivity.class);
        // The work enqueued by each action must carry a different TagSync extra: the sync alarm's
        // is 1001, the version alarm's 1002.
        assertEquals("1001", fire("ACTION_ALARM_RECEIVER").get(0).getStringExtra("TagSync"));
        assertEquals("1002", fire("ACTION_ALARM_RECEIVER_VERSION").get(0).getStringExtra("TagSync"));
    }

    @Test
    public void syncAlarmSendsPendingSightingsOnlyWhenSyncIsEnabled() throws Exception {
        storeAccount("alarma@mail.cl", "secreto1");
        DBHandler db = new DBHandler(context());
        Utils utils = new Utils();
        Calendar c = Calendar.getInstance();
        // Year, month (Calendar months start at 0, hence +1), day, then 10:30:00, so the sighting
        // is dated today.
        int[] d = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 10, 30, 0};
        // A single stored sighting, which the sync alarm should find pending.
        db.addAnimalRegister(new AnimalRegisterTable("Orca",
                utils.getCurrentDateTimeFormat(d[0], d[1], d[2], d[3], d[4], d[5]),
                utils.getCurrentDateFormatFromInput(d[0], d[1], d[2], d[3], d[4], d[5]),
                -41.8, -73.8, 5f, 3, -1, "frente a la costa", null, null, null,
                new byte[]{1}, null, null, 0, "", 0));
        Robolectric.setupActivity(AnimalListActivity.class);

        // With sync disabled, the alarm's work must leave the sighting pending, send nothing to
        // the service and post no notification.
        db.disableSyncConfig();
        fire("ACTION_ALARM_RECEIVER");
        assertEquals(1, db.getAnimalRegistersIdToSync().size());
        assertEquals(0, onService(db).length());
        assertEquals(0, notifications().size());

        // Once sync is enabled, the same alarm empties the pending list. The service then returns
        // the Orca, and the first notification carries the sync text.
        db.enableSyncConfig();
        fire("ACTION_ALARM_RECEIVER");
        assertEquals(0, db.getAnimalRegistersIdToSync().size());
        JSONArray sent = onService(db);
        assertEquals(1, sent.length());
        assertEquals("Orca", sent.getJSONObject(0).getString("name"));
        assertEquals(context().getString(R.string.notification_animalRegSync),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tourOperatorAlarmReplacesTheStoredOperators() throws Exception {
        Robolectric.setupActivity(AnimalListActivity.class);
        // The version alarm's work fills the operator table; afterwards exactly three are stored,
        // with the first and the last checked by name.
        fire("ACTION_ALARM_RECEIVER_VERSION");
        List<ObjectItem> stored = new DBHandler(context()).getTourOperatorsList();
        assertEquals(3, stored.size());
        assertEquals("Corcovado Ballenas", stored.get(0).getName());
        assertEquals("Mar de Chiloé Expediciones", stored.get(2).getName());
    }

    @Test
    public void bootSetsBothAlarms() {
        Robolectric.setupActivity(AnimalListActivity.class);
        // Cancels what the activity scheduled, so any alarm found afterwards comes from the boot
        // receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(alarm.operation);
        }
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

        // The boot broadcast is idled through the main looper before counting, and exactly one
        // alarm of each action is expected.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scheduled("ACTION_ALARM_RECEIVER").size());
        assertEquals(1, scheduled("ACTION_ALARM_RECEIVER_VERSION").size());

        // After a restart, another instance stops both
        RepeatingAlarm restarted = new RepeatingAlarm();
        // The fresh instance is used both to stop the alarms and to check them, so after stopping,
        // both checks must report false.
        restarted.stopAlarmSync(context());
        restarted.stopAlarmVersion(context());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertFalse(restarted.checkAlarmSync(context()) || restarted.checkAlarmVersion(context()));
    }
}
