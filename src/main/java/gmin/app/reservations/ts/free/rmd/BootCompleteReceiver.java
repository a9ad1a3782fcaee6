package gmin.app.reservations.ts.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import support.ReminderScheduler;

public class BootCompleteReceiver extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent intent){


// After a reboot a reminder check is queued and the next alarms are rescheduled.
Data.Builder builder= new Data.Builder();
builder.putString("act", "AT");			

Data dataInput= builder.a();
WorkRequest bgWorkRequest= new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(dataInput).b();
WorkManager.getInstance(context).enqueue(bgWorkRequest);

ReminderScheduler.scheduleNextAlarms(context);


}

}
