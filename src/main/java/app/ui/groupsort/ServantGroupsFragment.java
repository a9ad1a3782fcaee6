/*
 * Shows each stored group as a row made of an availability checkbox in one column and a named,
 * coloured button in a second column, and writes checkbox changes back through GroupRepository.
 * buildRows clears both columns and creates the views from GroupRepository.loadFullGroupEntries,
 * tagging each view with its list index. refreshRows later reloads the same list and updates those
 * views in place by tag, and falls back to buildRows when the row count or a tag no longer
 * matches. onViewCreated builds the rows and stores rootView, and onResume refreshes them once
 * rootView is set. Tapping a button opens UpdateServantActivity for that group.
 */
package app.ui.groupsort;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.support.ContactPicker;
import app.support.DatabaseHelper;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.UpdateServantActivity;

import java.util.ArrayList;

public class ServantGroupsFragment extends Fragment {

    /**
     * Set in onViewCreated and null until then, which onResume relies on to skip refreshing before
     * any rows exist.
     */
    private View rootView;
    /**
     * Created by whichever of onViewCreated, refreshRows or buildRows runs first, and shared by
     * the checkbox listeners for their database writes.
     */
    DatabaseHelper dbHelper;

    /**
     * A checkbox that carries the id of the group it toggles, so its listener can update the right
     * record without looking the row up again.
     */
    class ServantCheckBox extends CheckBox{
        private long servantId;

        public ServantCheckBox(Context context, long _servantId) {
            super(context);
            servantId = _servantId;
        }

