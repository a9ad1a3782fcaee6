/*
 * Shows the stored groups as a vertical list of buttons that the user can reorder by long-press
 * dragging, and writes the new order back as list positions. loadGroups fills groupItems and the
 * itemIds order array; buildButtons creates one GroupButton per id, while updateButtons refreshes
 * buttons that already exist by their generated ids. During a drag, every button's
 * GroupDragListener writes into the shared sourceIndex and targetIndex fields. A drop posts
 * moveItem, which reorders itemIds and rebuilds the list, and the end of a drag calls saveOrder to
 * persist the current order.
 */
package app.ui.groupsort;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.ThemeUtils;
import app.support.GroupRepository;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupSortFragment extends Fragment {
    /**
     * Created lazily on the first loadGroups call and reused for every later query and update.
     */
    DatabaseHelper dbHelper = null;
    /**
     * Stays -1 until a default group is found; after that it is kept, so later loads skip the
     * default-group lookup.
     */
    private long recordId = -1;
    private int placeholderIndex = -1;
    private int placeholderCount = -1;
    /**
     * Shared by all drag listeners: the source fields are captured once per drag and the target
     * fields are overwritten on each ENTERED event.
     */
    CharSequence sourceText, targetText;
    int sourceIndex, targetIndex;
    /**
     * Maps each group id to its GroupItem; buttons look up name, constant id and availability here
     * by the id taken from itemIds.
     */
    HashMap groupItems = null;
    private View rootView;
    /**
     * Display and save order of the group ids; the button at position i always shows itemIds[i].
     */
    long[] itemIds;
    private int itemHeight = -1;

    /**
     * If there is no default group or no group entries, the hosting activity is finished and the
     * method returns before the map and array are replaced.
     */
    private void loadGroups () {
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(requireActivity());
        if (recordId == -1) {
            ContentValues cv = GroupRepository.loadDefaultGroup(requireActivity(), dbHelper);
            if (cv == null || cv.size() == 0) {
                requireActivity().finish();
                return;
            }
            recordId = cv.getAsLong(BaseColumns._ID);
        }
        ArrayList<HistoryRow> entries = GroupRepository.loadGroupEntries(requireActivity(), dbHelper);
        if (entries == null || entries.size() == 0) {
            requireActivity().finish();
            return;
        }
        // The map and the id array are replaced on every load, so an earlier drag order that was
        // never saved is discarded. itemIds keeps the order in which GroupRepository returned the
        // entries.
        groupItems = new HashMap();
        itemIds = new long[entries.size()];
        for (int i=0;i<entries.size();i++) {
            itemIds[i] = entries.get(i).getId();
            int cid = entries.get(i).getValues().getAsInteger(getString(R.string.tc_cugrp_const_id));
            int av = entries.get(i).getValues().getAsInteger(getString(R.string.tc_cugrp_available));
            int ord = entries.get(i).getValues().getAsInteger(getString(R.string.tc_grp_list_position));
            String name = entries.get(i).getValues().getAsString(getString(R.string.tc_cugrp_name));
            groupItems.put(entries.get(i).getId(), new GroupItem(name, cid, ord, av));
        }
    }

    /**
     * Each row's button gets its position as its index and the view id 1800 plus that position.
     * updateButtons and the drag listener depend on both, so the list must be rebuilt whenever
     * itemIds changes order.
     */
    private void buildButtons() {
        LinearLayout listLL= (LinearLayout) rootView.findViewById(R.id.items_list_ll);
        // Clears the previous rows, so calling this after a reorder does not append duplicates.
        listLL.removeAllViews();
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp2.leftMargin = llp2.rightMargin = (int) getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        llp2.topMargin = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
        llp2.bottomMargin = 0;
        WindowManager windowManager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes derive from the current screen width; for example, a width of 1080 px gives dw =
        // 162 and a button width of 540.
        final int dw= (int)(size.x * 0.15F);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(dw, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp3.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llp7 = new LinearLayout.LayoutParams(dw, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp7.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llp8 = new LinearLayout.LayoutParams((int)(size.x * 0.5F), LinearLayout.LayoutParams.WRAP_CONTENT);
        llp8.gravity = Gravity.CENTER;
        if ((itemIds != null) && (itemIds.length != 0)) {
            for (int i = 0; i < itemIds.length; i++) {
                long groupId = itemIds[i];
                int constId = ((GroupItem)groupItems.get(groupId)).getConstId();
                String name = ((GroupItem)groupItems.get(groupId)).getName();
                final Button bt= new GroupButton(requireActivity(), groupId, i);
                bt.setId(1800+i);
                ThemeUtils.setTextViewStyle(requireActivity(), bt, R.style.dataForm_labelStyle);
                bt.setSingleLine();
                bt.setEllipsize(TextUtils.TruncateAt.END);
                bt.setText(name);
                bt.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
                // An available value of 0 means the group is inactive, so it gets the gray
                // inactive selector instead of the group's own selector.
                if (((GroupItem)groupItems.get(groupId)).getAvailable() == 0) {
                    bt.setBackgroundResource(R.drawable.service_inactive_selector);
                    bt.setTextColor(ThemeUtils.getThemeColor(requireActivity(), R.attr.textGrayColor));
                } else {
                    bt.setTextColor(ThemeUtils.getThemeColor(requireActivity(), R.attr.textWhiteColor));
                    bt.setBackgroundResource(GroupRepository.getGroupSelectorRes(requireActivity(), constId));
                }
                bt.setAlpha(1.0f);
                // The tag becomes both the label and the text of the drag's ClipData. The reorder
                // itself uses the indices recorded by the drag listeners, not this text.
                bt.setTag("TDR_" + groupId);
                bt.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        ClipData.Item dragItem = new ClipData.Item((CharSequence) v.getTag());
                        ClipData dragData = new ClipData((CharSequence) v.getTag(), (String[])new String[]{"text/plain"}, dragItem);
                        View.DragShadowBuilder dragBuilder = new ItemShadowBuilder(v);
                        v.startDrag(dragData, dragBuilder, null, 0);
                        return false;
                    }
                });
                bt.setOnDragListener(new GroupDragListener());
                LinearLayout buttonLL= new LinearLayout(requireActivity());
                ImageView iv_act= new ImageView(requireActivity());
                iv_act.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
                ImageView iv_del= new ImageView(requireActivity());
                iv_del.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
                buttonLL.addView(bt, llp8);
                LinearLayout listLL2= (LinearLayout) rootView.findViewById(R.id.items_list_ll);
                listLL2.addView(buttonLL, llp2);
                bt.measure(0, 0);
                // Measured with unspecified specs and recomputed for each row, so the last row's
                // value is the one kept.
                itemHeight = bt.getMeasuredHeight() + llp2.topMargin * 2;
            }
        }
    }

    /**
     * Removes the id at sourceIdx and reinserts it at targetIdx, shifting the ids in between by
     * one place. With [A,B,C,D], moving 0 to 2 first shifts left to [B,C,D,D], then shifts right
     * from the end down to the target, giving [B,C,C,D], and the stored A lands at index 2:
     * [B,C,A,D]. Moving 3 to 0 skips the left shift and yields [D,A,B,C].
     */
    private void moveItem(int sourceIdx, int targetIdx) {
        long enreg = itemIds[sourceIdx];
        long _j;
        // A single id has nowhere to move; note that the array element is read before this check.
        if (itemIds.length < 2)
            return;
        if (sourceIdx < itemIds.length - 1) {
            _j = sourceIdx;
            do {
                long[] arrayOfLong = itemIds;
                arrayOfLong[(int)_j] = arrayOfLong[(int)_j + 1];
                _j++;
            } while ((_j < itemIds.length - 1));
        }
        // The right shift walks from the last slot down to targetIdx. The j - 1 guard stops a read
        // at index -1 when the target is 0.
        long j = (itemIds.length - 1);
        if (j >= 0)
            do {
                _j = j;
                if (j - 1 >= 0)
                    itemIds[(int)j] = itemIds[(int)_j - 1];
                j--;
            } while (j >= targetIdx);
        itemIds[targetIdx] = enreg;
        // Rebuilding renumbers every button's index and view id so they match the new array order.
        buildButtons();
    }

    /**
     * Refreshes only views found by id 1800 plus position. If the number of groups changed since
     * the last build, extra ids are skipped by the null check, and missing buttons are not
     * created.
     */
    private void updateButtons() {
        if ((itemIds != null) && (itemIds.length != 0)) {
            for (int i = 0; i < itemIds.length; i++) {
                long recId = itemIds[i];
                int constId = ((GroupItem)groupItems.get(recId)).getConstId();
                String name = ((GroupItem)groupItems.get(recId)).getName();
                boolean isServant = (constId == getResources().getInteger(R.integer.SERVANT1_CONST_ID) || constId == getResources().getInteger(R.integer.SERVANT2_CONST_ID) || constId == getResources().getInteger(R.integer.SERVANT3_CONST_ID));
                Button bt= (Button) rootView.findViewById(1800 + i);
                if (bt != null) {
                    bt.setText(name);
                    if (((GroupItem)groupItems.get(recId)).getAvailable() == 0) {
                        bt.setBackgroundResource(R.drawable.service_inactive_selector);
                        bt.setTextColor(ThemeUtils.getThemeColor(requireActivity(), R.attr.textGrayColor));
                    } else {
                        bt.setTextColor(ThemeUtils.getThemeColor(requireActivity(), R.attr.textWhiteColor));
                        bt.setBackgroundResource(GroupRepository.getGroupSelectorRes(requireActivity(), constId));
                    }
                    bt.setAlpha(1.0f);
                    bt.setTag("TDR_" + recId);
                    bt.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            ClipData.Item dragItem = new ClipData.Item((CharSequence) v.getTag());
                            ClipData dragData = new ClipData((CharSequence) v.getTag(), (String[])new String[]{"text/plain"}, dragItem);
                            View.DragShadowBuilder dragBuilder = new ItemShadowBuilder(v);
                            v.startDrag(dragData, dragBuilder, null, 0);
                            return false;
                        }
                    });
                    bt.setOnDragListener(new GroupDragListener());
                }
            }
        }
    }

    /**
     * Writes each id's array position as its list position, one update per group. A single
     * ContentValues is reused and cleared each pass, so only the position column is sent.
     */
    private void saveOrder() {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < itemIds.length; i++) {
            long recId = itemIds[i];
            cv.clear();
            cv.put(getString(R.string.tc_grp_list_position), i);
            GroupRepository.updateGroup(recId, cv, requireActivity(), dbHelper);
        }
    }

    // method - lifecycle events
    @Override
    public void onResume() {
        // Data is reloaded on each resume so edits made elsewhere show on the existing buttons
        // without rebuilding the layout.
        super.onResume();
        loadGroups();
        updateButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView= view;
        rootView.findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = "\n" + getString(R.string.text_hint_dragItem) + "\n";
                ThemeUtils.showUsageHint(requireActivity(), text, null, new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        return false;
                    }
                });
            }
        });
        // The root view must be stored first, because buildButtons finds the list container
        // through it.
        loadGroups();
        buildButtons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are reapplied and the list is rebuilt because the button widths were computed
        // from the old screen width.
        ThemeUtils.applyEdgeToEdgeInsets(requireActivity(), R.id.act_layout);
        loadGroups();
        buildButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grps_item_sort_fragment, container, false);
        return root;
    }

    // classes - grpItm
    class GroupItem {
        String name;
        int constId, position, available;
        public GroupItem(String groupName, int groupConstId, int groupPosition, int groupAvailability) {
            name= groupName;
            constId= groupConstId;
            position= groupPosition;
            available= groupAvailability;
        }
        public int getAvailable() {
            return this.available;
        }
        public int getConstId() {
            return this.constId;
        }
        public String getName() {
            return this.name;
        }
    }

    // classes - custom button - start
    private class GroupButton extends Button {
        private long groupId;
        private int index;

        public GroupButton(Context context, long groupId, int index) {
            super(context);
            this.groupId= groupId;
            this.index= index;
        }
        public int getIndex() {
            return this.index;
        }
    }
    // classes - custom button - end

    // classes - custom drag listeners - start
    protected class GroupDragListener implements View.OnDragListener {
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Accepting only plain-text clips matches the data built in the long-click
                    // handler; returning true is what lets this view get the later events.
                    if (event.getClipDescription().hasMimeType("text/plain")) {
                        view.setAlpha(0.7f);
                        view.invalidate();
                        targetText = null;
                        // Resetting to -1 marks that no source has been seen yet, so the first
                        // GroupButton entered after this becomes the source.
                        sourceIndex = -1;
                        return true;
                    }
                    return false;
                case DragEvent.ACTION_DRAG_EXITED:
                    view.setAlpha(0.7f);
                    view.invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    view.setAlpha(1.0f);
                    view.invalidate();
                    if (view instanceof GroupButton) {
                        if (sourceIndex == -1) {
                            sourceText = ((Button)view).getText();
                            sourceIndex = ((GroupButton)view).getIndex();
                        }
                        targetText = ((Button)view).getText();
                        targetIndex = ((GroupButton)view).getIndex();
                    }
                    return true;
                // The move is posted to run after this callback returns, because moveItem removes
                // and recreates all buttons, including the one being dispatched to.
                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    view.setAlpha(1.0f);
                    view.invalidate();
                    Handler handler2= new Handler();
                    handler2.post(new Runnable() {
                        public void run() {
                            moveItem(sourceIndex, targetIndex);
                        }
                    });
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    view.setAlpha(1.0f);
                    view.invalidate();
                    boolean _result= event.getResult();
                    // Persists whatever order itemIds holds when this listener gets the end event,
                    // whether or not the drop succeeded.
                    saveOrder();
                    return true;
                default:
                    return false;
            }
            return true;
        }
    }
    // classes - custom drag listeners - end

    // classes - custom shadows - start
    private static class ItemShadowBuilder extends View.DragShadowBuilder {

        /**
         * Static, so every new builder replaces the drawable used by all instances.
         */
        private static Drawable shadowDrawable;

        public ItemShadowBuilder(View v) {
            super(v);
            shadowDrawable= new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width, height;
            width= getView().getWidth() / 2;
            height= getView().getHeight() / 2;
            shadowDrawable.setBounds(0, 0, width, height);
            size.set(width, height);
            touch.set(width / 2, height / 2);
        }
    }
    // classes - custom shadows - end
}
