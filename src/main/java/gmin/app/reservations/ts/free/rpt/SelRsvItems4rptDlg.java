/*
 * A dialog-style activity collects a date range and a set of checkbox options for a reservation
 * report, writes each choice to the app's private SharedPreferences as soon as it changes, and
 * runs an export when OK is pressed. onCreate reads the report window (start day, day count,
 * employee id) from Intent extras into static fields. loadDialogState then restores the dates and
 * checkboxes from preferences and attaches every listener. OK first checks sign-in through
 * AuthHelper, and onActivityResult clicks OK again after a successful sign-in. ReportExportTask
 * disables the controls, builds the HTML calendar report and the full export off the UI thread,
 * then re-enables the controls and shows an error dialog if either step failed.
 */
package gmin.app.reservations.ts.free.rpt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import app.dialog.ViewConfig;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ConfigStore;
import app.support.ThemeUtils;
import app.support.MonthCalendarPicker;

import app.cloud.AuthHelper;
import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.R;
import report.HtmlReport;

import java.util.Calendar;

//activity sudėtingas dialogas
public class SelRsvItems4rptDlg extends ComponentActivity {
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * qualifying the outer class.
     */
    ComponentActivity activity = this;
    /**
     * Start and end of the chosen range in milliseconds, -1 until loadDialogState runs. They are
     * static, so every instance in the process shares them. Both picker callbacks compare them to
     * decide whether OK is enabled.
     */
    static long fromMillis=-1, toMillis=-1;
    /**
     * Employee id taken from the "ei" extra, -1 when absent, and passed unchanged to both
     * HtmlReport exports.
     */
    static long employeeId = -1;

    /**
     * Start day of the report window. The month is zero-based, as Calendar.MONTH is, because the
     * fallback reads it from Calendar.get and buildReport writes it back with Calendar.set.
     */
    static int selectedYear;
    static int selectedMonth;
    static int selectedDay;
    /**
     * Number of days added to the start day to get the report's end, 7 unless the "vd" extra says
     * otherwise.
     */
    static int viewDays;