        public long getServantId() {
            return servantId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.grps_item_grp_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        dbHelper = new DatabaseHelper(requireActivity());

        rootView = view;
        rootView.findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback returns false and takes no other action, so this button only shows
                // the group selection.
                ContactPicker.showGroupSelect(requireActivity(),view,dbHelper, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        return false;
                    }
                });
            }
        });

        // The rows are built here once per view; onResume, which runs after this, then calls
        // refreshRows over the rows just created.
        buildRows(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return from UpdateServantActivity, this picks up renamed or recoloured groups without
        // recreating the views.
        if (rootView != null)
            refreshRows(rootView);
    }

    // Updates the rows created by buildRows, looked up by their tags
    private void refreshRows(final View view){

        if (dbHelper == null)
            dbHelper = new DatabaseHelper(requireActivity());

        // A null result leaves the rows exactly as they are.
        final ArrayList<HistoryRow> groupEntries = GroupRepository.loadFullGroupEntries(requireActivity(), dbHelper);
        if (groupEntries != null) {

            // Rebuild instead when the number of groups no longer matches the rows shown.
            int rowCount = 0;
            // For example, if five rows are displayed and one group has been deleted, four
            // non-empty entries are counted; since 4 differs from 5, the whole view is rebuilt.
            for (HistoryRow r : groupEntries)
                if (r != null && r.getValues().size() != 0)
                    rowCount++;
            if (rowCount != ((LinearLayout)view.findViewById(R.id.text_rows_ll)).getChildCount()) {
                buildRows(view);
                return;
            }

            final LinearLayout.LayoutParams cbLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cbLayout.gravity = Gravity.CENTER_VERTICAL; // Vertically center the TextView in the row
            cbLayout.setMargins((int)(0.73f*getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)), 0,0,0);

            int cb_custom = ThemeUtils.getThemeResourceId(requireContext(), R.attr.cb_custom);

            for (int i = 0; i < groupEntries.size(); i++) {
                final HistoryRow rowEntry = groupEntries.get(i);
                if (rowEntry == null || rowEntry.getValues().size() == 0)
                    continue;

                // The constant id chooses the background drawable through getGroupSelectorRes, so
                // changing a group's colour changes the button's selector here.
                int id_cugrp_const_nr = rowEntry.getValues().getAsInteger( getString(R.string.tc_cugrp_const_id ) );
                String name = rowEntry.getValues().getAsString( getString(R.string.tc_cugrp_name) );

                // Tags use the index in groupEntries rather than the visible row number. With
                // entries [A, empty, B], the buttons are tagged btn_0 and btn_2, so the lookup
                // matches only while the list order is the same as when the rows were built. A
                // missing tag forces a rebuild.
                final Button text = ( (Button)( (LinearLayout)view.findViewById(R.id.text_rows_ll) ).findViewWithTag("btn_" + i ) );
                if (text == null) {
                    buildRows(view);
                    return;
                }
                text.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.textWhiteColor ) );
                text.setText(name);
                text.setBackgroundResource(GroupRepository.getGroupSelectorRes(requireContext(), id_cugrp_const_nr));

                // An unavailable group (value 0) is dimmed to 70% opacity; any other value shows
                // the button fully opaque.
                if ( rowEntry.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0 )
                    text.setAlpha(0.7F);
                else
                    text.setAlpha(1.0F);

                // Replaces the listener set at build time so that it captures the freshly loaded
                // rowEntry and its id.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent( requireContext(), UpdateServantActivity.class);
                        intent.putExtra("servant_id", rowEntry.getId());
                        startActivityForResult(intent, getResources().getInteger( R.integer.EDIT_SERVANT_ACTIVITY_ID ));
                    }
                });

                ServantCheckBox cb = (ServantCheckBox)( (LinearLayout)view.findViewById(R.id.cb_rows_ll) ).findViewWithTag("cb_"+i  );
                // The listener is detached first so that setChecked below does not fire the old
                // listener and write the same availability back to the database.
                cb.setOnCheckedChangeListener(null);

                cb.setChecked( rowEntry.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 1 );
                // Each toggle writes 1 or 0 to the available column of this group and sets the
                // button's opacity to match, so the view and the stored value stay in step.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ContentValues values = new ContentValues();
                        if (isChecked){
                            values.put(getString(R.string.tc_cugrp_available), 1);
                            text.setAlpha(1.0F);
                        }else{
                            values.put(getString(R.string.tc_cugrp_available), 0);
                            text.setAlpha(0.7F);
                        }
                        GroupRepository.updateGroup(cb.getServantId(), values, requireActivity(), dbHelper);
                    }
                });

            }

        }
    }

    /**
     * Clears both column layouts and then adds one checkbox row and one button row for each
     * non-empty entry, in the same order, so that the two columns line up row for row.
     */
    private void buildRows(final View view){

        if (dbHelper == null)
            dbHelper = new DatabaseHelper(requireActivity());

        // Checkbox rows and button rows share the height 0.96 × edit_text_height and the same top
        // margin, so each checkbox sits level with its button.
        LinearLayout.LayoutParams cbRowLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(0.96F*getResources().getDimensionPixelSize(R.dimen.edit_text_height)) );
        cbRowLayout.setMargins(0, getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0);
        cbRowLayout.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams dummyLayout = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyLayout.setMargins(0,0,0,0);
        dummyLayout.gravity = Gravity.CENTER_VERTICAL; // Vertically center the TextView in the row

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayout.setMargins(0,0,0,0);
        textLayout.gravity = Gravity.CENTER_VERTICAL; // Vertically center the TextView in the row

        LinearLayout.MarginLayoutParams textLayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(0.96F*getResources().getDimensionPixelSize(R.dimen.edit_text_height)) );
        textLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0, 0);

        LinearLayout cb_rows = view.findViewById(R.id.cb_rows_ll);
        // Both columns are emptied before loading, so if the load returns null the screen shows no
        // rows.
        cb_rows.removeAllViews();

        final LinearLayout text_rows = view.findViewById(R.id.text_rows_ll);
        text_rows.removeAllViews();

        final ArrayList<HistoryRow> groupEntries = GroupRepository.loadFullGroupEntries(requireActivity(), dbHelper);
        if (groupEntries != null) {

            final LinearLayout.LayoutParams cbLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cbLayout.gravity = Gravity.CENTER_VERTICAL; // Vertically center the TextView in the row
            cbLayout.setMargins( (int)( 0.73f * getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)), 0, 0, 0);


            int cb_custom = ThemeUtils.getThemeResourceId(requireContext(), R.attr.cb_custom);


            for( int i = 0; i < groupEntries.size(); i ++){

                final HistoryRow rowEntry = groupEntries.get(i);
                // Null or empty entries are skipped but still use up an index, which is why the
                // tags can have gaps.
                if ( rowEntry == null || rowEntry.getValues().size() == 0 )
                    continue;

                int id_cugrp_const_nr = rowEntry.getValues().getAsInteger( getString(R.string.tc_cugrp_const_id ) );
                String name = rowEntry.getValues().getAsString( getString(R.string.tc_cugrp_name) );

                final Button text = new Button( requireContext() );
                // This tag and the cb_ tag below are the keys that refreshRows uses to find these
                // views again.
                text.setTag("btn_"+i);
                ThemeUtils.setTextViewStyle(requireContext(), text, R.style.dataForm_labelStyle);
                text.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.textWhiteColor ) );

                text.setText(name);
                text.setMaxLines(1);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundResource(GroupRepository.getGroupSelectorRes(requireContext(), id_cugrp_const_nr));

                // Places an edit icon on the right edge of the button, spaced from the text by the
                // dialog button padding.
                text.setCompoundDrawablesWithIntrinsicBounds( 0,0, R.drawable.ic_edit_color_ftbtn,0);
                text.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
                text.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
                );

                if ( rowEntry.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 0 )
                    text.setAlpha(0.7F);
                else
                    text.setAlpha(1.0F);

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor for this group. The rows are brought up to date by
                        // onResume when the fragment comes back to the front.
                        Intent intent = new Intent( requireContext(), UpdateServantActivity.class);
                        intent.putExtra("servant_id", rowEntry.getId());
                        startActivityForResult(intent, getResources().getInteger( R.integer.EDIT_SERVANT_ACTIVITY_ID ));
                    }
                });

                // Receives the group id at construction; the change listener later passes it to
                // updateGroup.
                final ServantCheckBox cb = new ServantCheckBox(requireActivity(), rowEntry.getId() );
                cb.setTag("cb_"+i);
                cb.setButtonDrawable(cb_custom);
                // The box is checked before the listener is attached, so building the rows never
                // writes to the database.
                cb.setChecked( rowEntry.getValues().getAsInteger(getString(R.string.tc_cugrp_available)) == 1 );
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ContentValues values = new ContentValues();
                        if (!isChecked){
                            values.put(getString(R.string.tc_cugrp_available), 0);
                            text.setAlpha(0.7F);
                        }else{
                            values.put(getString(R.string.tc_cugrp_available), 1);
                            text.setAlpha(1.0F);
                        }

                        GroupRepository.updateGroup(cb.getServantId(), values, requireActivity(), dbHelper);
                    }
                });

                // A checkbox one pixel wide, with a zero-alpha background colour, is placed before
                // the button inside each text row.
                CheckBox dummyCb = new CheckBox(requireActivity());
                dummyCb.setWidth(1);
                dummyCb.setBackgroundColor(0x00112233);

                // Each checkbox is wrapped in its own horizontal row so that cbRowLayout can give
                // it the shared row height and margins.
                LinearLayout cbRow = new LinearLayout(requireActivity());
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cbRow.setLayoutParams(ll);
                cbRow.setOrientation(LinearLayout.HORIZONTAL);
                cbRow.addView(cb, cbLayout);
                ((LinearLayout)view.findViewById(R.id.cb_rows_ll) ).addView(cbRow, cbRowLayout);

                // Within the text row, the button takes MATCH_PARENT width and height after the
                // one-pixel checkbox.
                LinearLayout textRow = new LinearLayout(requireActivity());
                textRow.setOrientation(LinearLayout.HORIZONTAL);
                textRow.addView(dummyCb, dummyLayout);
                textRow.addView(text, textLayout);
                textRow.setPadding(0,0,0,0);
                ((LinearLayout)view.findViewById(R.id.text_rows_ll) ).addView(textRow, textLayoutParams);

            }
        }
    }

}
