/*
 * Decides, from the package's first install time and the current clock, whether the app counts as
 * recently installed.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class InstallChecker
{
    public static boolean isRecentlyInstalled(Context context)
    {
        boolean recentlyInstalled = true;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // The result starts true and becomes false when the first install lies less than seven
            // days (604,800,000 ms) before now.
            if (System.currentTimeMillis() - packageInfo.firstInstallTime < 1000L * 60 * 60 * 24 * 7)
                recentlyInstalled = false;

            // Once the clock passes a fixed epoch-millisecond cutoff, the result is false whatever
            // the install time.
            if (System.currentTimeMillis() > 1569824180014L)
                return false;
        }
        catch(PackageManager.NameNotFoundException ignored) {}

        // If the package lookup fails, the initial true is returned.
        return recentlyInstalled;
    }
}
