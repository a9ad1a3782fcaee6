/*
 * Worker that starts the alarm loop. Input "act" equal to "BB" makes it build an AlarmAudioService
 * object with its context and call startAlarm; a missing or empty value fails the work, and any
 * other value succeeds doing nothing. startAlarm only starts a background thread, so doWork
 * returns success without waiting for the alarm to end. getForegroundInfo registers the silent
 * processing channel and builds a notification each time it is called.
 */
package gmin.app.reservations.ts.free.rmd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import gmin.app.reservations.ts.free.R;

public class BgWorkerAudio extends Worker
{
Context context;

public BgWorkerAudio(Context context, WorkerParameters workerParams){
super(context, workerParams);
this.context=context;
}


@NonNull
@Override
public Result doWork(){

 String action= getInputData().getString("act");

 if(action == null || action.isEmpty() ) return Result.failure();

AlarmAudioService alarmAudioService=new AlarmAudioService( context);
   if( action.equals( "BB" ) ) {
         alarmAudioService.startAlarm();
}


return Result.success();
}

/**
 * Same channel setup as the Drive backup worker, but the app name goes in the title rather than
 * the text; importance none keeps the notification without sound or badge.
 */
private Notification createForegroundNotification(Context context){
  String NC_ID=context.getString( R.string.text_NC_ID_BgProcessing );

  NotificationChannel notificationChannel=new NotificationChannel(NC_ID, context.getString( R.string.text_NCname_BgProcessing ), NotificationManager.IMPORTANCE_NONE);
	  notificationChannel.setShowBadge(false);
      notificationChannel.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
   NotificationManagerCompat.from(getApplicationContext())
      .createNotificationChannel(notificationChannel);

  return
  new NotificationCompat.Builder(getApplicationContext(), NC_ID)
		  .setContentTitle(context.getString(R.string.app_name))
		  .setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
		  .setSound(null, 5)
		  .setPriority(NotificationCompat.PRIORITY_MIN)
		  .setFullScreenIntent(null, true)
		  .setAutoCancel(true)
          .build();


}

@Override
public ForegroundInfo getForegroundInfo() {
// builds the notification (and registers its channel), but returns the default info
new ForegroundInfo( 10, createForegroundNotification(getApplicationContext()));
return super.getForegroundInfo();
}



}
