/*
 * Opens the app's SQLite database under a name read from string resources, at version 4. onCreate
 * builds nothing. An upgrade from exactly version 3 to 4 schedules an exact wake-up alarm about
 * three seconds later, which broadcasts a DB-upgrade message to BootCompleteReceiver. Callers can
 * bracket background work with taskStarted and taskEnded, so that a close asked for through
 * closeWhenIdle is held back until the last task ends.
 */
package app.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.rmd.BootCompleteReceiver;

import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to the SQLiteOpenHelper constructor, so databases stored at a lower version reach
     * onUpgrade; only the 3 to 4 step does anything there.
     */
    private static int dbVersion = 4;   // Must be 1 or higher
    private static String dbName;
    private Context   context;
    /**
     * Background tasks using this helper, counted on the main thread; while any runs,
     * closeWhenIdle leaves the close to the last one.
     */
    private int runningTasks = 0;
    /**
     * Set by closeWhenIdle and never cleared, so after one request every later drop of the count
     * to zero in taskEnded closes again.
     */
    private boolean closeRequested = false;

    public DatabaseHelper(Context context) {
        super(context, context.getResources().getString(R.string.db_name), null, dbVersion);
        dbName = context.getResources().getString(R.string.db_name);
        this.context = context;
    }

    private void scheduleUpgradeAlarm(Context context, int requestId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BootCompleteReceiver.class);
        // The action and a data URI carrying the request id make this intent distinct under
        // Intent.filterEquals, while FLAG_UPDATE_CURRENT lets a repeat schedule with the same id
        // replace the pending extras.
        intent.setAction("tsf938uk9fd5");
        intent.setData(Uri.parse("myalarms://" + String.valueOf(requestId)));
        intent.putExtra("tmsg", "DB-UPGRADE-ACTION");
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                requestId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Wall-clock time three seconds from now; RTC_WAKEUP with setExactAndAllowWhileIdle fires
        // even when the device is idle.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 3);
        androidx.core.app.AlarmManagerCompat.setExactAndAllowWhileIdle(am,
                AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(),
                pi);
    }

    public void taskStarted() {
        runningTasks++;
    }

    public void taskEnded() {
        runningTasks--;
        // Closes only when a close was requested and this call ended the last running task.
        if (closeRequested && runningTasks == 0) close();
    }

    public void closeWhenIdle() {
        closeRequested = true;
        // With no tasks running the close is immediate; otherwise the final taskEnded performs it.
        if (runningTasks == 0) close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldDBVersion, int newDBVersion) {
        // Any other version pair leaves the database untouched.
        if ((oldDBVersion == 3) && (newDBVersion == 4)) {
            if (context != null) {
                scheduleUpgradeAlarm(context, 0);
            }
        }
    }
}
