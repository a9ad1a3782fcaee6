/*
 * Shows a delete confirmation dialog and reports the result to a Handler callback.
 * showDeleteDialog builds the dialog and sends both buttons to confirmDelete. confirmDelete posts
 * a message carrying the clicked view's id and the checkbox state, then closes the dialog. The
 * callback tells OK from Cancel by the id in arg1.
 */
package app.support;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.PopupHelper;
import app.dialog.TitleDialog;

import gmin.app.reservations.ts.free.R;

/** Delete confirmation dialog helpers. */
public abstract class DeleteDialogHelper {

    /**
     * arg1 is the clicked button's view id and arg2 is 1 if the checkbox is ticked, else 0. The
     * checkbox is read even when its row is hidden. The Handler binds to the calling thread's
     * looper, so the callback runs later on that thread, after the dialog is dismissed. Always
     * returns true.
     */
    public static boolean confirmDelete(View view, Dialog dialog, Handler.Callback callback) {
        Handler h = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = view.getId();
        msg.arg2 = ((CheckBox) dialog.findViewById(R.id.del_pbook_also_cb)).isChecked() ? 1 : 0;
        h.sendMessage(msg);

        dialog.dismiss();
        return true;
    }

    /**
     * A null or empty msg leaves the layout's own text in the message view. alsoCheckbox decides
     * whether the extra checkbox row is shown.
     */
    public static void showDeleteDialog(View csv, String title, String msg ,final Handler.Callback callback, boolean alsoCheckbox) {
        final Dialog dialog = new TitleDialog(csv.getContext(), R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.confirm_delete_dialog);
        dialog.setTitle(title);
        ThemeUtils.applyDialogTitleStyle(dialog);
        dialog.setCancelable(true);

        Window w = dialog.getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();
        wlp.gravity = Gravity.CENTER;
        w.setAttributes(wlp);

        PopupHelper popupHelper = new PopupHelper();
        // The dimming depends on the current theme index.
        popupHelper.dimDialogWindow(dialog, ThemeUtils.getThemeIndex(csv.getContext()));

        TextView tv;
        if (msg != null && !msg.isEmpty()) {
            tv = (TextView) dialog.findViewById(R.id.red_msg_tv);
            tv.setText(msg);
        }

        View b1 = dialog.findViewById(R.id.ok_btn);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(view, dialog, callback);
            }

        });
        b1 = dialog.findViewById(R.id.cancel_btn);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(view, dialog, callback);
            }
        });

        if (alsoCheckbox) {
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the row's space from the layout, not just its content.
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.GONE);
        }

        dialog.show();
    }
}
