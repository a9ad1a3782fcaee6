/*
 * Opens either this app's store listing or a publisher search, and shows the installed version
 * name in a label. openStore first builds a market: URI intent. If an activity from the
 * com.android.vending package can resolve it, that component is launched directly with task flags.
 * Otherwise the method falls back to a web URL built from a string-resource prefix plus the
 * package name.
 */
package app.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

public class StoreLinker
{
    // Opens the Play Store directly when installed, otherwise a store web page
    public void openStore(Activity activity,
                          String publisherName,
                          boolean useCompanyName)
    {
        if (activity == null)
            return;

        // A null or empty publisher becomes an empty query, so the pub: search still forms a URI.
        if (publisherName == null || publisherName.isEmpty())
            publisherName = "";

        Intent marketIntent;

        if (useCompanyName)
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + publisherName));
        else
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()));

        // Only a resolver from com.android.vending is used; any other app that handles market:
        // links is passed over.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(marketIntent, 0))
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                ActivityInfo actInfo = info.activityInfo;
                ComponentName compName = new ComponentName(actInfo.applicationInfo.packageName, actInfo.name);

                // NEW_TASK opens the store in its own task, and RESET_TASK_IF_NEEDED together with
                // CLEAR_TOP brings the listing to the front rather than an older screen left in
                // that task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                marketIntent.setComponent(compName);
                activity.startActivity(marketIntent);

                // Returning here skips the web fallback below.
                return;
            }

        // Fallback on browser if Google Play isn't available
        if (useCompanyName)
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(StringIds.storePubUrl) + activity.getPackageName()));
        else
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(StringIds.storeDetailsUrl) + activity.getPackageName()));

        // There is no resolver check here, so if nothing handles the web URL either, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(marketIntent);
    }

    public void showVersion(Context context, TextView versionLabel)
    {
        PackageManager man;
        PackageInfo info;

        // A null PackageManager or a failed lookup leaves the label unchanged.
        if((man = context.getPackageManager()) != null)
        {
            try
            {
                info = man.getPackageInfo(context.getPackageName(), 0);
                versionLabel.setText(info.versionName);
            }
            catch(PackageManager.NameNotFoundException ignored) {}
        }
    }
}
