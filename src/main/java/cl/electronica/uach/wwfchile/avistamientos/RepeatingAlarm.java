/*
 * Schedules, cancels and checks two repeating broadcasts to MyAlarmReceiver: an hourly sync alarm
 * and a weekly version alarm. Each alarm is identified by its request code (10001 or 10002) and
 * its intent action, and start, stop and check must build the same intent with the same pair so
 * the system matches their PendingIntents. Start replaces any earlier PendingIntent and fires
 * immediately, stop cancels both the alarm and the PendingIntent, and check reports whether that
 * PendingIntent still exists.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class RepeatingAlarm {
    private long mTimeAlarmSync;
    private long mTimeAlarmVersion;
    private AlarmManager alarmMgrSync;
    private AlarmManager alarmMgrVersion;

    private final static String TAG = "RepeatingAlarm";

    public RepeatingAlarm(){
        // The products are computed in int before widening to long: 60*60*1000 = 3,600,000 and
        // 7*24*60*60*1000 = 604,800,000, both below Integer.MAX_VALUE.
        mTimeAlarmSync = 60*60*1000; // 60 minutes
        mTimeAlarmVersion =  7*24*60*60*1000; // 7 days
    }

    public void startAlarmSync(Context context) {
        alarmMgrSync = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same code and action, so
        // calling start again reschedules rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is elapsedRealtime() itself, so the receiver fires right away and then
        // once per interval; the WAKEUP type wakes the device for each firing.
        alarmMgrSync.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),mTimeAlarmSync, pendingIntent);
        Log.d(TAG, "start alarm sync");
    }

    public void stopAlarmSync(Context context) {
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Taken here as well, so an instance whose start never ran can stop the alarm.
        alarmMgrSync = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgrSync.cancel(pendingIntent);
        // Cancelling the PendingIntent as well is what makes checkAlarmSync return false
        // afterwards, because FLAG_NO_CREATE then finds nothing.
        pendingIntent.cancel();
        Log.d(TAG, "stop alarm sync");
    }

    public boolean checkAlarmSync(Context context) {
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER");
        boolean alarm = false;
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means a matching one is still registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10001, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarm = true;
        }
        Log.d(TAG, "alarm sync state = "+alarm);
        return alarm;
    }

    public void startAlarmVersion(Context context) {
        alarmMgrVersion = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER_VERSION");
        // Uses code 10002 and its own action, so this PendingIntent never matches the sync alarm's
        // and each alarm can be stopped independently.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10002, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgrVersion.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),mTimeAlarmVersion, pendingIntent);
        Log.d(TAG, "start alarm version");
    }

    public void stopAlarmVersion(Context context) {
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER_VERSION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10002, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgrVersion = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgrVersion.cancel(pendingIntent);
        pendingIntent.cancel();
        Log.d(TAG, "stop alarm version");
    }

    public boolean checkAlarmVersion(Context context) {
        Intent intent = new Intent(context, MyAlarmReceiver.class);
        intent.setAction("ACTION_ALARM_RECEIVER_VERSION");
        boolean alarm = false;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,10002, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarm = true;
        }
        Log.d(TAG, "alarm version state = "+alarm);
        return alarm;
    }

}
