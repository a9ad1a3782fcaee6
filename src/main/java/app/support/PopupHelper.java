/*
 * Shows a popup built by app.dialog.PopupHelper from a content layout, makes each given button
 * dismiss it, and reports the tapped button's view id to a Handler.Callback through a posted
 * Message.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;


abstract public class PopupHelper {

	/**
	 * The message is posted rather than handled directly, so the callback runs on a later pass of
	 * the current thread's Looper with the view id in arg1. The return value is always true.
	 */
	static public boolean sendViewClick(View view, Handler.Callback callback){
		Handler handler = new Handler(callback);
		Message message = new Message();
		message.arg1 = view.getId();
		handler.sendMessage(message);
		return true;
	}
	
	static public void showPopup(final Activity ctx, final Handler.Callback callback, int contentId, 
		int[] buttonIds, String message, View parent){
        final app.dialog.PopupHelper popupHelper = new app.dialog.PopupHelper();
    	popupHelper.createPopup(ctx, contentId);
    	final View contentView = popupHelper.getContentView();
    	final PopupWindow popupWindow = popupHelper.getPopupWindow();
    	popupHelper.setMessage(message);
    	// each button closes the popup and reports its id to the callback
    	for (int buttonId: buttonIds){
    		contentView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v){
            		popupWindow.dismiss();
            		sendViewClick(v, callback);
            	}
            });	
    	}
        popupHelper.applyDimming(ctx, parent, ThemeUtils.getThemeIndex(ctx));
	}
	
	
    
}
