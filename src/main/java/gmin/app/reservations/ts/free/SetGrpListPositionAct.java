/*
 * Lets the user reorder groups loaded from the database by dragging their buttons, then writes the
 * new order back. onCreate loads every group into groupInfoById and the groupIds array, and
 * onStart draws the list through rebuildItems. A long press starts a drag; GroupDragListener
 * records the source and target indices in shared fields and, on drop, calls moveItem, which
 * rearranges groupIds and redraws. Reset sets each group's index from GroupRepository.slotOrder.
 * OK stores each array index as that group's list position and finishes with RESULT_OK, while
 * Cancel finishes with RESULT_CANCELED.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.support.DatabaseHelper;
import app.support.FooterMenu;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SetGrpListPositionAct extends ComponentActivity {
    /**
     * Alias for this, so the anonymous listener classes can reach the activity.
     */
    ComponentActivity activity = this;
    DatabaseHelper dbHelper = null;
    /**
     * Id of the current group; -1 until it is read from the "id" intent extra or from the default
     * group in onCreate.
     */
    private long rowId = -1;
    /**
     * Set only by resetPositions, to the reset index of the rowId group, as is anchorPosition
     * below.
     */
    private int selectedPosition = -1;
    private int anchorPosition = -1;
    /**
     * Maps each loaded group id (a Long key) to its GroupInfo and holds the same ids as groupIds.
     */
    HashMap groupInfoById = null;
    /**
     * Overwritten on every loop pass in rebuildItems, so it ends up holding the last button's
     * height plus twice its top margin.
     */
    private int itemHeight = -1;
    private FooterMenu syncManager;
    /**
     * Display order of the groups: the id at index i is shown in row i and saved with list
     * position i.
     */
    long []groupIds;
    /**
     * Drag state shared between the drag callbacks and moveItem; dragIndex is -1 until the first
     * ENTERED event of a drag.
     */
    int dragIndex;
    CharSequence draggedText;
    int dropIndex;
    CharSequence dropTargetText;

    /**
     * Removes all rows and builds one button per entry of groupIds in array order, so it must run
     * again after every change to that array.
     */
    private void rebuildItems() {
        int wrapContentLP = LinearLayout.LayoutParams.WRAP_CONTENT;
        int matchParentLP = LinearLayout.LayoutParams.MATCH_PARENT;
        /** Set top object (list) */
        LinearLayout ll = (LinearLayout) activity.findViewById(R.id.items_list_ll);
        ll.removeAllViews();
        LinearLayout.LayoutParams parentLL_LP =
                new LinearLayout.LayoutParams(matchParentLP, wrapContentLP); // W,H
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        // Left and right margins both get dialog_btn_margin.
        parentLL_LP.rightMargin = (parentLL_LP.leftMargin = margin); // L, T, R, B
        margin = activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
        // The top margin gets formInputLabel_paddingV, and the bottom margin is that value minus
        // itself, which is zero.
        parentLL_LP.bottomMargin = (parentLL_LP.topMargin = margin) - margin; // L, T, R, B

        /** Get screen width */
        WindowManager wm = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Column width of 15% of the display width, for example 162 px on a 1080 px wide screen.
        int btnWidth = (int)(0.15f *outSize.x);
        LinearLayout.LayoutParams viewLP1 = new LinearLayout.LayoutParams(btnWidth, wrapContentLP);
        viewLP1.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams viewLP2 = new LinearLayout.LayoutParams(btnWidth, wrapContentLP);
        viewLP2.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams viewBtnLP =   // button width
                new LinearLayout.LayoutParams((int)(outSize.x *0.5f), wrapContentLP);
        viewBtnLP.gravity = Gravity.CENTER;
        Button infoBtn;
        long id; String group_name; int const_id;
        for (int i = 0; i < groupIds.length; i++) {
            id = groupIds[i];
            // The long id is autoboxed to a Long, which matches the map's keys.
            const_id = ((GroupInfo)groupInfoById.get(id)).getConstId();
            group_name = ((GroupInfo)groupInfoById.get(id)).getName();
            if (const_id == activity.getResources().getInteger(R.integer.SERVANT1_CONST_ID)) {
            }
            else if (const_id == activity.getResources().getInteger(R.integer.SERVANT2_CONST_ID)) {
            }
            else if (const_id == activity.getResources().getInteger(R.integer.SERVANT3_CONST_ID)) {
            }
            else {

            }
            // The loop index is stored in the button, and the drag listener later reports it as
            // the drag or drop index.
            infoBtn = new GroupButton(activity, id, i);
            ThemeUtils.setTextViewStyle(activity, infoBtn, R.style.dataForm_labelStyle);
            infoBtn.setSingleLine();
            infoBtn.setEllipsize(TextUtils.TruncateAt.END);
            /** Customize */
            infoBtn.setText(group_name);
            infoBtn.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight)
                    , activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
                    , activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight)
                    , activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
            /** Theme colors for active/inactive */
            if (((GroupInfo)groupInfoById.get((long)id)).getAvailable() == 0) {
                infoBtn.setBackgroundResource(R.drawable.service_inactive_selector);
                infoBtn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
            } else {
                infoBtn.setTextColor(Color.WHITE);
                infoBtn.setBackgroundResource(GroupRepository.getGroupSelectorRes(activity, const_id));
            }
            infoBtn.setAlpha(1.0f);
            /** Set drag & drop listeners */
            infoBtn.setTag("TDR_" + id); // group id identifies data
            /** Drag event listener */
            infoBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Create a new ClipData when we are about to drag
                    ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                    ClipData ud = new ClipData((CharSequence) v.getTag(),
                            new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item);
                    View.DragShadowBuilder dragShadowBuilder = new GroupDragShadow(v);
                    // No local state is passed with the drag; the positions come from the ENTERED
                    // events of the buttons.
                    v.startDrag(ud, dragShadowBuilder, null, 0);
                    return false;
                }
            });
            /** Drop event listener */
            infoBtn.setOnDragListener(new GroupDragListener());
            //
            LinearLayout viewBtnLL =  new LinearLayout(activity);
            int ppadd = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
            ImageView viewPadding =  new ImageView(activity);
            viewPadding.setPadding(ppadd, ppadd, ppadd, ppadd);
            ImageView ColSpacer =  new ImageView(activity);
            ColSpacer.setPadding(ppadd, ppadd, ppadd, ppadd);
            // Each button is wrapped in its own horizontal row before it is added to the list.
            viewBtnLL.addView(infoBtn, viewBtnLP);
            //
            ((LinearLayout) activity.findViewById(R.id.items_list_ll)).addView(viewBtnLL, parentLL_LP);

            /** Update to current height */
            infoBtn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeight = infoBtn.getMeasuredHeight() + parentLL_LP.topMargin *2;
        }
    }

    /**
     * Button that carries its index in groupIds; the index holds only until the next rebuild.
     */
    private class GroupButton extends Button {
        private long groupId;
        private int position;

        public GroupButton(Context context, long groupId, int position) {
            super(context);
            this.groupId = groupId;
            this.position = position;
        }
        public int getPosition() {
            return position;
        }
    }

    protected class GroupDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // STARTED reaches every button that has this listener; returning true for
                    // plain-text clips keeps that button receiving the rest of the drag's events.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Started
                        v.setAlpha(0.7f);
                        v.invalidate();
                        dropTargetText = null;
                        // Reset here so that the first ENTERED event of this drag marks the
                        // source.
                        dragIndex = -1;
                        return true;
                    }
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entered: the first entered view is the dragged one, the last one is the drop target
                    v.setAlpha(1.0f);
                    v.invalidate();
                    if (v instanceof GroupButton) {
                        // The drag begins over the pressed button, so the first entered view is
                        // taken as the source; every later entry only moves the drop target.
                        if (dragIndex == -1) {
                            draggedText = ((Button) v).getText();
                            dragIndex = ((GroupButton) v).getPosition();
                        }
                        dropTargetText = ((Button) v).getText();
                        dropIndex = ((GroupButton) v).getPosition();
                    }
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // Location, no visible change here
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    // Exited
                    v.setAlpha(0.7f);
                    v.invalidate();
                    return true;

                // The drop uses dragIndex and dropIndex from the ENTERED events, not the clip
                // item.
                case DragEvent.ACTION_DROP:
                    // Dropped
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    v.setAlpha(1.0f);
                    v.invalidate();
                    // Reorder in UI
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            moveItem(dragIndex, dropIndex);   // selected and anchor do not change
                        }
                    });
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Ended, successful or not
                    v.setAlpha(1.0f);
                    v.invalidate();
                    boolean dragResult = event.getResult();
                    return true;

                default:
                    return false;
            }
            // DROP and LOCATION end here and report the event as handled.
            return true;
        }
    }
    /**
     * Drag shadow drawn as a light gray rectangle half the size of the dragged view.
     */
    private static class GroupDragShadow extends View.DragShadowBuilder {
        private static Drawable shadowDrawable;
        public GroupDragShadow (View groupView){
            super(groupView);
            // The drawable is static, so each new shadow replaces the one that all instances
            // share.
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow (Canvas canvas){
            shadowDrawable.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint){
            int width, height;

            // For a 540x120 view the shadow is 270x60, with the touch point at (135, 30) in its
            // centre.
            width = getView().getWidth() / 2;
            height = getView().getHeight() / 2;

            shadowDrawable.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }
    }

    /**
     * Moves the id at dragIndex to dropIndex and shifts the ids in between. For [A,B,C,D] with
     * drag 0 and drop 2: the left shift gives [B,C,D,D], the right shift gives [B,C,C,D], and
     * placing A gives [B,C,A,D].
     */
    private void moveItem(int dragIndex, int dropIndex) {
        long cur_id, inc_id;
        cur_id = groupIds[dragIndex];
        // With fewer than two groups there is nothing to reorder.
        if (groupIds.length < 2)
            return;
        boolean lastDragged = dragIndex == groupIds.length - 1;
        // Shift
        if (!lastDragged)
            for (int i = dragIndex; i < groupIds.length - 1; i++) {
                inc_id = groupIds[i + 1];
                groupIds[i] = inc_id;
            }
        // Opens a slot at dropIndex by moving ids one place toward the end; at i = 0 there is no
        // left neighbour, so that pass is skipped.
        for (int i = groupIds.length - 1; i >= dropIndex; i--) {
            if (i - 1 < 0)
                continue;
            inc_id = groupIds[i - 1];
            groupIds[i] = inc_id;
        }
        // Dropping an item onto its own place restores the original order, for example drag 1 and
        // drop 1 on [A,B,C].
        groupIds[dropIndex] = cur_id;
        // Update list
        rebuildItems();
    }

    /**
     * Name, const id, stored list position and availability flag of one group, as read from its
     * database row.
     */
    class GroupInfo {
        String name;
        int constId;
        int listPosition;
        int available;

        public GroupInfo(String n, int c, int p, int a) {
            name = n;
            constId = c;
            listPosition = p;
            available = a;
        }
        public int getAvailable() {
            return available;
        }
        public int getConstId() {
            return constId;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Reset items to their default position.
     */
    private void resetPositions() {
        // Assumes slotOrder gives each group's const id a distinct index inside groupIds; the
        // order the map is iterated in does not matter, because each id is written to its own
        // slot.
        Iterator<Long> keys = groupInfoById.keySet().iterator();
        long id = -1;
        int position;
        while (keys.hasNext()) {
            id = keys.next();
            position = GroupRepository.slotOrder
                    [
                            ((GroupInfo)groupInfoById.get(id)).constId
                    ];
            groupIds[position] = id;
            /** Update current and anchor item */
            if (id == rowId)
                selectedPosition = position;
            if (id == rowId)
                anchorPosition = position;
        }
        /** Update ui */
        rebuildItems();
    }

    /** Save new positions in group table then finish */
    private void saveOrder() {
        // Update list position of each group
        String dbFieldName;
        int list_order;
        ContentValues newValues = new ContentValues();
        long id;
        for (int i = 0; i < groupIds.length; i++) {
            id = groupIds[i];
            newValues.clear();
            dbFieldName = activity.getString(R.string.tc_grp_list_position);
            // The saved list position is the zero-based index in the current order.
            list_order = i;
            newValues.put(dbFieldName, list_order);
            GroupRepository.updateGroup(
                    (long) id
                    , newValues, activity, dbHelper);
            }
        //
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        rebuildItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_grp_item_position_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        /** Get which item was selected or select default */
        if (getIntent() != null && getIntent().hasExtra("id"))
            rowId = getIntent().getLongExtra("id", -1);
        dbHelper = new DatabaseHelper(activity);
        // Without an id extra the default group is used; if there is none, the activity closes.
        if (rowId == -1) {
            ContentValues cv = GroupRepository.loadDefaultGroup(activity, dbHelper);
            if (cv == null) {
                this.finish();
                return;
            }
            if (cv.size() == 0) {
                this.finish();
                return;
            }
            rowId =
                    cv.getAsLong(BaseColumns._ID);
        }
        /** Load groups from database */
        ArrayList<HistoryRow> al = GroupRepository.loadGroupEntries(activity, dbHelper);
        if (al == null) {
            this.finish();
            return;
        }
        if (al.size() == 0) {
            this.finish();
        }

        /** Build group data by id */
        groupInfoById = new HashMap</*Group_id*/Long, GroupInfo>();
        // The array is sized once, and every later reorder permutes it in place.
        groupIds = new long[al.size()];
        for (int i = 0; i < al.size(); i++) {
            groupIds[i] = al.get(i).getId();
            int const_id = al.get(i).getValues()
                    .getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
            int available = al.get(i).getValues()
                    .getAsInteger(activity.getString(R.string.tc_cugrp_available));
            int list_position = al.get(i).getValues()
                    .getAsInteger(activity.getString(R.string.tc_grp_list_position));
            String name = al.get(i).getValues()
                    .getAsString(activity.getString(R.string.tc_cugrp_name));
            // The const id, availability and list position are unboxed to int, so each row must
            // contain those three columns.
            groupInfoById.put(al.get(i).getId(), new GroupInfo(
                    name, const_id, list_position, available));
        }

        // Cancel btn
        activity.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        // Reset order btn
        activity.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset positions
                resetPositions();
            }
        });
        // Ok btn
        activity.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save new order
                saveOrder();
            }
        });
        /** Footer menu buttons */
        syncManager = new FooterMenu();
        syncManager.setUpMenu(activity);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that onCreate opened; it may be null if the activity closed before the
        // helper was created.
        if (dbHelper!=null)
            dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        rebuildItems();
    }
}
