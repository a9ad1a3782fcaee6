/*
 * Edits one history entry, identified by the long extra "id": its completion date and closing
 * comment can be changed and saved, or the entry deleted. onCreate wires the cancel, delete, save
 * and date-header controls; onStart loads stored values through loadEntry; onResume lists the
 * entry's files. Saving uses HistoryTable.update2 and deleting goes through a confirmation whose
 * callback calls HistoryTable.deleteById; both return RESULT_OK, while cancel returns
 * RESULT_CANCELED. completeTime is shared by the loader, the date picker callback and the save
 * step, with -1 meaning no time known yet.
 */
package gmin.app.reservations.ts.free.history;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.dialog.Codes;
import app.dialog.ViewConfig;
import app.valsanor.CuFilesLoader;
import app.footer.FooterFiller;
import gmin.app.reservations.ts.free.R;
import app.support.HistoryTable;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.MonthCalendarPicker;
import app.support.FooterMenu;
import app.support.DateUtils;
import app.support.ThemeUtils;

import java.util.Calendar;

public class ActEditHistoryEntry extends ComponentActivity {

    /**
     * Alias of this for use inside the anonymous listeners.
     */
    private ComponentActivity activity = this;

    DatabaseHelper databaseHelper = null;
    Handler handler = null;

    long entryId = -1;

    /**
     * Completion time in epoch milliseconds. It is -1 until it is loaded or picked, and while it
     * is -1 the picker does not open and save leaves the stored time unchanged.
     */
    long completeTime = -1;

    private FooterMenu styleHelper;

    /**
     * Re-applies edge-to-edge insets so the layout padding matches the window after a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_history_entry);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

        final Intent intent = getIntent();
        entryId = intent.getLongExtra("id", -1);
        // A missing id closes the screen before databaseHelper is created, which is why onDestroy
        // checks it for null.
        if (entryId == -1) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {

            databaseHelper = new DatabaseHelper(getApplicationContext());
            handler = new Handler();

            final View closeBtn = findViewById(R.id.cancel_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            });

            final View menuBtn = findViewById(R.id.top_right_btn);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a delete confirmation; okCallback acts only when the dialog reports
                    // the OK button.
                    DeleteDialogHelper.showDeleteDialog(v, "?", "", okCallback, false);
                }
            });

            final View saveBtn = findViewById(R.id.ok_btn);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveAndClose(v.getId());
                }
            });

            findViewById(R.id.hdr_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is seeded from completeTime's year, month and day, so it needs a
                    // known time.
                    if (completeTime == -1) return;
                    Calendar tmpCal = Calendar.getInstance();
                    tmpCal.setTimeInMillis(completeTime);

                    new MonthCalendarPicker().show(activity, tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH), tmpCal.get(Calendar.DATE), R.id.hdr_label, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg != null &&  msg.obj != null && (msg.obj instanceof ViewConfig)) {
                                final int cvtX = ((ViewConfig)msg.obj).getLeft();
                                final int cvtXb = ((ViewConfig)msg.obj).getTop();
                                final int cvtY = ((ViewConfig)msg.obj).getRight();
                                final int cvtC = ((ViewConfig)msg.obj).getBottom();
                                // The top, right and bottom values serve as year, zero-based month
                                // and day in Calendar.set. The date is applied only when at least
                                // one of them differs from its paired width, spacing or height
                                // value.
                                if ((cvtXb != ((ViewConfig)msg.obj).getWidth()) || (cvtY != ((ViewConfig)msg.obj).getSpacing()) || (cvtC != ((ViewConfig)msg.obj).getHeight())) {
                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(Calendar.MILLISECOND, 0);
                                    // Hour and minute are set to zero, with the millisecond
                                    // already cleared above.
                                    newDate.set(cvtXb, cvtY, cvtC, 0, 0);

                                    completeTime = newDate.getTimeInMillis();

                                    final View hdr_label = findViewById(R.id.hdr_label);
                                    ((TextView) hdr_label).setText(DateUtils.formatDayMonthYear(activity, newDate));
                                }
                            }
                            return false;
                        }
                    }, activity.findViewById(R.id.hdr_label));
                }
            });

            styleHelper = new FooterMenu();
            styleHelper.setUpMenu(activity);

        }
    }

    Handler.Callback okCallback =  new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the id of the pressed dialog button; any other button leaves the entry
            // in place.
            if (msg.arg1 == R.id.ok_btn) {

                HistoryTable.deleteById(entryId, activity, databaseHelper);

                setResult(RESULT_OK);
                finish();
            }
            return false;
        }
    };

    private void saveAndClose(int id) {
            ContentValues newVals = new ContentValues();
            EditText et = (EditText) findViewById(R.id.comment_et);
            String cmnt = et.getText().toString();
            if (cmnt == null) cmnt = "";
            newVals.put(activity.getString(R.string.tc_hist_closing_comment), cmnt);
            // Writes the time only when it is known, so -1 never overwrites a stored completion
            // time.
            if(completeTime != -1) {
                newVals.put(activity.getString(R.string.tc_hist_complete_ts), completeTime);
            }

            HistoryTable.update2(entryId, newVals, activity, databaseHelper);

            hideKeyboard();

            setResult(RESULT_OK);
            finish();
    }

    private void hideKeyboard() {
        // Acts only when an EditText has focus, because its window token is used to dismiss the
        // keyboard.
        if (activity.getCurrentFocus() != null && (activity.getCurrentFocus() instanceof EditText)) {
            final InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (databaseHelper != null) databaseHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The file list is rebuilt each time the screen returns to the foreground; Codes.CODE_109
        // is passed through unchanged.
        CuFilesLoader fileLoader = new CuFilesLoader();
        fileLoader.renderList(entryId, Codes.CODE_109, R.id.cu_files_ll, this, databaseHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the header and footer each time the screen becomes visible
        // again.
        loadEntry();
    }

    private void loadEntry() {
        ContentValues vals = HistoryTable.readValues(entryId, activity, databaseHelper);
        // Without a stored row, the fields stay as laid out.
        if (vals == null) return;
        final Calendar tmpCal = Calendar.getInstance();
        // Reads the stored time and comment only while no time is held. A date the user picked
        // and a comment typed survive later onStart calls, such as returning from another screen.
        if (completeTime == -1) {
            completeTime = vals.getAsLong(this.getString(R.string.tc_hist_complete_ts));
            ((EditText)findViewById(R.id.comment_et)).setText(vals.getAsString(activity.getString(R.string.tc_hist_closing_comment)));
        }
        // The header always shows completeTime, whether it was just loaded or picked earlier.
        tmpCal.setTimeInMillis(completeTime);
        ((TextView)findViewById(R.id.hdr_label)).setText(DateUtils.formatDayMonthYear(activity, tmpCal));

        FooterFiller footerFiller = new FooterFiller();
        footerFiller.fillFooter(activity, databaseHelper, entryId);

        hideKeyboard();

    }

}
