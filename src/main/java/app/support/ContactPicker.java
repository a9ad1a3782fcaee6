/*
 * Fills a popup with one button per available group from GroupRepository, each styled by the
 * group's constant id. A tap dismisses the popup and posts the chosen group's row id to the
 * caller's callback as a Long in Message.obj. If no groups load, the method returns before adding
 * buttons or showing the popup.
 */
package app.support;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class ContactPicker {

    public static void showGroupSelect(Activity activity, View anchorView, DatabaseHelper dbHelper, Handler.Callback callback) {
        final PopupHelper popup = new PopupHelper();
        View dialogView;
        final PopupWindow popupWindow;

        popup.createPopup(activity, R.layout.cu_group_select_dialog);
        dialogView = popup.getContentView();
        popupWindow = popup.getPopupWindow();
        popup.setMessage(activity.getString(R.string.text_Group));

        ArrayList<HistoryRow> groups = GroupRepository.loadGroupEntries(activity, dbHelper);
        // A null or empty group list ends the method before applyDimming, so the caller's callback
        // is never invoked.
        if(groups == null || groups.size() == 0) {
            return;
        }
        LinearLayout itemsListLL = (LinearLayout)dialogView.findViewById(R.id.items_list_ll);
        itemsListLL.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Resources r = activity.getResources();
        int px = r.getDimensionPixelSize(R.dimen.dialog_layout_margin);
        // Margins scale one dimension resource: for 20 px, left and right become 12 and bottom
        // becomes 10 (10.4 truncated).
        params.leftMargin = (int)(px * .6f);
        params.rightMargin = params.leftMargin;
        params.topMargin = 0;
        params.bottomMargin = (int)(px * .52f);

        for(int ix = 0; ix < groups.size(); ix++) {
            // Groups whose available column is 0 get no button; every other value, not only 1, is
            // shown.
            if( groups.get(ix).getValues().getAsInteger( activity.getString(R.string.tc_cugrp_available) ) == 0 ) {
                continue;
            }

            // Copied into a final local so each button's listener keeps its own group's id rather
            // than the loop index.
            final long groupId = groups.get(ix).getId();
            int gconst = groups.get(ix).getValues().getAsInteger( activity.getString(R.string.tc_cugrp_const_id) );
            String groupName = groups.get(ix).getValues().getAsString( activity.getString(R.string.tc_cugrp_name) );
            Button b = new Button(activity);
            b.setBackgroundResource( GroupRepository.getGroupSelectorRes(activity, gconst) );
            ThemeUtils.setTextViewStyle(activity, b, R.style.dialog_menu_item_style);
            b.setSingleLine();
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            b.setText(groupName);
            b.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
            );

            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View btn) {
                    // Dismissing first closes the popup before the callback runs, and the Handler
                    // delivers the message later on the current looper.
                    popupWindow.dismiss();
                    sendGroupId(btn, callback, groupId);
                }//onClick
            });//setOnClickListener

            ((LinearLayout)dialogView.findViewById(R.id.items_list_ll)).addView(b, params);
        }//for

        popup.applyDimming(activity, anchorView, ThemeUtils.getThemeIndex(activity));
    }//showGroupSelect


    public static boolean sendGroupId(View btn, Handler.Callback icb, long id) {
        // Only the id reaches the callback, in Message.obj as a Long, with arg1 left at 0. Always
        // returns true.
        Handler hnd = new Handler(icb);
        Message m = new Message();

        m.obj = new Long(id);
        hnd.sendMessage(m);

        return true;
    }//sendGroupId
}//class ContactPicker
