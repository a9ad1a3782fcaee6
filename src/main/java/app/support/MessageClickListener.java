/*
 * Opens a WhatsApp text message to a phone number when its dialog button is clicked. It passes the
 * work as a callback to WhatsAppDialogHelper.dispatchDialogAction, which runs it only when
 * LicenseChecker grants access.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import app.dialog.TitleDialog;
import gmin.app.reservations.ts.free.R;

class MessageClickListener implements View.OnClickListener {

    final TitleDialog dialog;
    final Intent intent;
    final Activity activity;
    final String phoneNumber;

    MessageClickListener(TitleDialog dialog, Intent intent, Activity activity, String phoneNumber) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        WhatsAppDialogHelper.dispatchDialogAction(v, dialog, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                intent.setPackage(activity.getString(R.string.whatsApp_pkg_name));

                // The text ends with the milliseconds since boot, so each message carries a
                // different code; for example, 123456 gives Unique Code - 123456.
                String url = activity.getString(R.string.whatsApp_txMsgURL_prefix) + phoneNumber + "&text=Unique Code - " +
                        SystemClock.elapsedRealtime();
                intent.setType("text/plain");
                intent.setData(Uri.parse(url));

                activity.startActivity(intent);
                return false;
            }
        });
    }
}