    /**
     * Enables or disables the two date buttons and OK and dims them to alpha .79 when disabled. It
     * also reaches every CheckBox that is a direct child of a RelativeLayout placed directly
     * inside html_items_dialog1. Checkboxes nested deeper, or placed elsewhere, are not touched.
     * It is called with false while the export runs and with true when it ends.
     */
    private void setControlsEnabled(boolean ok) {
        float alpha = 1f;
        if (!ok) alpha = .79f;
        findViewById(R.id.html_from_btn).setEnabled(ok);
        findViewById(R.id.html_from_btn).setAlpha(alpha);
        findViewById(R.id.html_to_btn).setEnabled(ok);
        findViewById(R.id.html_to_btn).setAlpha(alpha);
        findViewById(R.id.ok_btn).setEnabled(ok);
        findViewById(R.id.ok_btn).setAlpha(alpha);
        for (int i = 0; i < ((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildCount(); i++) {
            if (((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout par =
                        (RelativeLayout)((LinearLayout)findViewById(R.id.html_items_dialog1)).getChildAt(i);
                for (int j = 0; j < par.getChildCount(); j++) {
                    if (par.getChildAt(j) instanceof CheckBox)
                        par.getChildAt(j).setEnabled(ok);
                }
            }
        }
    }

    /**
     * Restores both dates and all eleven checkbox flags from preferences, writes default dates
     * back when none are stored, sets the button texts and attaches all listeners. Checkbox states
     * are set before their listeners exist, so restoring them writes nothing back. It runs from
     * onCreate and again from onConfigurationChanged, and each set call replaces the earlier
     * listener.
     */
    void loadDialogState() {
        final SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        final  SharedPreferences.Editor edt = pref.edit();
        // One Calendar serves both dates. When no end is stored, cl still holds the start date, so
        // the default end is 30 days after the start at 23:59:00. For example, a start on the 1st
        // of a 31-day month gives an end on the 31st at 23:59:00. The milliseconds field is never
        // cleared here.
        Calendar cl = Calendar.getInstance();
        //pirma data
        fromMillis = pref.getLong(getString(R.string.appShPref_htmlDlg_from), 0);
        // getLong returns 0 when the key is absent, and any non-positive stored value is handled
        // the same way as a missing one.
        if (fromMillis > 0l) { //value in msec
            cl.setTimeInMillis(fromMillis);
        } else {
            // The default start is today at 00:00:00. commit saves it synchronously, so later
            // reads see it at once.
            cl.set(Calendar.SECOND, 0);
            cl.set(Calendar.MINUTE, 0);
            cl.set(Calendar.HOUR_OF_DAY, 0);
            edt.putLong(getString(R.string.appShPref_htmlDlg_from), cl.getTimeInMillis());
            edt.commit();
            fromMillis = cl.getTimeInMillis();
        }
        ((Button) findViewById(R.id.html_from_btn)).setText(DateUtils.formatDayMonthYear(activity, cl));
        //antra data
        toMillis = pref.getLong(getString(R.string.appShPref_htmlDlg_to), 0);
        if (toMillis > 0l) { //value in msec
            cl.setTimeInMillis(toMillis);
        } else {
            cl.set(Calendar.SECOND, 0);
            cl.set(Calendar.MINUTE, 59);
            cl.set(Calendar.HOUR_OF_DAY, 23);
            cl.add(Calendar.DATE, 30);
            edt.putLong(getString(R.string.appShPref_htmlDlg_to), cl.getTimeInMillis());
            edt.commit();
            toMillis = cl.getTimeInMillis();
        }
        ((Button)findViewById(R.id.html_to_btn)).setText(DateUtils.formatDayMonthYear(activity, cl));

        //cb1
        boolean cb1r = pref.getBoolean(getString(R.string.appShPref_htmlDlg_inc_groups), true);
        ((CheckBox)findViewById(R.id.groups_cb)).setChecked(cb1r);
        // Each checkbox is checked by default when its key has never been stored.
        boolean cb2r = pref.getBoolean(getString(R.string.appShPref_htmlDlg_inc_customers), true);
        ((CheckBox)findViewById(R.id.customers_cb)).setChecked(cb2r);
        boolean cb3r = pref.getBoolean(getString(R.string.appShPref_htmlDlg_inc_employees), true);
        ((CheckBox)findViewById(R.id.employees_cb)).setChecked(cb3r);
        boolean cb4r = pref.getBoolean(getString(R.string.appShPref_htmlDlg_inc_srvcs), true);
        ((CheckBox)findViewById(R.id.services_cb)).setChecked(cb4r);
        boolean cb5r = pref.getBoolean(getString(R.string.appShPref_htmlDlg_inc_payments), true);
        ((CheckBox)findViewById(R.id.payments_cb)).setChecked(cb5r);
        //cb2
        boolean cb21r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_dur), true);
        ((CheckBox)findViewById(R.id.rsv_dur_cb)).setChecked(cb21r);
        boolean cb22r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_employee), true);
        ((CheckBox)findViewById(R.id.rsv_employee_cb)).setChecked(cb22r);
        boolean cb23r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_title), true);
        ((CheckBox)findViewById(R.id.rsv_title_cb)).setChecked(cb23r);
        boolean cb25r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_participants), true);
        ((CheckBox)findViewById(R.id.rsv_participants_cb)).setChecked(cb25r);
        boolean cb27r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_srvcs), true);
        ((CheckBox)findViewById(R.id.rsv_srvcs_cb)).setChecked(cb27r);
        boolean cb28r = pref.getBoolean(getString(R.string.appShPref_htmlRsv_desc), true);
        ((CheckBox)findViewById(R.id.rsv_desc_cb)).setChecked(cb28r);

        //listeneriai
        findViewById(R.id.html_from_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker opens on the day currently held in fromMillis.
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(fromMillis);
                MonthCalendarPicker pic = new MonthCalendarPicker();
                // MonthCalendarPicker receives the initial year, month and day, the button id and
                // the triggering view, and hands the chosen date back through the callback below.
                pic.show(
                        activity //Context
                        , cl.get(Calendar.YEAR)
                        , cl.get(Calendar.MONTH)
                        , cl.get(Calendar.DAY_OF_MONTH)//int initialYear, int initialMonth, int initialDayOfMonth
                        , v.getId()
                        , new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // The result arrives packed in a ViewConfig. The new year used is
                                // the one read from getTop, the new month from getRight and the
                                // new day from getBottom. The initial year, month and day come
                                // from getWidth, getSpacing and getHeight.
                                if (msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                                    int newYear, newMonth, newDay;
                                    newYear = ((ViewConfig) msg.obj).getLeft();
                                    newYear = ((ViewConfig) msg.obj).getTop();
                                    newMonth = ((ViewConfig) msg.obj).getRight();
                                    newDay= ((ViewConfig) msg.obj).getBottom();
                                    int oldYear, oldMonth, oldDay;
                                    oldYear = ((ViewConfig) msg.obj).getWidth();
                                    oldMonth = ((ViewConfig) msg.obj).getSpacing();
                                    oldDay = ((ViewConfig) msg.obj).getHeight();
                                    // When the chosen day equals the initial one, nothing is
                                    // stored and OK keeps its current state.
                                    if (!(newYear == oldYear && newMonth == oldMonth && newDay == oldDay)) {
                                        // The start is set to 00:00:00 of the chosen day on a
                                        // fresh Calendar, whose milliseconds field still holds the
                                        // current instant's value.
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.YEAR, newYear);
                                        cal.set(Calendar.MONTH, newMonth);
                                        cal.set(Calendar.DAY_OF_MONTH, newDay);
                                        cal.set(Calendar.HOUR_OF_DAY, 0);
                                        cal.set(Calendar.MINUTE, 0);
                                        cal.set(Calendar.SECOND, 0);
                                        fromMillis = cal.getTimeInMillis();
                                        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor edt = pref.edit();
                                        edt.putLong(getString(R.string.appShPref_htmlDlg_from), cal.getTimeInMillis());
                                        edt.commit();

                                        ((Button)findViewById(R.id.html_from_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));
                                        // Equal start and end values leave OK enabled. A start
                                        // later than the end disables OK and lowers its image
                                        // alpha to 100 of 255, which is a separate property from
                                        // the view alpha used by setControlsEnabled.
                                        if (fromMillis > toMillis) {
                                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
                                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);
                                        } else {
                                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(true);
                                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(255);
                                        }
                                    }
                                }
                                return false;
                            }
                        }
                        , v //View btnTrigger
                );
            }
        } );
        findViewById(R.id.html_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker opens on the day currently held in toMillis.
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(toMillis);
                MonthCalendarPicker pic = new MonthCalendarPicker();
                pic.show(
                        activity //Context
                        , cl.get(Calendar.YEAR)
                        , cl.get(Calendar.MONTH)
                        , cl.get(Calendar.DAY_OF_MONTH)//int initialYear, int initialMonth, int initialDayOfMonth
                        , v.getId()
                        , new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                                    int newYear, newMonth, newDay;
                                    newYear = ((ViewConfig) msg.obj).getLeft();
                                    newYear = ((ViewConfig) msg.obj).getTop();
                                    newMonth = ((ViewConfig) msg.obj).getRight();
                                    newDay= ((ViewConfig) msg.obj).getBottom();
                                    int oldYear, oldMonth, oldDay;
                                    oldYear = ((ViewConfig) msg.obj).getWidth();
                                    oldMonth = ((ViewConfig) msg.obj).getSpacing();
                                    oldDay = ((ViewConfig) msg.obj).getHeight();
                                    // Same packing and unchanged-date check as in the start
                                    // picker.
                                    if (!(newYear == oldYear && newMonth == oldMonth && newDay == oldDay)) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Calendar.YEAR, newYear);
                                        cal.set(Calendar.MONTH, newMonth);
                                        cal.set(Calendar.DAY_OF_MONTH, newDay);
                                        // The end is set to 23:59:00 of the chosen day, so picking
                                        // the 10th gives the 10th at 23:59:00 and the range
                                        // includes that day.
                                        cal.set(Calendar.SECOND, 0);
                                        cal.set(Calendar.MINUTE, 59);
                                        cal.set(Calendar.HOUR_OF_DAY, 23);
                                        toMillis = cal.getTimeInMillis();
                                        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor edt = pref.edit();
                                        edt.putLong(getString(R.string.appShPref_htmlDlg_to), cal.getTimeInMillis());
                                        edt.commit();

                                        ((Button)findViewById(R.id.html_to_btn)).setText(DateUtils.formatDayMonthYear(activity, cal));
                                        // The same test runs after either date changes, so
                                        // whichever date was changed last decides OK's state.
                                        if (fromMillis > toMillis) {
                                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(false);
                                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(100);
                                        } else {
                                            ((ImageButton) findViewById(R.id.ok_btn)).setEnabled(true);
                                            ((ImageButton) findViewById(R.id.ok_btn)).setImageAlpha(255);
                                        }

                                    }
                                }
                                return false;
                            }
                        }
                        , v //View btnTrigger
                );
            }
        } );
        //pasižymėjim
        ((CheckBox)findViewById(R.id.groups_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each checkbox writes its flag at once with commit, on the UI thread. The choice
                // therefore persists even if the dialog is closed without pressing OK.
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlDlg_inc_groups), isChecked);
                edt.commit();

            }
        });
        ((CheckBox)findViewById(R.id.customers_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlDlg_inc_customers), isChecked);
                edt.commit();

            }
        });
        ((CheckBox)findViewById(R.id.employees_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlDlg_inc_employees), isChecked);
                edt.commit();

            }
        });
        ((CheckBox)findViewById(R.id.services_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlDlg_inc_srvcs), isChecked);
                edt.commit();

            }
        });
        ((CheckBox)findViewById(R.id.payments_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlDlg_inc_payments), isChecked);
                edt.commit();
            }
        });
        //cb21
        ((CheckBox)findViewById(R.id.rsv_dur_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_dur), isChecked);
                edt.commit();
            }
        });
        ((CheckBox)findViewById(R.id.rsv_title_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_title), isChecked);
                edt.commit();
            }
        });
        ((CheckBox)findViewById(R.id.rsv_employee_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_employee), isChecked);
                edt.commit();
            }
        });
        ((CheckBox)findViewById(R.id.rsv_participants_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_participants), isChecked);
                edt.commit();
            }
        });
        ((CheckBox)findViewById(R.id.rsv_srvcs_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_srvcs), isChecked);
                edt.commit();
            }
        });
        ((CheckBox)findViewById(R.id.rsv_desc_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edt = pref.edit();
                edt.putBoolean(getString(R.string.appShPref_htmlRsv_desc), isChecked);
                edt.commit();
            }
        });
