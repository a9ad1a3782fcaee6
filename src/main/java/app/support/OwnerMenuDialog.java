/*
 * Shows a cancelable action dialog for one contact record, with entries for edit, change, email,
 * SMS, call, WhatsApp and delete. A click on any entry sends its view id as arg1 to the caller's
 * callback and then closes the dialog. Entries are hidden by the record's contact-type bits, the
 * useGsm setting and whether WhatsApp is installed.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.dialog.TitleDialog;

import gmin.app.reservations.ts.free.R;

public class OwnerMenuDialog {

    public void showOwnerMenu(long recordId, Activity activity, DatabaseHelper dbHelper, final Handler.Callback callback) {
        final TitleDialog dialog = new TitleDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.car_owner_dlg);
        dialog.setTitle("?");
        ThemeUtils.applyDialogTitleStyle(dialog);
        dialog.setCancelable(true);

        // Every entry gets a listener, even one whose row is hidden below; hiding acts on the
        // enclosing _ll rows.
        int[] menuIds = {R.id.menu_edit, R.id.menu_change, R.id.menu_send_email, R.id.menu_send_sms, R.id.menu_call, R.id.menu_whatsapp, R.id.menu_delete};
        for (int id : menuIds) {
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vParent) {
                    notifyAndDismiss(vParent.getId(), dialog, callback);
                }
            });
        }

        int cont_type = UserDatabase.getContactTypes(recordId, activity, dbHelper);
        // Bit value 2 allows email and bit value 1 allows phone actions. For example, 3 shows
        // both, while 2 keeps email but hides SMS, call and WhatsApp.
        if ((cont_type & 2) == 0) {
            dialog.findViewById(R.id.menu_send_email_ll).setVisibility(View.GONE);
        }
        // Phone actions also need the useGsm config value to equal "Y" after trimming.
        if ((cont_type & 1) == 0 || !ConfigStore.getConfigValue(activity, activity.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y")) {
            dialog.findViewById(R.id.menu_send_sms_ll).setVisibility(View.GONE);
            dialog.findViewById(R.id.menu_call_ll).setVisibility(View.GONE);
            dialog.findViewById(R.id.menu_whatsapp_ll).setVisibility(View.GONE);
        }
        // WhatsApp needs the app installed, on top of the phone checks above.
        if (!WhatsAppDialogHelper.isWhatsAppInstalled(activity)) {
            dialog.findViewById(R.id.menu_whatsapp_ll).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vParent) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void notifyAndDismiss(int actionId, Dialog dialog, Handler.Callback callback) {
        // The message is queued on the current Looper before the dismiss, so the callback runs
        // after the dialog has closed.
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = actionId;
        handler.sendMessage(msg);
        dialog.dismiss();
    }
}
