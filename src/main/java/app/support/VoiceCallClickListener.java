/*
 * Starts a WhatsApp voice call to one contacts data row when its dialog button is clicked. It goes
 * through WhatsAppDialogHelper.dispatchDialogAction, which runs the callback only when access is
 * granted and dismisses the dialog.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.dialog.TitleDialog;
import gmin.app.reservations.ts.free.R;

class VoiceCallClickListener implements View.OnClickListener {

    final TitleDialog dialog;
    final Intent intent;
    final Activity activity;
    /**
     * Contacts data row id found by getVoiceContactId; showWhatsAppDialog creates this listener
     * only when that id is non-zero.
     */
    final int contactId;

    VoiceCallClickListener(TitleDialog dialog, Intent intent, Activity activity, int contactId) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View v) {
        WhatsAppDialogHelper.dispatchDialogAction(v, dialog, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The data URI is the contact query prefix plus the row id, and the type joins the
                // WhatsApp mimetype prefix and voice suffix, the same type getVoiceContactId
                // searched for.
                intent.setDataAndType(
                        Uri.parse(activity.getString(R.string.phoneContactQuery_prefix) + contactId),
                        activity.getString(R.string.whatsApp_mimetype_prefix)
                                + activity.getString(R.string.whatsApp_mimetype_suffix_voice));

                intent.setPackage(activity.getString(R.string.whatsApp_pkg_name));
                activity.startActivityForResult(intent,
                        21223);
                return false;
            }
        });
    }
}
