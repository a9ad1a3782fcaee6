/*
 * Handles reminder control broadcasts. "BE" stops the alarm by clearing the "alen" flag, releasing
 * the alarm wake lock and stopping AlarmAudioService, while "AT" queues BgWorker with act "AT" to
 * run the reminder check. A null or other action does nothing.
 */
package gmin.app.reservations.ts.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public class ReminderReceiver2 extends BroadcastReceiver
{

@Override
public void onReceive(Context context, Intent intent){

if( intent.getAction() != null  ){
			if( intent.getAction().equals( "BE" ) ) {
				SharedPreferences pref;
				SharedPreferences.Editor prefEditor;
				pref=context.getSharedPreferences( context.getPackageName(), 0 );
				prefEditor=pref.edit();
				// commit writes the flag before the service is stopped, so the next read by the
				// alarm thread ends its loop.
				prefEditor.putBoolean( "alen", false );
				prefEditor.commit();				
				AlarmAudioService.releaseWakeLock( context );
                final Intent intentAS = new Intent( context, AlarmAudioService.class);
				context.stopService(intentAS);
				return;
			   } else
			if( intent.getAction().equals( "AT" ) ) {
                Data.Builder builder= new Data.Builder();
                builder.putString("act", "AT");			
                Data dataInput= builder.build();
                WorkRequest bgWorkRequest= new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(dataInput).build();
                WorkManager.getInstance(context).enqueue(bgWorkRequest);
				return;
				}
		}




}//on receive ended




}
