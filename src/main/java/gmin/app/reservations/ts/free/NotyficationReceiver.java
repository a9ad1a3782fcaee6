/*
 * Stops ConnMonitorSrvc when it receives the "ConnMonitorSrvc:stop" action and ignores every other
 * broadcast.
 */
package gmin.app.reservations.ts.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotyficationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is placed first so that a null action simply fails the test.
        if ("ConnMonitorSrvc:stop".equals(intent.getAction())) {
            Intent stopIntent = new Intent(context, ConnMonitorSrvc.class);
            // The stop intent targets the service class and carries the same action string.
            stopIntent.setAction(intent.getAction());
            stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.stopService(stopIntent);
        }
    }
}
