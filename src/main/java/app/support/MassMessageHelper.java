/*
 * Shows a popup with four target buttons and reports the chosen one to a caller-supplied
 * Handler.Callback. Tapping any button dismisses the popup, then posts a Message holding the
 * button's id in arg1 and its text in obj.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

public abstract class MassMessageHelper {

	/**
	 * v must be a Button or the cast throws. The Handler binds to the calling thread's Looper, so
	 * the callback runs later on that thread, not inside this call.
	 */
	public static boolean dispatchButtonMessage(View v, Handler.Callback femaleCallback) {
		// posts the clicked button's id and text to the callback
		Handler femaleHandler = new Handler(femaleCallback); 
		Message femaleMessage = new Message();
		femaleMessage.arg1 = v.getId();
		femaleMessage.obj = ((Button)v).getText().toString();
		femaleHandler.sendMessage(femaleMessage);
		return true;
	}

	public static void showMassMessageDialog(final Activity activity, View parent, String text, Handler.Callback femaleCallback) {

		// add the popup dialog
		final PopupHelper ph = new PopupHelper();
		ph.createPopup(activity, R.layout.mass_msg_target_dlg_hr3css);
		final View layout = ph.getContentView();
		final PopupWindow popupWindow = ph.getPopupWindow();//the popup window
		ph.setMessage(text);

		int[] idArray = new int[]{
				R.id.btn_grpmsg_mode_cugrp
				, R.id.btn_grpmsg_mode_rsvgrp
				, R.id.btn_grpmsg_mode_rsvdate
				, R.id.btn_grpmsg_mode_employee
				};
		for (int id : idArray) { 
			layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					popupWindow.dismiss();
					dispatchButtonMessage(v, femaleCallback);
				}
			});
		}
		ph.applyDimming(activity, parent, ThemeUtils.getThemeIndex(activity));
	}
}
