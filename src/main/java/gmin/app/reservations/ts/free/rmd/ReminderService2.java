/*
 * Runs the reminder check on a worker thread: it confirms that the config table has a row, updates
 * the backup path from config, then lets ReminderScheduler check reminders. As an IntentService it
 * posts a silent foreground notification for each intent and, for action "AT", runs the check
 * under a static wake lock. BgWorker instead builds a plain object with a context and calls
 * startWork, which runs the same check without that lock. Either way the calling thread waits for
 * the check, for up to five minutes.
 */
package gmin.app.reservations.ts.free.rmd;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.dialog.BatteryHelper;

import app.reminders.ReminderScheduler;

import app.support.ConfigStore;

import app.support.DatabaseHelper;

import gmin.app.reservations.ts.free.R;

public class ReminderService2 extends IntentService
{


Context context;
ReminderWorkerThread worker;
private final IntentFilter filter=new IntentFilter();

/**
 * True only if a query on the config table, limited to one row, yields exactly one row; an empty
 * table or any exception, such as a missing table, gives false.
 */
private static boolean hasConfigTable( Context context, DatabaseHelper dbHelper ) {

	String cfgTbl =context.getResources().getString( R.string.db_tbl_config );
	Cursor cursor;
	try {
		SQLiteDatabase db= dbHelper.getWritableDatabase();
		cursor=db.query( cfgTbl, new String[]{
								 context.getString( R.string.tc_cfg_param_name )}, "", new String[]{
							 }, "", "", "", "1" );

		if( cursor.getCount() == 1 ) return true;
		}catch( Exception e ) {

		}
	return false;
	}



/**
 * Used by the system; context is set in onCreate.
 */
public ReminderService2(){
super("XTRH2");
filter.addAction("ST");
filter.addAction("RM");

}


/**
 * For callers that use startWork directly; onCreate is never called on this object, so this is the
 * context the worker thread gets.
 */
public ReminderService2(Context context){
super("XTRH2");
this.context=context;
}

/**
 * Static nested thread, so it holds only the context it is given and no reference to the service.
 */
static class ReminderWorkerThread extends Thread
{
Context context;

public ReminderWorkerThread(Context context)
{
this.context=context;
}

 public void run(){
      super.run();
 DatabaseHelper dbHelper=new DatabaseHelper(context);
   
 // Without a config row the thread ends without checking reminders.
 if(!hasConfigTable( context, dbHelper )){
    dbHelper.close();
    return;
 }
	 
  ConfigStore.updateBcpPath(context, dbHelper);
  // The helper is closed before checkReminders, which receives only the context.
  dbHelper.close();
  new ReminderScheduler().checkReminders(context);


}//run ended

}



    public static String getWakeLockTag(){
    return "hr2:lt:WL7A43k93aU2";
    }

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Starts the worker and spins on the calling thread until the worker finishes or 300000 ms
	 * (five minutes) pass; at the limit the worker is not stopped and may keep running.
	 */
	private void runWorker(){
		worker=new ReminderWorkerThread(context);
		worker.start();
		long ms=System.currentTimeMillis();
		while(worker.isAlive() && System.currentTimeMillis() < ms + 300000 ){
		}
	
	
	}

	/**
	 * Releases a held lock and clears the static reference; a missing or already released lock is
	 * ignored.
	 */
	public static void releaseWakeLock( Context context ){
		if( wakeLock != null ) {
			if( wakeLock.isHeld() ) {
				BatteryHelper batteryHelper=new BatteryHelper();
				batteryHelper.releaseWakeLock( context, wakeLock );
				wakeLock=null;
				}
			}

		return;
		}


	/**
	 * A lock that is already held is kept, so only one is acquired at a time.
	 */
	public static void acquireWakeLock( Context context ){
		if( wakeLock != null ) {
			if( wakeLock.isHeld() ) return;
			}
		wakeLock=new BatteryHelper().acquireWakeLock( context, getWakeLockTag() );
		return;
		}


public void startWork(){
 runWorker();
return;
}



@Override
public void onCreate(){
super.onCreate();
context = getApplicationContext();
}

@Override
   public void onDestroy(){
 if(context!=null) {
 if( wakeLock != null ) {
	 if( wakeLock.isHeld() ) {
		 BatteryHelper batteryHelper=new BatteryHelper();
		 batteryHelper.releaseWakeLock( context, wakeLock );
		 wakeLock=null;
		 }
	 }
 }

    super.onDestroy();
    }


@Override
    protected void onHandleIntent(Intent intent){


final String action= intent.getAction();
final String notificationId=intent.getStringExtra("notificationId");
final int notifyId = 1000;

String WN=getString(R.string.text_NC_ID_BgProcessing);
NotificationChannel notificationChannel=new NotificationChannel(WN, getString( R.string.text_NCname_BgProcessing ), NotificationManager.IMPORTANCE_NONE);
	  notificationChannel.setShowBadge(false);
      notificationChannel.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
   NotificationManagerCompat.from(context)
      .createNotificationChannel(notificationChannel);

// Promotes the service to the foreground at the start of each intent, with a minimum-priority
// notification on the no-importance channel.
startForeground(notifyId,
 new NotificationCompat.Builder(context, WN)
		  .setContentTitle(getString(R.string.app_name))
		  .setSmallIcon(R.drawable.stbar_bgtask)
		  .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))
		  .setSound(null, 5)
		  .setPriority(NotificationCompat.PRIORITY_MIN)
		  .setAutoCancel(true)
		  .setContentText(getString(R.string.text_dataPreparation).replace(":", ""))
		  .build());


 // Only "AT" does work, and the wake lock spans the whole wait in runWorker; any other action only
 // posts the notification.
 if( (action != null) && ( action.equals( "AT" ))) {
			acquireWakeLock( context );
			runWorker();
			releaseWakeLock(context);
		}


}//onhandleintent



}
