/*
 * Lets the user tick employees and choose a from/to date range, then exports an absence report for
 * that selection through HtmlReport once the user is signed in via AuthHelper. onCreate reads the
 * start date and calls initDialog, which builds one checkbox row per named employee, restores or
 * seeds the range from SharedPreferences, and wires the two date buttons and the OK button. Each
 * checkbox change rebuilds selectedEmployeeIds from the views, and the pickers and checkboxes
 * enable or disable OK. OK either asks for sign-in, which returns through onActivityResult and
 * clicks OK again, or starts an ExportTask that locks the form while it runs.
 */
package gmin.app.reservations.ts.free.rpt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import app.cloud.AuthHelper;
import app.dialog.ViewConfig;
import gmin.app.reservations.ts.free.R;
import report.HtmlReport;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.HistoryRow;
import app.support.MonthCalendarPicker;
import app.support.ThemeUtils;
import app.support.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SelEmpl4absrptDlg extends ComponentActivity {

    /**
     * Held as a field so anonymous listeners and the inner classes can pass the activity where a
     * Context or Activity is needed.
     */
    ComponentActivity activity = this;

    /**
     * Start date taken from the intent extras "y", "m" and "d"; -1 means not yet set.
     */
    int selYear;
    int selMonth;
    int selDay;

    /**
     * Report range in epoch milliseconds, -1 until initDialog loads or seeds them; both are read
     * by the pickers and by ExportTask.
     */
    long fromMillis = -1L;
    long toMillis = -1L;

    /**
     * Boxed long ids of the checked employees, in the order their rows appear; emptied and
     * refilled on every checkbox change, so it always mirrors the current view state.
     */
    ArrayList selectedEmployeeIds = new ArrayList();

    /**
     * The explicit date is used only when all three extras are present; otherwise any missing key
     * falls back to today's year, month and day. initDialog must run after setContentView because
     * it looks up views from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.html_rpt_items_dlg);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        this.selYear = -1;
        this.selMonth = -1;
        this.selDay = -1;
        if ((activity.getIntent() != null) && activity.getIntent().hasExtra("y") && activity.getIntent().hasExtra("m") && activity.getIntent().hasExtra("d")) {
            this.selYear = activity.getIntent().getIntExtra("y", -1);
            this.selMonth = activity.getIntent().getIntExtra("m", -1);
            this.selDay = activity.getIntent().getIntExtra("d", -1);
        }
        if (selYear == -1) {
            Calendar cal = Calendar.getInstance();
            selYear = getIntent().getIntExtra("y", cal.get(Calendar.YEAR));
            selMonth = getIntent().getIntExtra("m", cal.get(Calendar.MONTH));
            selDay = getIntent().getIntExtra("d", cal.get(Calendar.DAY_OF_MONTH));
        }

        this.initDialog();

    }

    /**
     * Insets are applied again because a configuration change can change the system bar sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfg)
    {
        super.onConfigurationChanged(newConfg);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    /**
     * Locks or unlocks the date buttons, OK and every employee checkbox while an export runs;
     * disabled controls are drawn at 0.79 alpha rather than hidden.
     */
    private void setFormEnabled(boolean enabled) {
        float visibility = enabled ? 1.0f : 0.79f;

        findViewById(R.id.html_from_btn).setEnabled(enabled);
        findViewById(R.id.html_from_btn).setAlpha(visibility);

        findViewById(R.id.html_to_btn).setEnabled(enabled);
        findViewById(R.id.html_to_btn).setAlpha(visibility);

        findViewById(R.id.ok_btn).setEnabled(enabled);
        findViewById(R.id.ok_btn).setAlpha(visibility);

        // Only CheckBox children inside RelativeLayout rows are touched, which matches the row
        // structure built by loadEmployeeList.
        for (int i = 0; i < ((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildCount(); i++ ) {
            if (((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout itemRL = (RelativeLayout)((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(i);
                for (int j = 0; j < itemRL.getChildCount(); j++ ) {
                    if (itemRL.getChildAt(j) instanceof CheckBox) {
                        itemRL.getChildAt(j).setEnabled(enabled);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the employee rows from the database; the container is cleared first so a repeated
     * call does not duplicate rows.
     */
    private void loadEmployeeList() {
        ((LinearLayout) findViewById(R.id.html_items_dialog1)).removeAllViews();

        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        Resources r = Resources.getSystem();
        // The checkbox drawable is looked up by name in the platform resources, so the boxes use
        // the system check style rather than an app drawable.
        int cbID = r.getIdentifier("btn_check", "drawable", "android");

        ArrayList lstEmp = EmployeeDao.listEmployees(-1, activity, dbHelper);


        for (Object h : lstEmp) {
            long empId = ((HistoryRow) h).getId();
            String nameHist = ((HistoryRow)h).getValues().getAsString(activity.getString(R.string.tc_emp_name));
            // Rows without a name are skipped, so such employees can never be selected.
            if ( (nameHist == null) || nameHist.isEmpty() )
                continue;

            RelativeLayout itemRL = new RelativeLayout(activity);

            TextView textView5 = new TextView(activity);
            textView5.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
            ThemeUtils.setTextViewStyle(activity, textView5, R.style.dataForm_labelStyle);
            textView5.setText(nameHist);
            textView5.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            textView5.setSingleLine(true);
            // The label is limited to one line of about 12 ems and ellipsized at the end, which
            // keeps it from running under the checkbox on the right.
            textView5.setMaxEms(12);
            textView5.setEllipsize(TextUtils.TruncateAt.END);
            textView5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            itemRL.addView(textView5);

            RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) textView5.getLayoutParams();
            rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl1.addRule(RelativeLayout.CENTER_VERTICAL);
            textView5.setLayoutParams(rl1);

            // The checkbox carries the employee id so the listener can recover ids directly from
            // the views.
            EmployeeCheckBox cb = new EmployeeCheckBox(activity, empId);
            cb.setButtonDrawable(cbID);
            cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    long employeeId;
                    // The whole list is rebuilt rather than adding or removing one id, so the
                    // order and content always match the boxes currently checked.
                    selectedEmployeeIds.clear();
                    for (int i = 0; i < ((LinearLayout) findViewById(R.id.html_items_dialog1)).getChildCount(); i++) {
                        if (((LinearLayout) findViewById(R.id.html_items_dialog1)).getChildAt(i) instanceof RelativeLayout) {
                            RelativeLayout itemRL = (RelativeLayout) ((LinearLayout) findViewById(R.id.html_items_dialog1)).getChildAt(i);
                            for (int j = 0; j < itemRL.getChildCount(); j++) {
                                if (itemRL.getChildAt(j) instanceof EmployeeCheckBox) {
                                    if (((EmployeeCheckBox) itemRL.getChildAt(j)).isChecked()) {
                                        employeeId = ((EmployeeCheckBox) itemRL.getChildAt(j)).getEmployeeId();
                                        selectedEmployeeIds.add(employeeId);
                                    }
                                }
                            }

                        }
                    }

                    // This listener tests only the selection count; the date pickers also test
                    // that from is not after to.
                    if (selectedEmployeeIds.size() == 0) {
                        ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
                        ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);
                    } else {
                        ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(true);
                        ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(255);
                    }
                }
            });

            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);

            itemRL.addView(cb);

            RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) cb.getLayoutParams();
            rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl2.addRule(RelativeLayout.CENTER_VERTICAL);
            cb.setLayoutParams(rl2);

            // Each row is inset on both sides by the edit_text_height dimension.
            LinearLayout.LayoutParams lpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); // width, height
            lpar.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height), 0, activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height), 0);

            ((LinearLayout) findViewById(R.id.html_items_dialog1)).addView(itemRL, lpar);
        }
        // The helper is closed once all rows are built; with no named employees the container
        // stays empty and OK keeps its previous state.
        dbHelper.close();
    }

    /**
     * CheckBox that remembers which employee it stands for; the id is fixed at construction and
     * defaults to 0.
     */
    class EmployeeCheckBox extends CheckBox {
        private long employeeId = 0;

        public EmployeeCheckBox(Context context, long employeeId) {
            super(context);
            this.employeeId = employeeId;
        }

        public long getEmployeeId() {
            return employeeId;
        }
    }

    /**
     * The employee list is loaded first so the checkbox rows exist before any button listener can
     * run.
     */
    void initDialog() {
        loadEmployeeList();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        Calendar cal = Calendar.getInstance();
        // A stored value of 0 or less counts as unset; in that case the start is seeded with today
        // at 00:00:00 and written back at once with commit.
        this.fromMillis = prefs.getLong(getString(R.string.appShPref_htmlDlg_from), 0L);
        if (this.fromMillis > 0L)
            cal.setTimeInMillis(this.fromMillis);
        else {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            edit.putLong(getString(R.string.appShPref_htmlDlg_from), cal.getTimeInMillis());
            edit.commit();
            this.fromMillis = cal.getTimeInMillis();
        }
        ((Button)findViewById(R.id.html_from_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));

        // The same Calendar still holds the start just loaded, so an unset end becomes 23:59:00
        // thirty days after that start; for example a start on day 10 of a 31-day month gives an
        // end on day 9 of the next month, since Calendar.add rolls the month over.
        this.toMillis = prefs.getLong(getString(R.string.appShPref_htmlDlg_to), 0L);
        if (this.toMillis > 0L)
            cal.setTimeInMillis(this.toMillis);
        else {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.add(Calendar.DAY_OF_MONTH, 30);

            edit.putLong(getString(R.string.appShPref_htmlDlg_to), cal.getTimeInMillis());
            edit.commit();
            this.toMillis = cal.getTimeInMillis();
        }
        ((Button)findViewById(R.id.html_to_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));


        // Opens the month picker at the current start; the callback receives the chosen date and
        // the button id.
        findViewById(R.id.html_from_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View step1) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(SelEmpl4absrptDlg.this.fromMillis);
                (new MonthCalendarPicker()).show(activity, (int)cal.get(Calendar.YEAR), (int)cal.get(Calendar.MONTH), (int)cal.get(Calendar.DAY_OF_MONTH), step1.getId(), new Handler.Callback(){
                    @Override public boolean handleMessage(Message msg) {
                        if (msg == null) return false;
                        if (msg.obj == null) return false;
                        if (!(msg.obj instanceof ViewConfig))
                            return false;
                        // The picked date arrives packed in a ViewConfig: top is the year, right
                        // the zero-based month and bottom the day of month.
                        int frm_tag = ((ViewConfig)msg.obj).getLeft();
                        int frm_year = ((ViewConfig)msg.obj).getTop();
                        int frm_month = ((ViewConfig)msg.obj).getRight();
                        int frm_dayOfMonth = ((ViewConfig)msg.obj).getBottom();
                        // nothing to do when the picked date did not change
                        if ((frm_year == ((ViewConfig)msg.obj).getWidth()) && (frm_month == ((ViewConfig)msg.obj).getSpacing())
                                && (frm_dayOfMonth == ((ViewConfig)msg.obj).getHeight())) {
                            return false;
                        }

                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, frm_year);
                        cal.set(Calendar.MONTH, frm_month);
                        cal.set(Calendar.DAY_OF_MONTH, frm_dayOfMonth);
                        // A start date is always pinned to midnight so the whole first day falls
                        // in the range.
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);

                        SelEmpl4absrptDlg.this.fromMillis = cal.getTimeInMillis();
                        SharedPreferences.Editor edit = getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit();
                        edit.putLong(getString(R.string.appShPref_htmlDlg_from), cal.getTimeInMillis());
                        edit.commit();
                        ((Button)findViewById(R.id.html_from_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));
                        // OK is enabled only when the range is not inverted and at least one
                        // employee is ticked; an equal start and end still passes.
                        if ( (SelEmpl4absrptDlg.this.fromMillis > SelEmpl4absrptDlg.this.toMillis) || (SelEmpl4absrptDlg.this.selectedEmployeeIds.size() == 0) ) {
                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);
                        }
                        else {
                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(true);
                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(255);
                        }
                        return false;
                    }
                }, step1);
            }
        });

        // Mirror of the start picker for the end date; the result is stored under the "to"
        // preference key.
        findViewById(R.id.html_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View step1) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(SelEmpl4absrptDlg.this.toMillis);
                (new MonthCalendarPicker()).show(activity, (int)cal.get(Calendar.YEAR), (int)cal.get(Calendar.MONTH),(int)cal.get(Calendar.DAY_OF_MONTH), step1.getId(), new Handler.Callback(){
                    @Override public boolean handleMessage(Message msg) {
                        if (msg == null) return false;
                        if (msg.obj == null) return false;
                        if (!(msg.obj instanceof ViewConfig))
                            return false;
                        int frm_tag = ((ViewConfig)msg.obj).getLeft();
                        int frm_year = ((ViewConfig)msg.obj).getTop();
                        int frm_month = ((ViewConfig)msg.obj).getRight();
                        int frm_dayOfMonth = ((ViewConfig)msg.obj).getBottom();
                        // nothing to do when the picked date did not change
                        if ((frm_year == ((ViewConfig)msg.obj).getWidth()) && (frm_month == ((ViewConfig)msg.obj).getSpacing())
                                && (frm_dayOfMonth == ((ViewConfig)msg.obj).getHeight())) {
                            return false;
                        }

                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, frm_year);
                        cal.set(Calendar.MONTH, frm_month);
                        cal.set(Calendar.DAY_OF_MONTH, frm_dayOfMonth);
                        // An end date is pinned to 23:59:00 so most of the last day is included.
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.HOUR_OF_DAY, 23);

                        SelEmpl4absrptDlg.this.toMillis = cal.getTimeInMillis();
                        SharedPreferences.Editor edit = getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit();
                        edit.putLong(getString(R.string.appShPref_htmlDlg_to), cal.getTimeInMillis());
                        edit.commit();
                        ((Button)findViewById(R.id.html_to_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));
                        if ( (SelEmpl4absrptDlg.this.fromMillis > SelEmpl4absrptDlg.this.toMillis) || (SelEmpl4absrptDlg.this.selectedEmployeeIds.size() == 0) ) {
                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);
                        }
                        else {
                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(true);
                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(255);
                        }
                        return false;
                    }
                }, step1);
            }
        });

        // Sign-in is checked before exporting; if it is missing, the sign-in result comes back to
        // onActivityResult, which clicks OK again.
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no employee ticked the click does nothing, even if the button was left
                // enabled.
                if ( (SelEmpl4absrptDlg.this.selectedEmployeeIds != null) && !SelEmpl4absrptDlg.this.selectedEmployeeIds.isEmpty() ) {
                    AuthHelper auth = new AuthHelper();
                    if (!auth.isSignedIn(activity)) {
                        auth.requestSignIn(activity);
                    }
                    else {
                        // The string given here is only stored in the task and not shown by it.
                        new ExportTask(activity, "...").execute(new Void[0]);
                    }
                }
            }
        });
    }

    /**
     * Runs the export off the UI thread: onPreExecute locks the form, doInBackground calls
     * exportReport, and onPostExecute calls onExportFinished to unlock it and report errors.
     */
    class ExportTask extends AsyncTask {

        Activity activity;
        String message;
        String statusText = "";
        String errorMessage = "";
        public ExportTask(Activity baseActivity, String message) {
            this.activity = baseActivity;
            this.message = message;
        }

        /**
         * Always returns 1; failure is reported only through errorMessage.
         */
        protected Integer exportReport(Void... params) {
            DatabaseHelper dbHelper = new DatabaseHelper(SelEmpl4absrptDlg.this.getApplicationContext());
            ConfigStore cfg = new ConfigStore(SelEmpl4absrptDlg.this.getApplicationContext());

            if (this.activity != null) {
                try {
                    // Waits 250 ms before the export, then checks sign-in again because it may
                    // have changed since OK was pressed.
                    Thread.sleep(250);
                    AuthHelper auth = new AuthHelper();
                    if (!auth.isSignedIn(SelEmpl4absrptDlg.this.activity)) {
                        auth.requestSignIn(SelEmpl4absrptDlg.this.activity);
                    }
                    else {
                        // Reads the selection and range straight from the activity fields at run
                        // time, so changes made after the task started would be seen.
                        HtmlReport.exportAbsenceReport(this.activity, dbHelper, SelEmpl4absrptDlg.this.selectedEmployeeIds, SelEmpl4absrptDlg.this.fromMillis, SelEmpl4absrptDlg.this.toMillis);
                    }
                }
                catch (Exception e) {
                    // Any exception from the wait, the sign-in check or the export ends up here
                    // and is shown later as a toast.
                    this.errorMessage = this.activity.getString(R.string.text_file_not_saved);
                }
            }

            return 1;
        }//exportReport

        /**
         * Runs on the UI thread; the form is unlocked whether or not the export failed.
         */
        protected void onExportFinished(Integer result)
        {
            SelEmpl4absrptDlg.this.setFormEnabled(true);
            if (!this.errorMessage.isEmpty()) {
                Toast.makeText(this.activity, this.errorMessage, Toast.LENGTH_LONG).show();
            }
        }//onExportFinished

        /**
         * The raw AsyncTask signature passes Object arrays, which are cast here to the typed
         * helper methods.
         */
        @Override protected Object doInBackground(Object[] objects) {
            return exportReport((Void[]) objects);
        }

        @Override protected void onPostExecute(Object result) {
            onExportFinished((Integer) result);
        }

        /**
         * With no activity the form is left unlocked; exportReport also skips its work in that
         * case.
         */
        @Override protected void onPreExecute() {
            if (this.activity == null) return;

            SelEmpl4absrptDlg.this.setFormEnabled(false);
        }//onPreExecute

    }//ExportTask

    /**
     * Completes the sign-in round trip started from the OK button.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only a successful result for request code 0x4288 is handled; cancelled or other results
        // leave the form unchanged.
        if ((resultCode != Activity.RESULT_OK) || (requestCode != 0x4288)) return;
        AuthHelper auth = new AuthHelper();
        auth.handleSignInResult(this.activity, resultIntent);

        // If the user is still not signed in after handling the result, nothing more happens and
        // the user must press OK again.
        if ( auth.isSignedIn(this.getApplicationContext()) ) {
            ConfigStore.migrateBcpPath(this.getApplicationContext());
            this.setFormEnabled(false);
            // Re-runs the OK handler, which now sees a signed-in user and starts ExportTask; its
            // onPreExecute and onExportFinished take over the form locking from here.
            findViewById(R.id.ok_btn).callOnClick();
        }
    }//onActivityResult


}//SelEmpl4absrptDlg
