/*
 * Shows a popup action menu for one list item and reports the chosen action to the caller through
 * a Handler.Callback. showItemMenu builds the popup, hides entries according to mode and
 * cufilesExist, and wires each remaining button to dispatchAction. dispatchAction closes the popup
 * and posts a Message carrying the clicked view id, the mode and the item id.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

public abstract class ItemActionMenu {
    public static void showItemMenu(final Activity activity, final long itemId, final int mode, final View viewThis, final String title, boolean cufilesExist, Handler.Callback callback) {
		final Context c = viewThis.getContext();
		final PopupHelper popupH = new PopupHelper();
		popupH.createPopup (activity, R.layout.edit_tline_del_dlg);
		final View contentView = popupH.getContentView();
		final PopupWindow popupWindow = popupH.getPopupWindow();
		popupH.setMessage (title);
		
		if (mode==4) { //view-only mode: hide the top separator
			contentView.findViewById(R.id.top_sep_ln).setVisibility(View.GONE);
		} //if
		
		// All buttons share one dispatch path, and the callback tells them apart by the view id in
		// arg1, so a new button only needs its id handled there.
		contentView.findViewById(R.id.timeline_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatchAction (view, popupWindow, callback, itemId, mode);
			} //onClick
		});		

		contentView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatchAction (view, popupWindow, callback, itemId, mode);
			} //onClick
		});

		contentView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatchAction (view, popupWindow, callback, itemId, mode);
			} //onClick
		});
		
		// For mode 4, edit and custom files are hidden even when cufilesExist is true; the
		// custom-files listener below is still attached in that case.
		if (mode==4) { //view-only mode: hide edit and custom-file entries
			contentView.findViewById(R.id.edit_btn).setVisibility(View.GONE);
			contentView.findViewById(R.id.cu_files_ll).setVisibility(View.GONE);
		} //if
		
		// When no custom files exist, the whole row is hidden and its button gets no listener.
		if (!cufilesExist) {
			contentView.findViewById(R.id.cu_files_ll).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.cu_files_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dispatchAction (view, popupWindow, callback, itemId, mode);
				} //onClick
			});
		} //if
		
		// Dimming is applied last, after every listener and visibility change is in place.
		popupH.applyDimming(activity, viewThis, ThemeUtils.getThemeIndex(activity));
		
    } //showItemMenu
	
    // Dismisses the popup and forwards the clicked button id, mode and item id to the callback.
    public static boolean dispatchAction(final View view, final PopupWindow popupWindow, final Handler.Callback callback, final long itemId, final int mode) {
        // Dismissing first closes the menu before the callback gets the message.
        popupWindow.dismiss();
        // The Handler binds to the calling thread's looper, which is the UI thread for click
        // events. The callback therefore runs later from the message queue, not inside this call.
        final Handler handler = new Handler(callback); 
        
     	Message msg = new Message();
     	msg.arg1 = view.getId();
     	msg.arg2 = mode; //action mode
     	// obj holds the item id boxed as a Long, so receivers cast it back.
     	msg.obj  = itemId;
     	// send message to handler
     	handler.sendMessage(msg);
        
        // The click listeners ignore this return value.
        return false;
    } //dispatchAction

} //ItemActionMenu
