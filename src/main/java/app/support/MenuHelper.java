/*
 * Shows a popup list from the common_list_dialog layout in which one group of buttons, chosen by
 * an integer mode, is visible, and reports the clicked button to the caller. Each button click
 * dismisses the popup and goes through notifyViewClick. That method sends a Message to a new
 * Handler wrapping the caller's callback, with the view id in arg1 and the button text, or an
 * empty string, in obj.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

public abstract class MenuHelper {
    /**
     * showListDialog compares the modes 1 to 8 one by one; any other value makes it return before
     * any listener is set.
     */
    public static int calTimeslotMode = 1;
    public static int rsvDurationMode = 2;
    public static int rsvDurationAutoMode = 3;
    public static int deleteAfterMode = 4;
    public static int rsvBtnTextMode = 5;
    public static int numOfWeeksMode = 6;
    public static int grpMsgMode = 7;
    public static int webCalLabelMode = 8;

  // Notify parent on click
    public static boolean notifyViewClick(View v, Handler.Callback callback) {
        // Handler(Callback) binds to the calling thread's Looper, so the message is queued and the
        // callback runs after the click handler returns.
        Handler handler = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = v.getId();
        // Non-Button views still get a String in obj, so the receiver can read obj as text in
        // every case.
        msg.obj = "";
        if (v instanceof Button) {
            msg.obj = ((Button) v).getText().toString();
        }
        handler.sendMessage(msg);

        return true;
    }

    public static void showListDialog(Activity activity, View parentView, String title, final int mode, final Handler.Callback callback) {
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.common_list_dialog);
        View dialogView = popupHelper.getContentView();
        PopupWindow popup = popupHelper.getPopupWindow();
        popupHelper.setMessage(title);

        ((LinearLayout) dialogView.findViewById(R.id.items_list_calTimeslot)).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.items_list_rsvDur)).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.items_list_deleteAfter)).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.items_list_rsvBtnText)).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.items_list_numOfWeeks)).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.items_list_webCalLabelType)).setVisibility(View.GONE);

        LinearLayout itemsContainer = null;
        if (mode == calTimeslotMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_calTimeslot));
        } else if (mode == rsvDurationMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_rsvDur));
        } else if (mode == rsvDurationAutoMode) {
            // The auto mode reuses the duration list but hides its auto-choice row.
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_rsvDur));
            dialogView.findViewById(R.id.btn_rsvDur_auto_ll).setVisibility(View.GONE);
        } else if (mode == deleteAfterMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_deleteAfter));
        } else if (mode == rsvBtnTextMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_rsvBtnText));
        } else if (mode == numOfWeeksMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_numOfWeeks));
        } else if (mode == grpMsgMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_grpmsg_mode));
        } else if (mode == webCalLabelMode) {
            itemsContainer = ((LinearLayout) dialogView.findViewById(R.id.items_list_webCalLabelType));
        } else {
            return;
        }

        // findViewById gives null when the layout lacks the container, and the method then returns
        // without wiring anything.
        if (itemsContainer != null) {
            itemsContainer.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        // Only the plain duration mode wires the auto row; its id arrives in arg1, and obj carries
        // text only if that view is a Button.
        if (mode == rsvDurationMode) {
            dialogView.findViewById(R.id.btn_rsvDur_auto_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    notifyViewClick(view, callback);
                }
            });
        }

        // Only direct Button children get listeners; buttons nested inside child layouts do not.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            if (itemsContainer.getChildAt(i) instanceof Button) {
                itemsContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        notifyViewClick(view, callback);
                    }
                });
            }
        }
        // Runs after every listener is attached.
        popupHelper.applyDimming(activity, parentView, ThemeUtils.getThemeIndex(activity));
    }
}