//OK
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //ruošiam eksportą
                // 1- check permission
                AuthHelper ah = new AuthHelper();
                // If the user is not signed in, sign-in is requested and this click ends there;
                // onActivityResult clicks OK again once sign-in succeeds. If signed in, the export
                // task starts with a placeholder title.
                if (!ah.isSignedIn(activity))
                    ah.requestSignIn(activity);
                else {
                    // 2- ruošiams grąžintinį failą HTML
                    new ReportExportTask(activity, "...")
                            .execute(new Void[0]);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK result carrying this request code is handled. A cancelled or failed
        // sign-in leaves the dialog as it was.
        final int REQUEST_ACCOUNT_PICKER = 17032;


        if (resultCode == RESULT_OK && requestCode == REQUEST_ACCOUNT_PICKER) {
            AuthHelper ah = new AuthHelper();
            // handleSignInResult gets the returned Intent before isSignedIn is checked again, so
            // the retry below runs only when sign-in has taken effect.
            ah.handleSignInResult(activity, intent);
            if (ah.isSignedIn(getApplicationContext())) {
                // migrateBcpPath runs first, then the controls are disabled and OK is clicked in
                // code. This time OK takes the signed-in branch and starts ReportExportTask.
                ConfigStore.migrateBcpPath(getApplicationContext());
                setControlsEnabled(false);
                findViewById(R.id.ok_btn).callOnClick();
            }
        }
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated. It
     * reapplies the insets and reloads dates, checkboxes and listeners from preferences. The
     * static fields set in onCreate keep their values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        loadDialogState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme is applied and the title feature requested before setContentView, because
        // Android requires window features to be requested before content is added.
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.html_rpt_items_dlg);

        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        // The statics are reset because they would otherwise keep values left by an earlier
        // instance in the same process.
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;

        viewDays = 7;
        employeeId = -1;
        if (getIntent() != null) {
            viewDays = getIntent().getIntExtra("vd", 7);
            employeeId = getIntent().getLongExtra("ei", -1);
        }
        // The y, m and d extras are taken only when all three are present. For example, with y and
        // m but no d, this branch is skipped and selectedYear stays -1. The fallback then reads y
        // and m from the Intent and takes today's day of month for d.
        if (getIntent() != null &&
                getIntent().hasExtra("y") && getIntent().hasExtra("m") && getIntent().hasExtra("d")) {
            selectedYear = getIntent().getIntExtra("y", -1);
            selectedMonth = getIntent().getIntExtra("m", -1);
            selectedDay = getIntent().getIntExtra("d", -1);
        }
        if (selectedYear == -1) {
            Calendar cl = Calendar.getInstance();
            selectedYear = getIntent().getIntExtra("y", cl.get(Calendar.YEAR));
            selectedMonth = getIntent().getIntExtra("m", cl.get(Calendar.MONTH));
            selectedDay = getIntent().getIntExtra("d", cl.get(Calendar.DAY_OF_MONTH));
        }

        // loadDialogState comes last because it looks up views inflated by setContentView.
        loadDialogState();
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    protected void onDestroy() {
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
    }

    /**
     * An inner, non-static task, so it can call the outer getApplicationContext and
     * setControlsEnabled and read the static report fields. It is a raw AsyncTask: doInBackground
     * delegates to buildReport and onPostExecute to showReportResult.
     */
    class ReportExportTask extends AsyncTask {
        Activity activity;
        String dialogTitle;
        public ReportExportTask(Activity activity, String dialogTitle) {
            this.activity = activity;
            this.dialogTitle = dialogTitle;
        }
         /**
          * Each of the two result strings is replaced by the not-saved text when its step throws,
          * and showReportResult compares both against that text.
          */
         protected String htmlResult = "";
         protected String exportResult = "";

        /**
         * Runs on the background thread. The report window comes from selectedYear, selectedMonth,
         * selectedDay and viewDays set in onCreate, not from the stored from and to values.
         */
        protected Integer buildReport(Void... voids)
        {
            DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
            ConfigStore cfgStore = new ConfigStore(getApplicationContext());

            if (activity != null) {
                // greg1 is the selected day with the hour set to 1, while its minutes, seconds and
                // milliseconds keep the current time. greg2 is the same day at 00:00:00 plus
                // viewDays. For example, day 5 with viewDays 7 gives a start on the 5th at
                // 01:mm:ss and an end on the 12th at 00:00:00. Calendar.add carries the end across
                // month and year boundaries.
                Calendar greg1 = Calendar.getInstance();
                greg1.set(Calendar.YEAR, selectedYear);
                greg1.set(Calendar.MONTH, selectedMonth);
                greg1.set(Calendar.DAY_OF_MONTH, selectedDay);
                greg1.set(Calendar.HOUR_OF_DAY, 1);

                Calendar greg2 = Calendar.getInstance();
                greg2.set(Calendar.YEAR, selectedYear);
                greg2.set(Calendar.MONTH, selectedMonth);
                greg2.set(Calendar.DAY_OF_MONTH, selectedDay);
                greg2.set(Calendar.SECOND, 0);
                greg2.set(Calendar.MINUTE, 0);
                greg2.set(Calendar.HOUR_OF_DAY, 0);
                greg2.add(Calendar.DATE, viewDays);

                try {
                    // The calendar report covers greg1 to greg2 for employeeId, and its returned
                    // string is kept for the failure check.
                    htmlResult = HtmlReport.exportCalendarReport(
                                    activity
                                    , dbh, cfgStore,
                                    employeeId,
                                    greg1, greg2,
                                    true
                    );
                    // After setPendingLoad, the loop polls every 50 ms, about 140 checks in all,
                    // and leaves early once isPendingLoad turns false.
                    ActHtmlViewer.setPendingLoad();//iššokusiai exposrto užduočiai iniciuojama vartotojo akt.buvimo stabdžia
                    long startTime = System.currentTimeMillis();

                    // waits at most 7 s for the viewer
                    while (ActHtmlViewer.isPendingLoad() && System.currentTimeMillis() - startTime < 7000) {
                        Thread.sleep(50);
                    }
                }catch(Exception e){
                    // Any exception in this block, including an interruption of Thread.sleep,
                    // marks the HTML step as failed.
                    htmlResult = activity.getString(R.string.text_file_not_saved);
                }

                try {
                    // A fixed 250 ms pause separates the two export steps.
                    Thread.sleep(250);
// 2- tikrinam account picker tipas
                    AuthHelper ah = new AuthHelper();
                    // Sign-in is checked again on the background thread. If the user is signed
                    // out, sign-in is requested from here and exportResult keeps its earlier
                    // value.
                    if (!ah.isSignedIn(SelRsvItems4rptDlg.this.activity)) {
                        ah.requestSignIn(SelRsvItems4rptDlg.this.activity);
                    } else {
                        // The full export's returned string is kept so showReportResult can
                        // compare it against the not-saved text.
                        exportResult = HtmlReport.exportFullReport(
                                activity,
                                dbh,
                                employeeId, true);
                    }
                }catch(Exception e){
                    exportResult = activity.getString(R.string.text_file_not_saved);
                }
            }
            // The returned value carries no status. Success is judged only from the two result
            // strings.
            return 1;
        }

        /**
         * Runs on the UI thread through onPostExecute and always re-enables the controls first. A
         * dialog appears only when at least one step stored the not-saved text; on success nothing
         * more is shown here.
         */
        protected void showReportResult(Integer result) {
            setControlsEnabled(true);
            String notSaved = activity.getString(R.string.text_file_not_saved);
            if(notSaved.equals(htmlResult)
                || notSaved.equals(exportResult)){
                String errMsg = activity.getString(R.string.text_file_not_saved);

                HtmlReport.showResultDialog(activity, true, errMsg);
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because OK passes a Void[] to execute, and varargs hands that array
            // on as the parameter array itself. Passing other argument types would throw
            // ClassCastException.
            return buildReport((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showReportResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts. It disables the controls so
            // neither date nor OK can be used during the export, and it does nothing when no
            // activity was given.
            if(activity == null) return;
            setControlsEnabled(false);
        }
    }//task
}
