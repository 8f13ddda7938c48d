package cl.electronica.uach.wwfchile.avistamientos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarms do not survive a reboot, so this arms both again once the device has booted. It is
 * enabled by AnimalListActivity. Like AnimalListActivity it always starts the sync alarm;
 * SyncRegService itself skips the sync when it is disabled or no user is stored.
 */
public class BootStateListenerReceiver extends BroadcastReceiver {

    private final static String TAG = "BootStateListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "boot completed");
            RepeatingAlarm alarm = new RepeatingAlarm();
            alarm.startAlarmSync(context);
            alarm.startAlarmVersion(context);
        }
    }
}
