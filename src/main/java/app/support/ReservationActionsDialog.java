/*
 * Builds an actions popup for one contact. Panels are hidden or wired according to the gsm config
 * value, the device's call and SMS ability, the contact's phone and e-mail bits, whether WhatsApp
 * is installed and whether files exist for the contact. Every wired button dismisses the popup and
 * posts its own view id in arg1 and the contact id in obj to the caller's callback. The search
 * button instead opens SearchRsv_v2 with the id under "cid".
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.Codes;
import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.srch2.SearchRsv_v2;

public abstract class ReservationActionsDialog {
    /**
     * The callback tells actions apart by the button's view id, not the panel id, and the Handler
     * queues the message on the current thread's looper. Always returns true.
     */
    public static boolean sendIdMessage(View btn, Handler.Callback icb, long id)
    {
        Handler hnd = new Handler(icb);
        Message m = new Message();

        m.arg1 = btn.getId();
        m.obj = new Long(id);

        hnd.sendMessage(m);
        return true;
    }//sendIdMessage

    private static void wireActionButtons(View dialogView, final PopupWindow popupWindow, final Handler.Callback callback, int llLayoutId, final long contactId) {

        // Panels that are not a LinearLayout are ignored, and only direct Button children get a
        // listener, so nested buttons stay unwired.
        if( dialogView.findViewById(llLayoutId) instanceof LinearLayout ) {
            for(int ix = 0;
                ix < ((LinearLayout)dialogView.findViewById(llLayoutId)).getChildCount();
                ix++
            ) {
                if(((LinearLayout)dialogView.findViewById(llLayoutId)).getChildAt(ix) instanceof Button) {
                    ((Button)((LinearLayout)dialogView.findViewById(llLayoutId)).getChildAt(ix)).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(final View btn) {
                                    popupWindow.dismiss();
                                    sendIdMessage(btn, callback, contactId);
                                }//onClick
                            }
                    );
                }
            }//for
        }
    }

    public static void showReservationActions(
            final Activity activity, final DatabaseHelper dbHelper,
            String sTitle, String sButtonLabel, long contactId, boolean usePhone,
  		    final Handler.Callback callback, TextView anchorView)
    {
        final PopupHelper popup = new PopupHelper();
        View dialogView;
        final PopupWindow popupWindow;


        popup.createPopup(activity, R.layout.cu_list_item_dialog);
        dialogView = popup.getContentView();
        popupWindow = popup.getPopupWindow();
        // The popup heading is the anchor view's current text.
        popup.setMessage(anchorView.getText().toString());
        dialogView.findViewById(R.id.delete_btn_ll).setVisibility(View.VISIBLE);

        String sUseSms = ConfigStore.getConfigValue(activity, activity.getString(R.string.app_cfg_param_useGsm)).trim();
        // Only an exact "Y" after trimming enables calls and SMS. Otherwise both panels are hidden
        // here, and the loop below never makes them visible again, even when it wires them.
        boolean bUseSms = (sUseSms.equals("Y")) ? true : false;
        if(!bUseSms || !PhoneActions.isVoiceCapable(activity))
            dialogView.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        if(!bUseSms || !PhoneActions.isSmsCapable(activity))
            dialogView.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);

        // bit flags of the contact: 1 = phone number present, 2 = e-mail address present
        int contactTypes;
        contactTypes = UserDatabase.getContactTypes(contactId, activity, dbHelper);

        dialogView.findViewById(R.id.gpsloc_btn_ll).setVisibility(View.GONE);

        int[] btns = new int[]{ R.id.timeline_btn_ll, R.id.edit_btn_ll, R.id.email_btn_ll, R.id.sms_btn_ll,
                R.id.call_btn_ll, R.id.whatsapp_ll,
                R.id.cu_files_ll, R.id.delete_btn_ll };

        // Email needs bit 2, SMS and call need usePhone plus bit 1, and WhatsApp needs bit 1 and
        // the app installed. Every other panel is wired unconditionally, and hiding is done per
        // panel rather than per button.
        for(int ix = 0; ix < btns.length; ix++) {
            int panelId = btns[ix];
            if(panelId == R.id.email_btn_ll) {
                if((contactTypes & 2) != 0)
                    wireActionButtons(dialogView, popupWindow, callback, panelId, contactId);
                else
                    dialogView.findViewById(panelId).setVisibility(View.GONE);
            } else if(panelId == R.id.sms_btn_ll || panelId == R.id.call_btn_ll) {
                if(usePhone && (contactTypes & 1) != 0)
                    wireActionButtons(dialogView, popupWindow, callback, panelId, contactId);
                else
                    dialogView.findViewById(panelId).setVisibility(View.GONE);
            } else {
                if(panelId == R.id.whatsapp_ll) {
                    if( WhatsAppDialogHelper.isWhatsAppInstalled(activity)
                            && ((contactTypes & 1) != 0
                    )) {
                        dialogView.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
                        wireActionButtons(dialogView, popupWindow, callback, panelId, contactId);
                    } else {
                        dialogView.findViewById(panelId).setVisibility(View.GONE);
                    }
                } else {
                    wireActionButtons(dialogView, popupWindow, callback, panelId, contactId);
                }
            }
        }//for

        // The files panel is wired in the loop first and hidden here afterwards when the contact
        // has no files under Codes.CODE_101, so only its visibility changes.
        if( !CuFileStore.existsForParent(Codes.CODE_101, contactId, activity, dbHelper) ) {
            dialogView.findViewById(R.id.cu_files_ll).setVisibility(View.GONE);
        }

        // The timeline panel is wired in the loop yet always hidden. The search panel, which is
        // not in btns, is always shown.
        dialogView.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
        dialogView.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);

        dialogView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View btn) {
                popupWindow.dismiss();

                Intent intnt = new Intent(activity, SearchRsv_v2.class);
                // The search screen receives the contact id as a long extra; no message goes to
                // the callback for this button.
                intnt.putExtra("cid", contactId);
                activity.startActivity( intnt );
            }//onClick
        });//setOnClickListener

        popup.applyDimming(activity, anchorView, ThemeUtils.getThemeIndex(activity));
    }//showReservationActions
}//class ReservationActionsDialog
