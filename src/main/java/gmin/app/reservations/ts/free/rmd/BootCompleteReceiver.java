/*
 * On any broadcast it receives, whatever the action, it queues a one-time BgWorker run with act
 * "AT" for the reminder check. It then reschedules the next alarms from the database at once and
 * closes the helper.
 */
package gmin.app.reservations.ts.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.reminders.ReminderScheduler;
import app.support.DatabaseHelper;

public class BootCompleteReceiver extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent intent){


// Key and value must match what BgWorker.doWork tests.
Data.Builder builder= new Data.Builder();
builder.putString("act", "AT");			

Data dataInput= builder.build();
WorkRequest bgWorkRequest= new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(dataInput).build();
WorkManager.getInstance(context).enqueue(bgWorkRequest);

DatabaseHelper dbHelper = new DatabaseHelper(context);
new ReminderScheduler().scheduleNextAlarms(context, dbHelper);
dbHelper.close();


}

}
