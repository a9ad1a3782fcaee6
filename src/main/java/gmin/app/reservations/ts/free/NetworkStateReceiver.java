/*
 * Listens for connectivity broadcasts and, once an available active network exists, asks
 * ReminderScheduler whether either of two kinds of new data is pending. For each kind that is
 * pending it calls SrvcWebCal.m with a matching code string.
 */
package gmin.app.reservations.ts.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.support.ReminderScheduler;
import gmin.app.reservations.ts.free.webcal.SrvcWebCal;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) { 
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo =	connectivityManager.getActiveNetworkInfo();			
			
			// All three conditions must hold: an active network exists, the action is
			// CONNECTIVITY_ACTION, and that network reports itself available.
			if ( activeNetInfo != null &&
					intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
					activeNetInfo.isAvailable()
			) {
				new ReminderScheduler();
				if( ReminderScheduler.hasNewCoData( context ) )
					 SrvcWebCal.m( context,  "GDC");
				if( ReminderScheduler.hasNewGridData( context ) )
					 SrvcWebCal.m( context,  "GDG");
			}
		}
    }
}
