/*
 * Shows a titled dialog with editable message text. When the send button is tapped, it hands the
 * edited text to a Handler.Callback through a posted Message and then closes the dialog. The
 * cancel button only closes it.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.TitleDialog;

import gmin.app.reservations.ts.free.R;

abstract public class SmsDialogHelper {

	
    public static boolean sendDialogText(View view, Dialog dialog, Handler.Callback callback){
    	String dialogText = ((EditText)dialog.findViewById(R.id.msg_text_et)).getText().toString();
    	if (dialogText == null)
    		dialogText = "";
		Handler handler = new Handler(callback);
		Message message = new Message();
		// arg1 carries the tapped button's id and obj the message text. Both are delivered on a
		// later pass of the current thread's Looper, after the dismiss below has already run.
		message.arg1 = view.getId();
		message.obj = dialogText;
		handler.sendMessage(message);
		dialog.dismiss();
		return true;
    }
	
	static public void showSmsDialog(final Activity ctx, String dialogTitle, 
		String message, final Handler.Callback callback){
		
    	final TitleDialog dialog = new TitleDialog(ctx, R.style.notitle_dialog_style);
		dialog.setContentView(R.layout.sms_2_grp_dlg);
		ThemeUtils.applyDialogTitleStyle(dialog);
    	// Being cancelable, the back key closes the dialog without any callback.
    	dialog.setCancelable(true);
    	((TextView)dialog.findViewById(R.id.title_tv)).setText( dialogTitle );
    	final EditText editText = ((EditText)dialog.findViewById(R.id.msg_text_et));
    	editText.setText(message);

    	dialog.findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	sendDialogText(v, dialog, callback);            	
            }
        }); 
    	dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        }); 
    	
    	dialog.show();
	    
	    
	}
	
}
