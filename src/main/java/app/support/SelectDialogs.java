/*
 * Builds a popup list of buttons, one per record returned by EmployeeDao.listEmployeeRecords and
 * optionally headed by an All entry, and returns the chosen id through a Handler.Callback.
 * showGroupSelectDialog creates the popup via PopupHelper, fills items_list_ll with item buttons
 * separated by thin colored buttons, and passes it to applyDimming as its last step. Each click
 * dismisses the popup and then calls postLongMessage, which carries the id as a Long in
 * Message.obj, with -1 meaning All.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class SelectDialogs {

    /**
     * The message goes onto the calling thread's Looper, so the callback runs after the click
     * handler returns. Receivers must read obj as a Long, since arg1 and arg2 stay zero.
     */
    public static boolean postLongMessage(View v, Handler.Callback callback, long id) {
        Handler calbackHandler = new Handler(callback);
        Message callbackMessage = new Message();
        callbackMessage.obj = new Long(id);
        calbackHandler.sendMessage(callbackMessage);
        return true;
    }

    public static void showGroupSelectDialog(final Activity activity, DatabaseHelper databaseHelper, View anchor, String title, boolean allOption, Handler.Callback callback) {
        // Create popup window
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.cu_group_select_dialog);
        View popupView = popupHelper.getContentView();
        // popupDialog and callback are captured by the click listeners below, so neither may be
        // reassigned in this method.
        PopupWindow popupDialog = popupHelper.getPopupWindow();
        popupHelper.setMessage(title);
        // Left, right and bottom padding come from dialog_btn_padding, with the bottom doubled;
        // the top comes from dialog_layout_padding.
        popupView.findViewById(R.id.btns_sc).setPadding(
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
            activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2
        );


        Resources res = activity.getResources();
        int mr, mt, ml, mb;
        // Shared by every item button: full width, content height and the same dialog_btn_margin
        // on all four sides.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mr = mt = ml = mb = res.getDimensionPixelSize(R.dimen.dialog_btn_margin); // in pixels
        btnLp.setMargins(ml, mt, mr, mb);
        // Separators are Buttons only thinFrame_border_width_1 tall; this set, used for the top
        // line alone, adds dialog_layout_margin above it and none below.
        LinearLayout.LayoutParams btnLWidthLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
        mr = mt = ml = mb = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
        mt = activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);
        mb = 0;
        btnLWidthLp.setMargins(ml, mt, mr, mb);
        LinearLayout.LayoutParams btnLWidthLpLast = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
        mr = mt = ml = mb = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
        mt = 0;
        mb = 0;
        btnLWidthLpLast.setMargins(ml, mt, mr, mb);
        // Used for every separator after an item, with side margins but no vertical gap, so each
        // line sits flush against the button above.
        LinearLayout.LayoutParams btnLWidthLpNotFirst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));
        mr = mt = ml = mb = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight);
        mt = 0;
        mb = 0;
        btnLWidthLpNotFirst.setMargins(ml, mt, mr, mb);
        int separatorLiminimSI = activity.getColor(R.color.menu_btns_separatorline_color);

        String descrCol = activity.getString(R.string.tc_emp_name);

        // Clear the menu options list
        LinearLayout lv = (LinearLayout)(popupView.findViewById(R.id.items_list_ll));
        // Clears children from the inflated layout so the list holds only the views added below.
        lv.removeAllViews();

        // Add separator
        Button btn = new Button(activity);
        // The top separator is added unconditionally, so an empty record list still shows one
        // line.
        btn.setBackgroundColor(separatorLiminimSI);
        ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(btn, btnLWidthLp);

        // Add option "All"
        if (allOption) {
            btn = new Button(activity);
            ThemeUtils.setButtonTextStyle(activity, btn, R.style.common_items_dlg_btn_5m_style);
            btn.setBackgroundResource(R.drawable.td_row_selector);
            btn.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
            btn.setSingleLine();
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            btn.setPadding(
                res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                res.getDimensionPixelSize(R.dimen.dialog_btn_padding),
                res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                res.getDimensionPixelSize(R.dimen.dialog_btn_padding)
            );
            btn.setText(res.getString(R.string.text_All));
            btn.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
            btn.setCompoundDrawablesWithIntrinsicBounds(
                ThemeUtils.getThemeResourceId(activity, R.attr.ic_listlen_all_drawable)
                , 0, 0, 0
            );
            // Reports -1, which callers must tell apart from real record ids.
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupDialog.dismiss();
                    postLongMessage(v, callback, -1);
                }
            });
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(btn, btnLp);

            // Add separator
            btn = new Button(activity);
            btn.setBackgroundColor(separatorLiminimSI);
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(btn, btnLWidthLpNotFirst);
        }
        long recordId;
        String recordDescr;
        ContentValues recordValues;
        // Records are reloaded on every call and each element is read as a HistoryRow, whose id
        // becomes the reported value and whose tc_emp_name entry becomes the label.
        ArrayList records = EmployeeDao.listEmployeeRecords(activity, databaseHelper);
        for (Object aRecord : records) {
            recordId = ((HistoryRow)aRecord).getId();
            recordValues = ((HistoryRow)aRecord).getValues();
            recordDescr = recordValues.getAsString(descrCol);
            // Add button
            final long idItem = recordId;
            btn = new Button(activity);
            ThemeUtils.setButtonTextStyle(activity, btn, R.style.common_items_dlg_btn_5m_style);
            btn.setBackgroundResource(R.drawable.td_row_selector);
            btn.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
            btn.setSingleLine();
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setMinHeight(res.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
            btn.setPadding(
                res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                res.getDimensionPixelSize(R.dimen.dialog_btn_padding),
                res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                res.getDimensionPixelSize(R.dimen.dialog_btn_padding)
            );
            btn.setText(recordDescr);
            btn.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
            // Theme indexes below 4 get ic_work_station; all others get the _thl variant of the
            // icon.
            if (ThemeUtils.getThemeIndex(activity) < 4)
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_work_station, 0, 0, 0);
            else // thl
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_work_station_thl, 0, 0, 0);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Dismissed before posting, and since the message is queued, the callback sees
                    // the popup already closed.
                    popupDialog.dismiss();
                    postLongMessage(v, callback, idItem);
                }
            });
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(btn, btnLp);

            // Add separator
            btn = new Button(activity);
            btn.setBackgroundColor(separatorLiminimSI);
            ((LinearLayout)popupView.findViewById(R.id.items_list_ll)).addView(btn, btnLWidthLpNotFirst);
        }

        // Prepare to show
        int themeIndex = ThemeUtils.getThemeIndex(activity);
        // Runs after all buttons are added, passing the anchor and the current theme index to
        // PopupHelper.
        popupHelper.applyDimming(activity, anchor, themeIndex);
    }
}
