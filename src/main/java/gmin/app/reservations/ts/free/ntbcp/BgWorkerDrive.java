/*
 * WorkManager worker that runs a Drive backup when a Google account is signed in. doWork first
 * calls backupToDrive, which checks for a context and a last signed-in account and builds a Drive
 * client with the file scope. DriveBackupTask runs only when that call returns zero. The worker
 * reports success whatever the outcome, so WorkManager does not retry it. getForegroundInfo
 * registers the silent processing channel each time it is called.
 */
package gmin.app.reservations.ts.free.ntbcp;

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

import backup.DriveBackupTask;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import gmin.app.reservations.ts.free.R;

import java.util.Collections;

public class BgWorkerDrive extends Worker
{
/**
 * Context passed in by WorkManager; backupToDrive and doWork use it rather than
 * getApplicationContext.
 */
Context context;

public BgWorkerDrive(Context context, WorkerParameters workerParams){
super(context, workerParams);
this.context=context;
}


/**
 * Creates the processing channel with importance none, no badge and no sound, then builds a
 * minimum-priority notification on it. Registering the same channel id again does not create a
 * second channel.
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
		  .setContentText(context.getString(R.string.app_name))
		  .setSmallIcon(R.drawable.ic_stbar_bgtask_empty)
		  .setSound(null, 5)
		  .setPriority(NotificationCompat.PRIORITY_MIN)
		  .setFullScreenIntent(null, true)
		  .setAutoCancel(true)
          .build();

}


/**
 * Returns 0 when a context and a signed-in account exist and the Drive client is built, 1 when
 * there is no context and 2 when nobody is signed in; doWork treats any non-zero code as a reason
 * to skip.
 */
private int backupToDrive() {
	if( context == null ) return 1;
		//check if user is signed-in
		GoogleSignInAccount googleAccount= GoogleSignIn.getLastSignedInAccount(context);
		if( googleAccount == null ) {
			return 2;
		}
		googleAccount.m();
		googleAccount.n();


		// The credential asks only for DriveScopes.DRIVE_FILE, which covers files the app itself
		// created or opened.
		GoogleAccountCredential credential=	GoogleAccountCredential.usingOAuth2( context,
				  Collections.singleton( DriveScopes.DRIVE_FILE ) );
		credential.setSelectedAccount( googleAccount.j() );

		new  Drive.Builder(  new NetHttpTransport(),
								GsonFactory.getDefaultInstance(),
								credential)
				  .setApplicationName( context.getString( R.string.app_name ) )
				  .build();

		return 0;
}


@NonNull
@Override
public Result doWork(){
  // A code of 1 or 2 skips the backup without any report, and the result is still success.
  if( backupToDrive() == 0)
	  new DriveBackupTask( context ).run();
return Result.success();
}

@Override
 public ForegroundInfo getForegroundInfo() {
 // builds the notification (and registers its channel), but returns the default info
    new ForegroundInfo( 10, createForegroundNotification(getApplicationContext()));
 return super.getForegroundInfo();
 }


}
