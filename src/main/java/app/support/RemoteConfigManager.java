/*
 * Fetches Firebase Remote Config values, copies five of them into the app's private
 * SharedPreferences, and decides from the stored values whether a promotion is active for the
 * device language. fetchRemoteConfig starts the fetch. On success its listener reads the values
 * and hands them to saveRemoteConfig, which stores them and then reports the isPromoActive result
 * to the optional callback. isPromoActive reads only the preferences, so it gives the last stored
 * answer, and false before any successful fetch.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import app.config.RemoteConfigSettings;
import app.tasks.OnCompleteListener;
import app.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gmin.app.reservations.ts.free.R;

import java.util.Locale;

public class RemoteConfigManager {

	private void saveRemoteConfig(Context context, Handler.Callback callback, 
			String rcStrlangSet, long fcmRc102, long fcmRc103, long fcmRc7013, long fcmRc7113){
		SharedPreferences preferencesMgr = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEd = preferencesMgr.edit();
		// store the values
        preferencesEd.putString(context.getString(R.string.FCMRC_CMTX_101), rcStrlangSet);
        preferencesEd.putLong(context.getString(R.string.FCMRC_CMTX_102), fcmRc102);
        preferencesEd.putLong(context.getString(R.string.FCMRC_CMTX_103), fcmRc103);
        preferencesEd.putLong(context.getString(R.string.FCMRC_CMTX_7013), fcmRc7013);
        preferencesEd.putLong(context.getString(R.string.FCMRC_CMTX_7113), fcmRc7113);
        //commit preferences
        preferencesEd.commit();
		// The values were committed synchronously just above, so the isPromoActive call below
		// already sees them.
		if (callback != null){
			Handler handler = new Handler(callback);
			Message message = new Message();
			// arg1 is 1 when the promotion is active and 0 otherwise.
			if (!isPromoActive(context))
				message.arg1 = 0;
			else
				message.arg1 = 1;
			handler.sendMessage(message);
		}
			
	}
	
	public boolean isPromoActive(Context context){
		SharedPreferences preferencesMgr = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// restore the saved values
        String rcStrlangSet = preferencesMgr.getString(context.getString(R.string.FCMRC_CMTX_101), null);
        // Missing bounds read as -1. Listed languages are compared case-insensitively but not
        // trimmed, so "en, de" yields " de", which never matches.
        long fcmRc102 = preferencesMgr.getLong(context.getString(R.string.FCMRC_CMTX_102), -1);
        // The window is exclusive at both ends: with bounds 1000 and 2000, the promo is active
        // only for times 1001 to 1999 ms.
        long fcmRc103 = preferencesMgr.getLong(context.getString(R.string.FCMRC_CMTX_103), -1);
        
        // check if remote config is present
        if (rcStrlangSet == null)
        	return false;
        
        // extract languages set
        String[] languages = rcStrlangSet.split(",");
        // check current language; the first match decides by the configured time window
        for (int i=0; i<languages.length; i++)
        	if (languages[i].toLowerCase().equals(Locale.getDefault().getLanguage().toLowerCase()))
        		return System.currentTimeMillis() > fcmRc102 && System.currentTimeMillis() < fcmRc103;
        
		// Reached when no listed language equals the device language.
		return false;
	}
	
	public void fetchRemoteConfig(final Activity activity, final Handler.Callback callback){
    	final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    	RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
    		.setFetchIntervalSeconds(60L).build();
    	remoteConfig.p(configSettings);
    	remoteConfig.r(R.xml.fb_rcfg_ad_defaults);
    	// The listener is bound to the activity and ignores unsuccessful tasks. On failure nothing
    	// is stored and the callback is never sent.
    	remoteConfig.i().addOnCompleteListener(activity, new OnCompleteListener(){
			@Override
			public void onComplete(Task task) {
				if (task.isSuccessful()){
	        		String rcStrlangSet = remoteConfig.getString(activity.getString(R.string.FCMRC_CMTX_101));
	        		long fcmRc102 = remoteConfig.getLong(activity.getString(R.string.FCMRC_CMTX_102));
	        		long fcmRc103 = remoteConfig.getLong(activity.getString(R.string.FCMRC_CMTX_103));
	        		long fcmRc7013 = remoteConfig.getLong(activity.getString(R.string.FCMRC_CMTX_7013));
	        		long fcmRc7113 = remoteConfig.getLong(activity.getString(R.string.FCMRC_CMTX_7113));
	        		saveRemoteConfig(activity, callback, rcStrlangSet, fcmRc102, fcmRc103, fcmRc7013, fcmRc7113);
				}
			}
    	});
	}
	
	

}
