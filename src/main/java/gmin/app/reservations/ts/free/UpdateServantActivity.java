/*
 * Edits the name and note of a single table row, chosen by the "servant_id" long extra, in a
 * dialog-styled screen. onCreate inflates the form, looks up the table name and wires the OK
 * button. onStart loads the row into the fields each time the screen starts, so the fields show
 * the stored values again after every return to the screen. OK writes the trimmed fields back to
 * that row and finishes with RESULT_OK and "servant_db_id". The cancel branch in onButtonClick
 * returns RESULT_CANCELED, but onCreate registers a listener only for OK.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import app.dialog.PopupHelper;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;

public class UpdateServantActivity extends ComponentActivity{
    long servantId = -1;
    private EditText nameField = null;
    private EditText noteField = null;
    private Dialog dialog = null;

    /**
     * Static, and filled from a string resource in onCreate. loadServant and the OK update both
     * depend on onCreate having run first.
     */
    static String groupTableName;

    /**
     * Opens its own helper, queries the row whose _id matches, and copies only the name and note
     * columns into the form. When no row is found, the fields keep their current text. The cursor
     * and helper are closed before returning.
     */
    private void loadServant(long servantId){
        SQLiteOpenHelper dbHelper = new DatabaseHelper(getApplicationContext());
        Cursor cursor;
        String[] projectionArgs = {
                "_id",
                getString(R.string.tc_cugrp_name),
                getString(R.string.tc_cugrp_note),
                getString(R.string.tc_cugrp_is_default),
                getString(R.string.tc_cugrp_available),
                getString(R.string.tc_grp_list_position),
                getString(R.string.tc_cugrp_const_id)
        };
        String selection = "_id = ?";
        // When the extra was missing, servantId is still -1, and the query looks up _id = -1.
        String[] selectionArgs = {""+servantId};

        cursor = dbHelper.getReadableDatabase().query(
                groupTableName,
                projectionArgs,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null
        );
        if(cursor != null && cursor.moveToFirst()){
            nameField.setText(cursor.getString(cursor.getColumnIndex(getString(R.string.tc_cugrp_name))));
            noteField.setText(cursor.getString(cursor.getColumnIndex(getString(R.string.tc_cugrp_note))));
        }
        if(cursor != null)
            cursor.close();
        dbHelper.close();
    }

    /**
     * Handles both the OK and cancel ids. Any other view finishes nothing, and the method always
     * returns true.
     */
    public boolean onButtonClick(View v){
        Intent intent = new Intent();

        if(v.getId() == R.id.ok_btn){
            SQLiteOpenHelper dbHelper = new DatabaseHelper(getApplicationContext());
            ContentValues values = new ContentValues();
            values.clear();
            // Leading and trailing spaces are stripped before saving, and the where clause limits
            // the update to the single row with servantId.
            values.put(getString(R.string.tc_cugrp_name), nameField.getText().toString().trim());
            values.put(getString(R.string.tc_cugrp_note), noteField.getText().toString().trim());
            String whereClause = "_id = ?";
            String[] whereClauseArgs = {"" + servantId};
            dbHelper.getWritableDatabase().update(groupTableName, values, whereClause, whereClauseArgs);
            dbHelper.close();
            // The row id goes back in the result for both OK and cancel, so the caller knows which
            // row the dialog handled.
            intent.putExtra("servant_db_id", servantId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        if(v.getId() == R.id.cancel_btn) {
            intent.putExtra("servant_db_id", servantId);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
        v.getId();
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyDialogTheme(this);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.edit_cu_group);
        new PopupHelper().dimActivityWindow(this, ThemeUtils.getThemeIndex(this));
        if(getIntent() != null && getIntent().hasExtra("servant_id"))
            servantId = getIntent().getLongExtra("servant_id", -1);
        nameField = (EditText)this.findViewById(R.id.cu_group_name);
        noteField = (EditText)this.findViewById(R.id.note);

        groupTableName = getString(R.string.db_tbl_cugrp);

        this.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { onButtonClick(v); }
        });
    }

    /**
     * After the base teardown, sets a cancelled result carrying the row id and dismisses the
     * dialog field if one is held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.putExtra("servant_db_id", servantId);
        setResult(Activity.RESULT_CANCELED, intent);

        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so unsaved edits are replaced by the stored values after the
        // screen returns from the background.
        loadServant(servantId);
    }
}
