/*
 * Lets the user edit the closing comment of one history entry, identified by the "id" intent extra
 * and shown as a dialog unless the "md" extra is 0. onCreate sets the theme, layout and OK
 * listener, and finishes with RESULT_CANCELED when no id was passed. onStart fills the header
 * date, title and current comment through fillEntry. OK writes the comment through
 * HistoryTable.update2 and closes with RESULT_OK.
 */
package gmin.app.reservations.ts.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.PopupHelper;

import app.support.DatabaseHelper;
import app.support.HistoryTable;
import app.support.ThemeUtils;
import app.support.DateUtils;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public class DlgAddHistClosingComment extends Activity {

    private Activity activity = this;
    /**
     * Stays null when onCreate finishes early for a missing id, which is why onDestroy checks it
     * before closing.
     */
    DatabaseHelper dbHelper = null;
    Handler handler = null;
    ////////////////////////////////////////////////////////////////
    long entryId = -1;
    /**
     * 0 selects the full activity theme; any other value selects the dialog theme.
     */
    int mode = 1;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // UTILS
    ////////////////////////////////////////////////////////////////////////////////////////////

    private void hideKeyboard() {
        // Hides the keyboard only when an EditText holds focus; otherwise nothing is requested.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveComment(int id) {
        ContentValues rowValues = new ContentValues();
        String commentStr = ((EditText) findViewById(R.id.comment_et)).getText().toString();
        if (commentStr == null) commentStr = "";
        // Only the closing comment column is put in the values, and an empty field stores an empty
        // string.
        rowValues.put(activity.getString(R.string.tc_hist_closing_comment), commentStr);

        //
        // Update row
        //
        HistoryTable.update2(entryId, rowValues, activity, dbHelper);

        // hide keyboard
        hideKeyboard();
        // The caller sees RESULT_OK only after the update call has returned.
        setResult(RESULT_OK);
        finish();
        return;
    }

    private void fillEntry() {

        //
        // Set input values ...
        //
        final ContentValues rowValues = HistoryTable.readValues(entryId, activity, dbHelper);
        // An unknown id leaves the dialog fields at their layout defaults.
        if (rowValues == null) return;

        // Dialog title
        Calendar completeCalender = Calendar.getInstance();
        completeCalender.setTimeInMillis(rowValues.getAsLong(getString(R.string.tc_hist_complete_ts)));
        String completeStr = DateUtils.formatDayMonthYear(activity, completeCalender);
        ((TextView) findViewById(R.id.hdr_label)).setText(completeStr);

        // Title:
        String title = rowValues.getAsString(activity.getString(R.string.tc_hist_title)) == null ?
                "" :
                rowValues.getAsString(activity.getString(R.string.tc_hist_title));
        // An absent or empty title hides its view instead of showing a blank line.
        if (!title.isEmpty()) {
            ((TextView) findViewById(R.id.entry_title_tv)).setText(title);
        } else {
            ((TextView) findViewById(R.id.entry_title_tv)).setVisibility(View.GONE);
        }

        // Closing comment
        ((EditText) findViewById(R.id.comment_et)).setText(
                rowValues.getAsString(activity.getString(R.string.tc_hist_closing_comment)));

        // Hide keyboard
        hideKeyboard();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY EVENTS
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //
        // Set passed values
        //
        entryId = getIntent().getLongExtra("id", -1);
        mode = getIntent().getIntExtra("md", 1);

        // The theme is chosen before setContentView so the layout is inflated with it.
        if (mode == 0) ThemeUtils.applyActivityTheme(activity);
        else ThemeUtils.applyDialogTheme(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //
        // Layout
        //
        setContentView(R.layout.act_edit_history_entry_dlg);
        //
        // Dim activity background
        //
        new PopupHelper().dimActivityWindow(
                this, ThemeUtils.getThemeIndex(this));

        // Finishing inside onCreate skips onStart, so fillEntry never runs with the -1 id;
        // onDestroy still runs.
        if (entryId == -1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        dbHelper = new DatabaseHelper(getApplicationContext());
        handler = new Handler();

        // Hide description
        findViewById(R.id.entry_desc_tv).setVisibility(View.GONE);

        // Closing comment field
        ((EditText) findViewById(R.id.comment_et)).setMinLines(4);

        // OK button
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveComment(view.getId());
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (dbHelper != null) dbHelper.close();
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
        // Runs on every start, so returning after the dialog was stopped reloads the stored
        // comment into the field.
        fillEntry();
    }
}
