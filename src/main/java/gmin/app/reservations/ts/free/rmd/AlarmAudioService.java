/*
 * Plays the reminder alarm repeatedly until the shared-preferences flag "alen" turns false.
 * startAlarmThread starts a single background thread that holds a static wake lock, rings, sleeps
 * for the configured alert period and rereads the flag. ringAlarm follows the ringer mode: it
 * stays quiet, vibrates, or plays the configured tone at the configured music-stream volume. The
 * service can run as a started service, where onCreate supplies the context, or as a plain object
 * built with a context by another caller. The wake lock and the saved volume are static, so every
 * instance shares them.
 */
package gmin.app.reservations.ts.free.rmd;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;

import app.dialog.BatteryHelper;

import app.support.ConfigStore;

import gmin.app.reservations.ts.free.R;

public class AlarmAudioService extends Service
{
MediaPlayer mediaPlayer= null;
Context context;
Thread alarmThread;
/**
 * Music-stream volume read before the tone starts, or -1 when none is saved; the completion and
 * error paths restore it only when it is not -1.
 */
static int savedVolume=-1;

private final IBinder binder=new AlarmBinder();
   public class AlarmBinder extends Binder{
     }
 	     @Override
    public IBinder onBind(Intent intent){
           return binder;
     }
 	
 @Override
     public boolean onUnbind(Intent intent) {
         return super.onUnbind(intent);
     }	
     
/**
 * Used by the system; context stays null until onCreate.
 */
public AlarmAudioService(){
context=null;
}

/**
 * Lets a caller run the alarm loop without starting the service; onCreate is never called on such
 * an object, so this is its only context.
 */
public AlarmAudioService(Context context){
this.context=context;
}


/**
 * One ring step, called once per alert period by the alarm thread.
 */
private void ringAlarm(){
if(context==null ) return;
AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	int ringerMode=audioManager.getRingerMode();
	//AudioManager.RINGER_MODE_NORMAL 2
	//AudioManager.RINGER_MODE_SILENT 0
	//AudioManager.RINGER_MODE_VIBRATE 1
	switch( ringerMode ) {
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		// In silent mode this ring does nothing at all.
		case AudioManager.RINGER_MODE_SILENT:
			return;
		case AudioManager.RINGER_MODE_VIBRATE:
			// Vibrate mode gives a single 350 ms pulse and never plays the tone; a failing vibrate
			// call is ignored.
			Vibrator vibrator=(Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE );
			if( vibrator != null && vibrator.hasVibrator() ) {
				try {vibrator.vibrate( 350 );} catch( Exception e ) {return;}
			}
			return;
		}

				// A tone that is still playing is left to finish, so its saved volume is kept.
				if( mediaPlayer != null && mediaPlayer.isPlaying() ) return;
				// The player is created lazily and set back to null on completion, so each ring
				// after a finished tone gets a fresh player.
				if( mediaPlayer == null) mediaPlayer= new MediaPlayer();

				ContentValues dataCv;
				int saveToneVolume ;
				String saveToneUriStr;
				Uri saveToneUri;

				dataCv=ConfigStore.readAllConfig( context );
				saveToneUriStr= dataCv.getAsString( context.getString( R.string.appCfg_rmdToneUriStr ) );
				// A missing or blank tone URI means no tone is configured, so the ring ends before
				// any volume change.
				if( saveToneUriStr == null || saveToneUriStr.trim().length() == 0 ) return ;
                     
				saveToneVolume=dataCv.getAsInteger( context.getString(R.string.appCfg_rmdVolume));
				saveToneUri=Uri.parse( saveToneUriStr );
				
				// Reset first so a failure before getStreamVolume does not restore a value left
				// from an earlier ring.
				savedVolume=-1;
				try{
			        AudioManager audioManagerMP = ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE );
					savedVolume=audioManagerMP.getStreamVolume( AudioManager.STREAM_MUSIC );
					// The tone plays on the music stream at the configured level: with a saved
					// level of 3 and the user at 10, it plays at 3, and 10 is set back on
					// completion.
					audioManagerMP.setStreamVolume( AudioManager.STREAM_MUSIC, saveToneVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
					mediaPlayer.setDataSource( context, saveToneUri );
					
					mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
							@Override
							public void onCompletion( MediaPlayer mp ){
								if( savedVolume != -1 ) {
									( ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE ) ).setStreamVolume( AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
									}
								// Released and dropped because a released player cannot be reused;
								// the next ringAlarm builds a new one.
								mediaPlayer.reset();
								mediaPlayer.release();
								mediaPlayer=null;
							}

						} );
					
					mediaPlayer.prepare();
					mediaPlayer.start();
				}catch( Exception e ){
					// Any setup failure puts the earlier music volume back, so a tone that never
					// started leaves no volume change.
					if( savedVolume != -1 ) {
						( ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE ) ).setStreamVolume( AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
						}
					}
				return;




}



    public static String getWakeLockTag(){
    return "ts:lt:ALS643k93aU";
    }

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Releases the static lock through BatteryHelper only while it is held, then drops the
	 * reference; with no lock it does nothing. Being static, it lets receivers stop the lock
	 * without an instance.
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
	 * Does nothing while a lock is already held, so repeated calls keep one lock.
	 */
	public static void acquireWakeLock( Context context ){
		if( wakeLock != null ) {
			if( wakeLock.isHeld() ) return;
			}
		wakeLock=new BatteryHelper().acquireWakeLock( context, getWakeLockTag() );
		return;
		}


@Override
public int onStartCommand(Intent intent, int flags, int startId)
{

// Each start command reuses a live alarm thread instead of starting a second one.
startAlarmThread();

return super.onStartCommand( intent, flags, startId );
}

@Override
public void onCreate(){
super.onCreate();
context = getApplicationContext();
}



private void startAlarmThread(){
// Prevents two loops from ringing at the same time.
if(alarmThread != null && alarmThread.isAlive()) return;
alarmThread=new Thread(new Runnable(){
				@Override
				public void run(){
					if(context==null) return;
					SharedPreferences pref ;
					Process.setThreadPriority( Process.THREAD_PRIORITY_URGENT_AUDIO );
					acquireWakeLock( context );
					// Period between rings, read from the config store as a string of
					// milliseconds.
					long maPerMs = Long.parseLong(ConfigStore.getConfigValue( context, context.getString( R.string.appCfg_alertPeriodMs ) ));
					pref = context.getSharedPreferences( context.getPackageName(), 0 );
					boolean alen= pref.getBoolean("alen",false);
					
					long ms;
					// Example: with a period of 30000 ms the thread rings, sleeps 30 s, rereads
					// "alen" and, if it is still true, rings again; clearing the flag elsewhere
					// stops it within about one period.
					while(alen ){
						ringAlarm();
						ms=System.currentTimeMillis();
						while(alen && System.currentTimeMillis() < ms + maPerMs){
							  try{Thread.sleep( maPerMs);}catch(Exception e ){}
							alen= pref.getBoolean("alen",false);
						}
					}
					// The wake lock taken at the start of the thread is released once the flag is
					// false.
					releaseWakeLock( context );
				}

				});
alarmThread.start();


}


/**
 * Entry point for callers that built the object with a context.
 */
public void startAlarm(){
 startAlarmThread();
return;
}


@Override
   public void onDestroy(){
 // Releases a wake lock still held when the service is destroyed, the same way releaseWakeLock
 // does.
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
   
 

 
}
