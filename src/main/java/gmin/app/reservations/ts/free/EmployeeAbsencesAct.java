/*
 * Shows employees' absences in a grid built around one selected day, held in the static
 * selectedDate. The arrow buttons, the month picker, setDate and a date-set listener change that
 * day. Each of these paths cancels any running LoadTask and starts a new one, and most also
 * refresh the date button label. LoadTask disables the navigation and OK buttons, fills the day
 * headers and the absence grid through AbsenceCalendarBuilder off the UI thread, and then enables
 * the buttons again. The DatabaseHelper is told when each task starts and ends, and onStart
 * triggers the first load and a reload each time the screen is started again.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.activity.ComponentActivity;

import app.dialog.ViewConfig;
import app.support.AbsenceCalendarBuilder;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ThemeUtils;
import app.support.FooterMenu;
import app.support.MonthCalendarPicker;

import app.cloud.AuthHelper;

import gmin.app.reservations.ts.free.rpt.SelEmpl4absrptDlg;

import java.util.Calendar;

public class EmployeeAbsencesAct extends ComponentActivity {

    /**
     * Static, so every instance of this activity shares one selected day. onCreate resets it to
     * the current time, and LoadTask reads it from its background thread.
     */
    private static Calendar selectedDate;
    /**
     * Count passed to both AbsenceCalendarBuilder calls on each load.
     */
    private static int maxEntries = 31;
    /**
     * Days moved per arrow click; with 7, the left arrow moves one week back and the right arrow
     * one week forward.
     */
    private static int arrowStepDays = 7;

    /**
     * Reference to this activity for the anonymous listeners and LoadTask, which pass it to
     * helpers and use it for findViewById.
     */
    ComponentActivity activity = this;
    DatabaseHelper databaseHelper;
    ConfigStore settings;
    private FooterMenu helper;
    /**
     * Built while the activity is constructed on the main thread, so it uses that thread's looper;
     * LoadTask posts its button updates through it.
     */
    Handler handler = new Handler();
    LoadTask loadTask = null;

    Calendar currentCalendar = Calendar.getInstance();
    Calendar scratchCalendar = Calendar.getInstance();

    /**
     * Returns true for any message without acting on it; onActivityResult hands it the message
     * built after a sign-in.
     */
    final Handler.Callback emptyCallback = new Handler.Callback() {
        public boolean handleMessage(Message param1Message) {
            return true;
        }
    };

    /**
     * Accepts only years 1971 to 2100, the same range the arrows enforce; a pick outside it is
     * ignored. The month arrives zero-based, as DatePicker reports it, and is stored as MONTH.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker param1DatePicker, int year, int month, int day) {
            if (year >= 1971 && year <= 2100) {
                selectedDate.set(1, year);
                selectedDate.set(2, month);
                selectedDate.set(5, day);
                // cancel(true) asks the previous load to stop, interrupting its thread, before a
                // new load is started for the new day.
                if (EmployeeAbsencesAct.this.loadTask != null &&
                        !EmployeeAbsencesAct.this.loadTask.isCancelled())
                    EmployeeAbsencesAct.this.loadTask.cancel(true);
                EmployeeAbsencesAct.this.loadTask = new LoadTask(EmployeeAbsencesAct.this.handler);
                EmployeeAbsencesAct.this.loadTask.execute(new Void[0]);
            }
        }
    };

    /**
     * Called from onStart: refreshes the label and restarts the load for whatever day selectedDate
     * holds.
     */
    private void reloadData() {
        updateDateButton();
        if (this.loadTask != null && !this.loadTask.isCancelled())
            this.loadTask.cancel(true);
        this.loadTask = new LoadTask(this.handler);
        this.loadTask.execute(new Void[0]);
    }

    /**
     * Returns true when the day moved and a load started, and false when the step would leave the
     * years 1971 to 2100. The direction is -1 only for the left arrow, so any other view moves
     * forward.
     */
    public boolean onArrowClicked(View paramView) {
        int min = -1;

        if (paramView.getId() != R.id.date_arr_left)
            min = 1;

        // The step is computed on a copy so selectedDate stays untouched when the result is
        // refused. Example: from day 3 of a month, the left arrow adds -7 days and lands on day 27
        // of the previous month, and the year rolls back when that month is a December.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeInMillis(selectedDate.getTimeInMillis());
        tmpCal.set(13, 0);
        tmpCal.set(11, 1);
        tmpCal.add(5, min * arrowStepDays);

        // Example of a refusal: stepping left from the first days of 1971 ends in 1970, so nothing
        // changes and false is returned.
        if (tmpCal.get(1) >= 1971 && tmpCal.get(1) <= 2100) {
            // The time fields are set to 00:01:00 before the new year, month and day are copied
            // over.
            selectedDate.set(13, 0);
            selectedDate.set(12, 1);
            selectedDate.set(11, 0);
            selectedDate.set(1, tmpCal.get(1));
            selectedDate.set(2, tmpCal.get(2));
            selectedDate.set(5, tmpCal.get(5));
            switch (tmpCal.get(7)) {
                default:
                    break;
                case Calendar.SUNDAY:
                    activity.getString(R.string.text_weekday_Sun);
                    break;
                case Calendar.MONDAY:
                    activity.getString(R.string.text_weekday_Mon);
                    break;
                case Calendar.TUESDAY:
                    activity.getString(R.string.text_weekday_Tue);
                    break;
                case Calendar.WEDNESDAY:
                    activity.getString(R.string.text_weekday_Wed);
                    break;
                case Calendar.THURSDAY:
                    activity.getString(R.string.text_weekday_Thu);
                    break;
                case Calendar.FRIDAY:
                    activity.getString(R.string.text_weekday_Fri);
                    break;
                case Calendar.SATURDAY:
                    activity.getString(R.string.text_weekday_Sat);
                    break;
            }
            // The label is refreshed before the new load starts, so it shows the new day while the
            // buttons are disabled.
            updateDateButton();
            if (this.loadTask != null && !this.loadTask.isCancelled())
                this.loadTask.cancel(true);
            this.loadTask = new LoadTask(this.handler);
            this.loadTask.execute(new Void[0]);
            return true;
        }
        ;
        return false;
    }

    public void setDate(int year, int month, int day) {

        selectedDate.set(1, year);
        selectedDate.set(2, month);
        selectedDate.set(5, day);
        updateDateButton();

        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);

        loadTask = new LoadTask(handler);
        loadTask.execute(new Void[0]);
    }

    /**
     * Builds a fresh Calendar at 01:00 on the selected day, dropping the time selectedDate holds.
     * It shows that day's weekday and its day, month and year on the date button, joined by " - ".
     */
    void updateDateButton() {

        Calendar tmpCal = Calendar.getInstance();
        tmpCal.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH), 1, 0);
        String dateStr = DateUtils.formatWeekday(getApplicationContext(), tmpCal) +
                " - " + DateUtils.formatDayMonthYear(getApplicationContext(), tmpCal);
        ((Button) findViewById(R.id.date_buttonH)).setText(dateStr);
    }

    /**
     * Only RESULT_OK results are handled; any other result leaves the screen as it is.
     */
    protected void onActivityResult(int activityId, int resultId, Intent data) {
        super.onActivityResult(activityId, resultId, data);

        if (resultId == Activity.RESULT_OK)

            if (activityId == 0x4288) {
                // For request code 0x4288 the returned Intent goes to AuthHelper. Once it reports
                // a signed-in user, ConfigStore.migrateBcpPath runs and a message with arg1 set to
                // srch_opt_save is passed to emptyCallback.
                AuthHelper authHelper = new AuthHelper();
                authHelper.handleSignInResult(activity, data);
                if (authHelper.isSignedIn(getApplicationContext())) {
                    ConfigStore.migrateBcpPath(getApplicationContext());
                    Message message = new Message();
                    message.arg1 = R.id.srch_opt_save;
                    this.emptyCallback.handleMessage(message);
                }
            } else if (activityId == activity
                    .getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID)) {

                // An edit finished with OK leaves the day unchanged, so only the grid is reloaded
                // and the label is left alone.
                if (loadTask != null && !loadTask.isCancelled())
                    loadTask.cancel(true);

                loadTask = new LoadTask(handler);
                loadTask.execute(new Void[0]);

            }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // The insets are applied again after a configuration change, as in onCreate.
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ThemeUtils.applyActivityTheme(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, which
        // would otherwise throw.
        requestWindowFeature(1);
        setContentView(R.layout.employee_absence_cal_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        // settings and databaseHelper exist before any LoadTask runs, because the first load comes
        // from onStart, which follows onCreate.
        settings = new ConfigStore(this.activity);
        databaseHelper = new DatabaseHelper(this.activity);

        // Resets the shared day to now on every creation, so a new instance does not inherit the
        // day left by an earlier one.
        selectedDate = Calendar.getInstance();

        ((ImageButton) findViewById(R.id.date_arr_left))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        onArrowClicked(param1View);
                    }
                });
        ((ImageButton) findViewById(R.id.date_arr_right))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        onArrowClicked(param1View);
                    }
                });
        ((Button) findViewById(R.id.date_buttonH))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        MonthCalendarPicker picker = new MonthCalendarPicker();
                        // Opens the picker at the selected day, anchored to the date button. The
                        // callback receives a ViewConfig carrying both the picked and the previous
                        // year, month and day.
                        picker.show(EmployeeAbsencesAct.this.activity,
                                EmployeeAbsencesAct.selectedDate.get(Calendar.YEAR),
                                EmployeeAbsencesAct.selectedDate.get(Calendar.MONTH),
                                EmployeeAbsencesAct.selectedDate.get(Calendar.DAY_OF_MONTH),
                                R.id.date_buttonH, new Handler.Callback() {
                                    public boolean handleMessage(Message param2Message) {
                                        if (param2Message != null &&
                                                param2Message.obj != null &&
                                                (param2Message.obj instanceof ViewConfig)) {
                                            // i is overwritten by getBottom two lines below, so it
                                            // ends up holding the picked day.
                                            int i = ((ViewConfig) param2Message.obj).getLeft();
                                            int y = ((ViewConfig) param2Message.obj).getTop();
                                            int m = ((ViewConfig) param2Message.obj).getRight();
                                            i = ((ViewConfig) param2Message.obj).getBottom();
                                            // Reload only when the picked date differs from the previous one
                                            if (y != ((ViewConfig) param2Message.obj).getWidth()
                                                    || m != ((ViewConfig) param2Message.obj).getSpacing()
                                                    || i != ((ViewConfig) param2Message.obj).getHeight()) {
                                                // The picker reports the picked year, zero-based
                                                // month and day, stored as YEAR, MONTH and
                                                // DAY_OF_MONTH.
                                                selectedDate.set(1, y);
                                                selectedDate.set(2, m);
                                                selectedDate.set(5, i);
                                                updateDateButton();
                                                if (EmployeeAbsencesAct.this.loadTask != null &&
                                                        !EmployeeAbsencesAct.this.loadTask.isCancelled())
                                                    EmployeeAbsencesAct.this.loadTask.cancel(true);
                                                EmployeeAbsencesAct.this.loadTask = new EmployeeAbsencesAct.LoadTask(EmployeeAbsencesAct.this.handler);
                                                EmployeeAbsencesAct.this.loadTask.execute(new Void[0]);
                                            }
                                        }
                                        return false;
                                    }
                                },
                                EmployeeAbsencesAct.this.findViewById(R.id.date_buttonH));
                    }
                });
        findViewById(R.id.htm_btn)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        // Opens SelEmpl4absrptDlg with request code 17412.
                        Intent intent = new Intent(activity, SelEmpl4absrptDlg.class);
                        startActivityForResult(intent, 17412);
                    }
                });
        findViewById(R.id.ok_btn)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param1View) {
                        // -1 is the value of Activity.RESULT_OK.
                        setResult(-1);
                        finish();
                    }
                });
        DateScrollSync.install(activity);
        ServiceScrollSync.install(activity);
        helper = new FooterMenu();
        helper.setUpMenu(activity);
    }

    protected void onDestroy() {

        // databaseHelper is null if onCreate did not reach its construction, hence the check
        // before closing. A load still running closes it when it ends.
        if (this.databaseHelper != null)
            this.databaseHelper.closeWhenIdle();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every later restart of the activity, so the grid is first
        // loaded here and refreshed when the user comes back from another screen.
        reloadData();
    }

    /**
     * An AsyncTask instance can execute only once, which is why every caller builds a new LoadTask
     * instead of running the old one again.
     */
    class LoadTask extends AsyncTask<Void, Void, Integer> {
        private Handler handler;

        public LoadTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * Always yields 0. With no handler the grid is left untouched; otherwise the headers are
         * built before the grid, both from selectedDate and maxEntries.
         */
        protected Integer loadDataInBackground(Void... param1VarArgs) {
            Integer.valueOf(0);
            if (this.handler == null)
                return Integer.valueOf(0);
            AbsenceCalendarBuilder.populateDayHeaders(EmployeeAbsencesAct.this.activity, EmployeeAbsencesAct.this.settings, this.handler, selectedDate, maxEntries);

            AbsenceCalendarBuilder.populateAbsenceGrid(EmployeeAbsencesAct.this.activity, EmployeeAbsencesAct.this.databaseHelper, EmployeeAbsencesAct.this.settings, this.handler, selectedDate, maxEntries);

            return Integer.valueOf(0);
        }

        protected Integer doInBackground(Void... param1VarArgs) {
            return loadDataInBackground(param1VarArgs);
        }

        /**
         * Runs on the UI thread when the load finished without being cancelled. taskEnded matches
         * the taskStarted call made in onPreExecute.
         */
        protected void onPostExecute(Integer param1Integer) {
            enableButtons(param1Integer);
            EmployeeAbsencesAct.this.databaseHelper.taskEnded();
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so taskEnded still runs.
         * The buttons stay disabled here, and in this class every cancel is followed by a new task
         * whose completion enables them.
         */
        protected void onCancelled(Integer param1Integer) {
            EmployeeAbsencesAct.this.databaseHelper.taskEnded();
        }

        /**
         * The re-enabling is posted through the handler rather than done in place, mirroring how
         * onPreExecute disabled the same four buttons.
         */
        protected void enableButtons(Integer param1Integer) {
            if (this.handler == null)
                return;
            this.handler.post(new Runnable() {
                public void run() {
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.ok_btn)).setEnabled(true);
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_arr_left)).setEnabled(true);
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_arr_right)).setEnabled(true);
                    ((Button) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_buttonH)).setEnabled(true);
                }
            });
        }

        /**
         * Runs on the UI thread before the background work and reports the task as started first.
         * The disabling is posted to the handler, so it runs after this method returns.
         */
        protected void onPreExecute() {
            EmployeeAbsencesAct.this.databaseHelper.taskStarted();
            if (this.handler == null)
                return;
            this.handler.post(new Runnable() {
                public void run() {
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.ok_btn)).setEnabled(false);
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_arr_left)).setEnabled(false);
                    ((ImageButton) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_arr_right)).setEnabled(false);
                    ((Button) EmployeeAbsencesAct.this.activity
                            .findViewById(R.id.date_buttonH)).setEnabled(false);
                }
            });
        }
    }
}
