/*
 * Reports connectivity as an int: 1 when there is an active network that is both available and
 * connected, and 0 otherwise.
 */
package app.dialog;

import android.content.Context;
import android.net.ConnectivityManager;

public abstract class NetworkUtils
{
    public static int getNetworkState(Context context)
    {
        boolean connected;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The null check comes first, so the short-circuit || never calls isAvailable or
        // isConnected on a missing network.
        if(cm.getActiveNetworkInfo() == null ||
           !cm.getActiveNetworkInfo().isAvailable() ||
           !cm.getActiveNetworkInfo().isConnected())

            connected = false;
        else
            connected = true;

        return connected ? 1 : 0;
    }
}
