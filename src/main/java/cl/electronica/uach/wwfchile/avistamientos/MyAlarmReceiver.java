package cl.electronica.uach.wwfchile.avistamientos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the RepeatingAlarm broadcasts and hands the work to SyncRegService: TagSync 1001 for
 * the sync alarm, 1002 for the tour operators (version) alarm.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

    private final static String TAG = "MyAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "alarm received: " + intent.getAction());
        Intent work = new Intent(context, SyncRegService.class);
        // No Messenger is put, so the service sends no reply.
        if ("ACTION_ALARM_RECEIVER".equals(intent.getAction())) {
            work.putExtra("TagSync", "1001");
            SyncRegService.enqueueWork(context, work);
        } else if ("ACTION_ALARM_RECEIVER_VERSION".equals(intent.getAction())) {
            work.putExtra("TagSync", "1002");
            SyncRegService.enqueueWork(context, work);
        }
    }
}
