/*
 * Wraps power-management calls: sending the user to the system prompt that exempts this package
 * from battery optimization, checking whether that exemption is already in place, and taking or
 * dropping a partial wake lock. Both wake-lock methods return early when the WAKE_LOCK permission
 * is not granted. A lock obtained from acquireWakeLock is meant to be handed back to
 * releaseWakeLock.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryHelper
{
    public void requestBatteryExemption(Activity act)
    {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // The settings screen identifies the target app by a package: URI built from the
        // application's package name.
        intent.setData(Uri.parse("package:" + act.getApplicationContext().getPackageName()));
        act.startActivity(intent);
    }

    public PowerManager.WakeLock acquireWakeLock(Context context, String tag)
    {
        // Without the permission the result is null, so callers must handle a null lock.
        if(context.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
            return null;

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl;

        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);

        if(wl != null)
            try
            {
                // With reference counting off, a single release undoes any number of acquire calls
                // on this lock.
                wl.setReferenceCounted(false);
                // acquire() without a timeout holds the lock until it is released; if acquiring
                // throws, null is returned and the new lock is dropped.
                wl.acquire();
            }
            catch(Exception ignored) { return null; }

        return wl;
    }

    public boolean isIgnoringBatteryOptimizations(Activity act)
    {
        PowerManager pm;

        pm = (PowerManager)act.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is reported as already exempt, so callers will not show the
        // request prompt.
        return pm == null || pm.isIgnoringBatteryOptimizations(act.getApplicationContext().getPackageName());
    }

    public void releaseWakeLock(Context context, PowerManager.WakeLock wl)
    {
        if(context.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
            return;

        // Any exception from release is swallowed.
        if(wl != null)
            try { wl.release(); }
            catch(Exception ignored) { }
    }
}
