/*
 * Edits one timeline entry that belongs to the parent given by the "pi" extra. With an "id" extra
 * it loads that entry and can update or delete it; without one it creates a new entry. onCreate
 * checks the parent, chooses the mode and wires the footer buttons, and onStart fills the fields
 * once. onActionClicked saves or cancels, and the delete dialog's callback removes the entry. The
 * caller learns of any change through RESULT_OK.
 */
package gmin.app.reservations.ts.free.timeline;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import gmin.app.reservations.ts.free.R;

import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.DeleteDialogHelper;
import app.support.ThemeUtils;
import app.support.FooterMenu;
import app.support.TimelineDb;

import java.util.Calendar;

public class ActTimeLineEntryEdit extends ComponentActivity {

    private ComponentActivity context = this;
    private DatabaseHelper dbHelper;
    private FooterMenu layoutHelper;

    /**
     * -1 means no value: a missing parent closes the screen, and a missing entry id means create
     * mode.
     */
    private long parentId = -1;
    private long entryId = -1;
    private boolean fieldsPopulated = false;


    /**
     * In edit mode the title, note and header date come from the stored row. In create mode the
     * fields are cleared and the header shows today's date.
     */
    private void populateFields() {
        Calendar dteCal = Calendar.getInstance();

        if (entryId != -1) {
            ContentValues rowContentValues = TimelineDb.getEntryValues(entryId, context, dbHelper);
            dteCal.setTimeInMillis(rowContentValues.getAsLong(getString(R.string.tc_tmln_ts)));

            TextView textView = (EditText) findViewById(R.id.title_et);
            textView.setText(rowContentValues.getAsString(getString(R.string.tc_tmln_title)));

            textView = (EditText) findViewById(R.id.note_et);
            textView.setText(rowContentValues.getAsString(getString(R.string.tc_tmln_note)));
        } else {
            TextView textView = (EditText) findViewById(R.id.title_et);
            textView.setText("");
            textView = (EditText) findViewById(R.id.note_et);
            textView.setText("");
        }

        TextView yearPickLabel = (TextView) findViewById(R.id.hdr_label);
        yearPickLabel.setText(DateUtils.formatDayMonthYear(context, dteCal));
    }

    /**
     * Cancel finishes with RESULT_CANCELED. OK saves the title and note under parentId and
     * finishes with RESULT_OK. The method returns false only when both texts are empty, which
     * leaves the screen open; otherwise it returns true.
     */
    public boolean onActionClicked(View v) {
        final Intent data = new Intent();

        int clickedBtn = v.getId();
        if (clickedBtn == R.id.cancel_btn) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
        if (clickedBtn == R.id.ok_btn) {
            ContentValues newValues = new ContentValues();
            String tbStr = ((EditText) findViewById(R.id.title_et)).getText().toString();
            if (tbStr == null) {
                tbStr = "";
            }
            newValues.put(getString(R.string.tc_tmln_title), tbStr);

            int len1 = tbStr.length();
            tbStr = ((EditText) findViewById(R.id.note_et)).getText().toString();
            if (tbStr == null) {
                tbStr = "";
            }
            newValues.put(getString(R.string.tc_tmln_note), tbStr);
            // Title and note lengths are summed, so one non-empty field is enough. Title "A" with
            // an empty note gives 1 and saves, while two empty fields give 0 and are rejected with
            // a short message.
            int len2 = len1 + tbStr.length();

            if (len2 == 0) {
                ThemeUtils.showTimedMessage(context, "?");
                return false;
            }

            newValues.put(getString(R.string.tc_tmln_note), tbStr);
            newValues.put(getString(R.string.tc_tmln_parent_id), parentId);
            // An update leaves the stored timestamp as it was; only new entries get one here.
            if (entryId != -1) {
                TimelineDb.update5(entryId, newValues, context, dbHelper);
            } else {
                // A new entry is stamped with the current time, cut to the whole minute.
                Calendar dteCal = Calendar.getInstance();
                dteCal.set(Calendar.MILLISECOND, 0);
                dteCal.set(Calendar.SECOND, 0);
                newValues.put(getString(R.string.tc_tmln_ts), dteCal.getTimeInMillis());
                TimelineDb.insert(newValues, context, dbHelper);
            }

            setResult(RESULT_OK, data);
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyActivityTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_timeline_item);
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);

        if (getIntent() != null) {
            parentId =  getIntent().getLongExtra("pi", -1);
        }
        // Without a parent id there is nothing to attach entries to, so the screen closes before
        // any setup.
        if (parentId == -1) {
            finish();
            return;
        }


        // In edit mode the delete button opens a confirmation whose answer arrives through
        // callback. In create mode the delete button is removed from the footer entirely.
        if ((getIntent() != null) && (getIntent().hasExtra("id"))) {
            entryId = getIntent().getLongExtra("id", -1);

            final ImageButton delBtn = (ImageButton) findViewById(R.id.delete_btn);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialogHelper.showDeleteDialog(v, "?", "", callback, false);
                }
            });
        } else {
            LinearLayout llLayout = (LinearLayout) findViewById(R.id.footer_btns_layout);
            llLayout.removeView(findViewById(R.id.delete_btn));
        }

        dbHelper = new DatabaseHelper(context);

        ((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked(v);
            }
        });
        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked(v);
            }
        });

        layoutHelper = new FooterMenu();
        layoutHelper.setUpMenu(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHelper is still null when onCreate returned early for lack of a parent id.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fields are populated on the first start only, so edits not yet saved are kept when
        // the activity returns to the foreground.
        if (!fieldsPopulated) {
            populateFields();
            fieldsPopulated = true;
        }
    }

    /**
     * Receives the delete dialog's choice. Only a message whose arg1 equals the OK button id, and
     * only in edit mode, deletes the entry and closes with RESULT_OK so the list reloads.
     */
    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.arg1 == R.id.ok_btn) {
                if (entryId != -1) {
                    TimelineDb.deleteById(entryId, context, dbHelper);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            return false;
        }

    };
}
