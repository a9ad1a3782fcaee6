/*
 * Keeps four timestamps in the package-named preferences: when Co data and grid data last changed,
 * and when each was last sent successfully. It starts ConnMonitorSrvc in the foreground when web
 * calendar use is active and either kind has changed since its last success. Unset timestamps read
 * as -1, and the save methods are instance methods while the checks are static.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.ts.free.ConnMonitorSrvc;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.webcal.SrvcWebCal;

public class ReminderScheduler {

  private static long getLastGridDataUpdate(Context context) {
    return
      context.
      getSharedPreferences(context.getPackageName(), 0).
      getLong(context.getString(R.string.shPref_lastGridDataUpdate4WebCal_ts), -1L);
  }

  private static long getLastCoDataUpdate(Context context) {
    return
      context.
      getSharedPreferences(context.getPackageName(), 0).
      getLong(context.getString(R.string.shPref_lastCoDataUpdate4WebCal_ts), -1L);
  }

  private static long getLastSuccessfulCoDataWebUpdate(Context context) {
    return
      context.
      getSharedPreferences(context.getPackageName(), 0).
      getLong(context.getString(R.string.shPref_lastSuccessfulCoDataWebUpdate_ts), -1L);
  }

  private static long getLastSuccessfulGridDataWebUpdate(Context context) {
    return
      context.
      getSharedPreferences(context.getPackageName(), 0).
      getLong(context.getString(R.string.shPref_lastSuccessfulGridDataWebUpdate_ts), -1L);
  }

  public static boolean hasNewCoData(Context context) {
    // A strictly later change time means pending data. With neither value stored, both are -1 and
    // the result is false, while a change stored with no success yet gives true.
    return(getLastCoDataUpdate(context) > getLastSuccessfulCoDataWebUpdate(context));
  }

  public static boolean hasNewGridData(Context context) {
    return(getLastGridDataUpdate(context) > getLastSuccessfulGridDataWebUpdate(context));
  }

  public static void startConnMonitorIfNeeded(Context context)
  {
    if(
      LicenseChecker.isWebcalActive(context) &&
      SrvcWebCal.g(context)
    ) {
      // startForegroundService is only reached when there is pending data, so no service starts
      // while both kinds are up to date.
      if(hasNewCoData(context) || (hasNewGridData(context))) {
        Intent startIntent = new Intent(context, ConnMonitorSrvc.class);

        startIntent.setAction("ConnMonitorSrvc:start");
        startIntent.putExtra("db", true);

        ContextCompat.startForegroundService(context, startIntent);
      }
    }
  }//startConnMonitorIfNeeded


  public void saveLastWebCalUpdate(Context context, long when, int what) {
    SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), 0).edit();

    // what 1 records a Co data change and what 2 a grid data change, each after a SrvcWebCal.m
    // call with its own tag. Any other value writes nothing, though commit still runs.
    if( what == 1 ) {
      SrvcWebCal.m(context, "GDC");
      ed.putLong( context.getString(R.string.shPref_lastCoDataUpdate4WebCal_ts), when );
    } else {
      if(what == 2) {
        SrvcWebCal.m(context, "GDG");
        ed.putLong( context.getString(R.string.shPref_lastGridDataUpdate4WebCal_ts), when );
      }
    }

    ed.commit();
  }//saveLastWebCalUpdate

  public void saveLastSuccessfulCoWebUpdate(Context context, long when) {
    SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), 0).edit();

    // Storing a success time at or after the last change time makes hasNewCoData false again.
    ed.putLong( context.getString(R.string.shPref_lastSuccessfulCoDataWebUpdate_ts), when );
    ed.commit();
  }//saveLastSuccessfulCoWebUpdate

  public void saveLastSuccessfulGridWebUpdate(Context context, long when) {
    SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), 0).edit();

    ed.putLong( context.getString(R.string.shPref_lastSuccessfulGridDataWebUpdate_ts), when );
    ed.commit();
  }//saveLastSuccessfulGridWebUpdate

}//class ReminderScheduler
