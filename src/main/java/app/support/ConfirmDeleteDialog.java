/*
 * Shows a centred, cancelable confirmation dialog with the given message as its title and reports
 * which of its two buttons was pressed. Both buttons go through sendChoice, which posts a Message
 * to the caller's Handler.Callback and then closes the dialog, so the callback runs after the
 * click handler has returned.
 */
package app.support;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import app.dialog.TitleDialog;

import gmin.app.reservations.ts.free.R;

public abstract class ConfirmDeleteDialog {

	/**
	 * Puts the clicked view's id in arg1, so the callback tells confirm from cancel by comparing
	 * it with R.id.ok_btn or R.id.cancel_btn; returns true in every case.
	 */
	public static boolean sendChoice(View v, Dialog dialog, final Handler.Callback responseHandler) {
		Handler handler = new Handler(responseHandler);
		Message reply = new Message();
		reply.arg1 = v.getId();
		handler.sendMessage(reply);
		dialog.dismiss();
		return true;
	}
	
    public static void show( View activity, String confirmMsg, final Handler.Callback responseHandler ) {
        
    	final Dialog dialog = new TitleDialog(activity.getContext(), R.style.custom_dialog_style);
		dialog.setContentView(R.layout.confirm_del_rsv_item_dlg);
		dialog.setTitle(confirmMsg);
		ThemeUtils.applyDialogTitleStyle(dialog);
		// Closing the dialog with the back key sends no message, so the callback hears nothing in
		// that case.
		dialog.setCancelable(true);
    	
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendChoice(v,dialog, responseHandler);
            }});
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	sendChoice(v,dialog, responseHandler);
	        }});

        dialog.show();        
   }
}
