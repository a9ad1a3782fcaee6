/*
 * Runs the main calendar screen. It has a date bar with arrows and a month picker, an hour grid
 * that HourGridBuilder.reload refreshes for the selected date, day span and employee, a strip of
 * reservations held in the cache state, and a footer with details of the tapped reservation.
 * Popups on hours, reservations and date labels pass their button ids to onHourMenuClick,
 * onItemMenuClick or handleDateMenuAction. These change reservation rows through dbHelper, re-run
 * the reminder scheduler where rows are deleted or moved by date, and reload the grid. The
 * selected date, employee, view span and the static selectedView are shared by these handlers.
 * onCreate creates dbHelper, settings and appConfig before anything else uses them, onStart
 * re-reads the config and the day span, and onResume restores the employee from shared preferences
 * and rebuilds the cache strip and the grid.
 */
package gmin.app.reservations.ts.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import app.dialog.ContactList;
import app.dialog.PopupHelper;
import app.dialog.ViewConfig;

import com.google.android.gms.ads.AdView;

import app.support.AdBannerLoader;
import app.support.ConfigStore;
import app.support.ColumnWidthDialog;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.DbTimestamps;
import app.support.DeleteDialogHelper;
import app.support.ElapsedTimerBinder;
import app.support.EmployeeButtonAnimator;
import app.support.EmployeeDao;
import app.support.FooterMenu;
import app.support.GroupRepository;
import app.support.InterstitialAdTask;
import app.support.LicenseChecker;
import app.support.MonthCalendarPicker;
import app.support.PermissionUtils;
import app.support.PhoneActions;
import app.support.ReservationDb;
import app.support.ReservationRepository;
import app.support.SelectDialogs;
import app.support.SmsDialogHelper;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;
import app.support.WhatsAppDialogHelper;

import app.reminders.ReminderScheduler;
import app.reminders.ReservationSmsSender;
import app.reminders.SmsReminderSender;

import app.schedule.views.SelectableButton;
import prompts.NtbcpPrompt;

import gmin.app.reservations.ts.free.rmd.AlarmAudioService;
import gmin.app.reservations.ts.free.rpt.SelRsvItems4rptDlg;
import gmin.app.reservations.ts.free.srch2.SearchResourceRsv_v2;
import gmin.app.reservations.ts.free.srch2.SearchRsv_v2;
import gmin.app.reservations.ts.free.tdl.ToDoTasksActivity;
import gmin.app.reservations.ts.free.vehicles.ActVehiclesList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * MAIN APPLICATION VIEW
 */
@SuppressLint("Range")
public class CsAppMl21Activity extends ComponentActivity {
    private boolean isBusy = false;
    /**
     * The same object as this, kept in a field so the anonymous callbacks below can reach the
     * activity, since inside them a plain this names the callback. hostActivity holds the same
     * object typed as Activity.
     */
    private final ComponentActivity thisActivity = this;
    /**
     * Static, so it outlives a single instance. onCreate resets it to -1, onPause writes it to
     * shared preferences and onResume reads it back. A value of -1 stands for all employees, as
     * set in loadEmployee.
     */
    private static long selectedEmployeeId = 1;
    private DatabaseHelper dbHelper;
    private ConfigStore settings;
    /**
     * Set from the "to_time" extra that a search screen returns, and reset to empty before each
     * such result is read.
     */
    String targetTime = "";
    /**
     * All config rows as read by ConfigStore.readAllConfig. They are loaded in onCreate and
     * onStart and again after saveViewDays. getViewDays, the cache label choice, the arrow
     * stepping and the absence-conflict checks read from this copy rather than from the database.
     */
    ContentValues appConfig = null;
    /**
     * Created by the first showAppointmentInfo and refreshed on later calls. Its thread is stopped
     * each time the footer is hidden, and on pause and destroy.
     */
    ElapsedTimerBinder durationHelper;
    /**
     * Created in onCreate when LicenseChecker.hasAccess is false, or in onResume when
     * LicenseChecker.isAdbSubscribed is false and no task exists yet. onResume enables its ads,
     * onPause disables them, and Back asks it to show an interstitial before the screen exits.
     */
    InterstitialAdTask loadTask;
    /**
     * Calendar fields of the shown date, with the month zero-based as Calendar.MONTH returns it.
     * They stay -1 until onCreate fills them from the intent extras or from today's date.
     */
    int selectedYear = -1, selectedMonth = -1, selectedDay = -1;

    /**
     * The button the last popup or hour tap was opened for: a ReservationButton for the
     * reservation menus and a SelectableButton for the hour menus. The menu handlers and delete
     * callbacks cast it back, so it must be set before the matching popup buttons can be pressed.
     */
    static View selectedView;
    /**
     * Start time for the dialog built in onCreateDialog case 2, and where timeSetListener stores
     * the chosen time.
     */
    static int pickedHour, pickedMinute;
    /**
     * Theme index taken in onCreate. onStart and the settings result compare it with the current
     * index and restart the activity when they differ.
     */
    private static int savedThemeId;

    float scaleDivider = 1.0F;
    /**
     * Number of days the grid shows. onCreate sets it to 1, onStart replaces it with getViewDays,
     * and the day/week switch changes it through saveViewDays. onDateArrowClick steps by single
     * days when it is below 7 and by whole spans otherwise.
     */
    int viewDays = -1;

    private final Activity hostActivity = this;
    private AdView adView;

    /**
     * The intent this instance was started with, captured in onCreate.
     */
    Intent launchIntent = null;
    OrientationEventListener orientationListener = null;
    /**
     * Receives the selected employee id in loadEmployee. onCreate replaces it with a bound
     * instance.
     */
    private EmployeeButtonAnimator employeeSelector;

    /**
     * Built with the no-argument constructor in a field initializer, so it uses the looper of the
     * thread that constructs the activity. It is passed to the grid builder, the timer binder and
     * PermissionUtils, and posts the delayed finish after a permission result.
     */
    Handler handler = new Handler();

    //
    // to co trzeba wwyswietlic w miescu 'gry' otwarcia menu kontekstowego
    //
    final Handler.Callback searchMenuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {

                case R.id.searchbycustomer_btn:
                    startActivityForResult(new Intent(
                                    thisActivity, SearchRsv_v2.class),
                            thisActivity.getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
                    break;

                case R.id.searchbygroup_btn:
                    Intent intent = new Intent(thisActivity,
                            SearchResourceRsv_v2.class);
                    // Mode 1 opens the resource search by group. Its request code
                    // SEARCH_GROUP_RESERVATIONS_ACT_ID sends the result to its own branch in
                    // onActivityResult, and that branch does the same date and to_time handling as
                    // the plain search branch.
                    intent.putExtra("m", Integer.valueOf(1));
                    thisActivity.startActivityForResult(intent,
                            thisActivity.getResources().getInteger(R.integer.SEARCH_GROUP_RESERVATIONS_ACT_ID));
                    break;

                case R.id.searchbyemployee_btn:
                    Intent intent2 = new Intent(thisActivity,
                            SearchResourceRsv_v2.class);
                    // Mode 2 opens the same screen for employees. It reuses
                    // SEARCH_RESERVATIONS_ACTIVITY_ID, so its result is handled like the customer
                    // and text searches.
                    intent2.putExtra("m", Integer.valueOf(2));
                    thisActivity.startActivityForResult(intent2,
                            thisActivity.getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
                    break;

                case R.id.searchbytext_btn:
                    Intent intent3 = new Intent(
                            thisActivity, SearchRsv_v2.class);
                    // Same screen as the customer search, switched into text mode by the "md"
                    // extra.
                    intent3.putExtra("md", SearchRsv_v2.MODE_TEXT);
                    thisActivity.startActivityForResult(intent3,
                            thisActivity.getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    //
    // to co trzeba wwyswietlic w miescu 'gry' otwarcia menu kontekstowego
    //
    final Handler.Callback mainMenuCallback = new Handler.Callback() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {

                // Cycles the grid span 7 to 14 to 31 and back to 7, storing a matching scale
                // divider of 1.0, 1.5 or 2.0. For example, a span of 14 becomes 31 with divider
                // 2.0. Any other span, such as the 1 set in onCreate, is left as it is, and the
                // stored divider is written back unchanged.
                case R.id.app_opt_dayWeekSwitch:


                    SharedPreferences myPrefs;
                    myPrefs = getSharedPreferences(getPackageName(),
                            MODE_PRIVATE);
                    SharedPreferences.Editor myEd = myPrefs.edit();

                    // Local variable that shadows the field of the same name. Only the
                    // shared-preferences copy is updated here.
                    float scaleDivider = myPrefs.getFloat(getString(R.string.shPref_scaleDivider), 1.0F);
                    int days = DayViewBuilder.getViewDays(hostActivity, settings);

                    if (days == 7) {
                        days = 14;
                        scaleDivider = 1.5F;
                        saveViewDays(days);
                    } else if (days == 14) {
                        days = 31;
                        scaleDivider = 2.0F;
                        saveViewDays(days);
                    } else if (days == 31) {
                        days = 7;
                        scaleDivider = 1.0F;
                        saveViewDays(days);
                    }

                    myEd.putFloat(getString(R.string.shPref_scaleDivider), scaleDivider);
                    // commit writes synchronously, so the new instance started just below already
                    // sees the new divider.
                    myEd.commit();

                    // Restarts the screen on the same date by passing y, m and d, which onCreate
                    // reads. Because these extras are present, a Back press in the new instance
                    // takes the RESULT_CANCELED exit in onKeyDown instead of the normal exit path.
                    final Intent intent = new Intent(thisActivity, thisActivity.getClass());
                    intent.putExtra("y", selectedYear);
                    intent.putExtra("m", selectedMonth);
                    intent.putExtra("d", selectedDay);
                    thisActivity.finish();
                    thisActivity.startActivity(intent);
                    thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    break;

                case R.id.app_opt_tasks:
                    startActivityForResult(new Intent(thisActivity,
                                    ToDoTasksActivity.class),
                            getResources().getInteger(R.integer.TODOTASKLIST_ACTIVITY_ID));
                    break;

                case R.id.app_opt_employee:

                    // Opens the list screen with md 0 under EMPLOYEES_SCHEDULE_ACTIVITY_ID. On an
                    // OK result, onActivityResult checks that the selected employee still exists
                    // before reloading.
                    Intent i = new Intent(thisActivity, ActVehiclesList.class);
                    i.putExtra("md", 0);
                    startActivityForResult(i, getResources().getInteger(R.integer.EMPLOYEES_SCHEDULE_ACTIVITY_ID));
                    break;

                case R.id.app_opt_customers:
                    startActivityForResult(new Intent(thisActivity,
                                    CustomersActivity.class),
                            getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID));
                    break;

                case R.id.app_opt_settings:
                    startActivityForResult(new Intent(thisActivity,
                                    AppConfigActivity.class),
                            getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID));
                    break;

                case R.id.app_opt_search:
                    // Shows the search chooser anchored at the date button. Its four buttons are
                    // routed to searchMenuCallback.
                    app.support.PopupHelper.showPopup(
                            hostActivity,
                            searchMenuCallback,
                            R.layout.app_opt_search_sel_dlg,
                            new int[]{R.id.searchbycustomer_btn,
                                    R.id.searchbyemployee_btn, R.id.searchbygroup_btn,
                                    R.id.searchbytext_btn},
                            hostActivity.getString(R.string.text_search),
                            findViewById(R.id.date_buttonH));

                    break;

                case R.id.app_opt_grpmsg:

                    // Started without a request code, so returning from it reaches
                    // onActivityResult only through onResume.
                    Intent smsi = new Intent(hostActivity, MassMessageActivity2.class);
                    smsi.setAction(Intent.ACTION_PICK);
                    startActivity(smsi);

                    break;

                case R.id.app_opt_save2file:

                    // Passes the current date, day span and employee to the report selection.
                    // Request code 17482 matches no branch in onActivityResult, so on return only
                    // the progress overlay is hidden and the config-screen check runs.
                    Intent it = new Intent(hostActivity, SelRsvItems4rptDlg.class);
                    it.setAction(Intent.ACTION_PICK);
                    it.putExtra("y", selectedYear);
                    it.putExtra("m", selectedMonth);
                    it.putExtra("d", selectedDay);
                    it.putExtra("vd", viewDays);
                    it.putExtra("ei", selectedEmployeeId);
                    startActivityForResult(it, 17482);

                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Gets the employee picked in the group select dialog as msg.obj and loads it with a grid
     * reload. The cast unboxes a Long, and any exception, such as one from a different object
     * type, is swallowed so the selection stays as it was.
     */
    final Handler.Callback employeeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            try {
                if (msg.obj != null) {
                    loadEmployee((long) msg.obj, true);
                }
            } catch (Exception e) {}

            return true;
        }
    };


    /**
     * Empties the six footer texts, hides the footer and shows the employee bar and the add button
     * again.
     */
    final Runnable clearFooterRunnable = new Runnable() {
        public void run() {
            ((TextView) findViewById(R.id.fotter_hour_tv)).setText("");
            ((TextView) findViewById(R.id.fotter_dur_tv)).setText("");
            ((TextView) findViewById(R.id.fotter_employee_name)).setText("");
            ((TextView) findViewById(R.id.fotter_cu_name)).setText("");
            ((TextView) findViewById(R.id.fotter_text)).setText("");
            ((TextView) findViewById(R.id.fotter_text2)).setText("");

            findViewById(R.id.listview_footerA).setVisibility(View.GONE);
            findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
        }

    };


    public CsAppMl21Activity() {
    }

    /**
     * @param empId employee id, -1 for all
     * @param forceReload reload the hour grid afterwards
     */
    private void loadEmployee(long empId, boolean forceReload) {

        String empName = "";

        // An id of -1 takes the "All" branch without any database access. This is what lets
        // onCreate call it before dbHelper exists. Any other id is looked up, and an unknown id or
        // an empty row falls back to -1 and "All".
        if (empId == -1) {
            empName = hostActivity.getString(R.string.text_All);
            selectedEmployeeId = -1;
        }
        else {
            ContentValues row = EmployeeDao.getEmployeeValues(empId, hostActivity, dbHelper);
            if (row != null && row.size() != 0) {
                empName = row.getAsString(hostActivity.getString(R.string.tc_emp_name));
                selectedEmployeeId = empId;
            } else {
                selectedEmployeeId = -1;
                empName = hostActivity.getString(R.string.text_All);
            }
        }

        if (employeeSelector == null) { // guard
            employeeSelector = new EmployeeButtonAnimator();
        }

        employeeSelector.setSelectedId(selectedEmployeeId);
        ((TextView) hostActivity.findViewById(R.id.cp_employee_name_btn)).setText(empName);

        // onCreate and onResume pass false because onResume reloads the grid itself right after.
        // The employee button and callback paths pass true.
        if (forceReload == true) {
            HourGridBuilder.reload(
                    hostActivity, dbHelper, settings, handler,
                    selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

        }

        return;
    }

    /**
     * Loads the reservation under selectedView again. If the row is gone it returns false without
     * opening anything; otherwise it reopens the hour item menu anchored at that button. It is
     * used by the WhatsApp entries and after permission request 3893.
     */
    private boolean showReservationMenu() {

        long rsvId = ((ReservationButton) selectedView).getReservationId();
        ContentValues c = ReservationDb.getReservationValues(rsvId, hostActivity, dbHelper);

        if (c == null) {
            return false;
        }

        this.showHourItemMenu(selectedView, this);
        return true;
    }

    /**
     * Stores the span in the field and updates the view-days config row, then re-reads appConfig
     * so later getViewDays calls see the new value. It issues an update, not an insert, so it
     * relies on the row that getViewDays inserts when the key is missing.
     */
    private void saveViewDays(int numOfDays) {

        viewDays = numOfDays;

        String tableName = getResources()
                .getString(R.string.db_tbl_config);

        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(getResources().getString(R.string.tc_cfg_param_name),
                getResources().getString(R.string.app_cfg_param_view_days));
        cv.put(getResources().getString(R.string.tc_cfg_param_value), ""
                + viewDays);

        String whereClause = getResources().getString(
                R.string.tc_cfg_param_name)
                + " = ?";
        String[] whereArgs = { getResources().getString(
                R.string.app_cfg_param_view_days) };

        dbHelper.getWritableDatabase().update(tableName, cv, whereClause,
                whereArgs);
        appConfig = ConfigStore.readAllConfig(getApplicationContext());

        return;
    }


    /**
     * Maps the keep-days config word to a day count: DAY 1, WEEK 7, MONTH 31, YEAR 365, ALWAYS -1.
     * Any other word gives 0. The result goes to ReservationRepository.purgeOldCached in
     * onDestroy.
     */
    private int getKeepDays() {

        int keepDays = 0;

        String x = ConfigStore.getConfigValue(thisActivity,
                getString(R.string.app_cfg_param_keep_days));

        if (x.equals("DAY")) {
            keepDays = 1;
        } else if (x.equals("WEEK")) {
            keepDays = 7;
        } else if (x.equals("MONTH")) {
            keepDays = 31;
        } else if (x.equals("YEAR")) {
            keepDays = 365;
        } else if (x.equals("ALWAYS")) {
            keepDays = -1;
        }

        return keepDays;
    }


    /**
     * -- Akcja z MENU na dacie
     */
    private void handleDateMenuAction(
            int theId, final int year, final int month, final int day, final long employeeId) {

        Intent i;

        // "svi" tells DatePickerAct which action it was opened for. The source date and employee
        // go along so they come back in the result.
        if (theId == R.id.move_all_btn) {
            i = new Intent(hostActivity, DatePickerAct.class);
            i.putExtra("svi", R.id.move_all_btn);
            i.putExtra("y", year);
            i.putExtra("m", month);
            i.putExtra("d", day);
            i.putExtra("eid", employeeId);
            startActivityForResult(i, moveRequestCode);

        } else if (theId == R.id.copy_all_btn) {
            i = new Intent(hostActivity, DatePickerAct.class);
            i.putExtra("svi", R.id.copy_all_btn);
            i.putExtra("y", year);
            i.putExtra("m", month);
            i.putExtra("d", day);
            i.putExtra("eid", employeeId);
            startActivityForResult(i, copyRequestCode);

        } else if (theId == R.id.email_all_btn) {

        } else if (theId == R.id.sms_all_btn) {
            // Collects names and numbers of the people booked on that day for that employee. A
            // null list skips the SMS dialog.
            ContactList cl = ReservationDb.getPersonContacts(thisActivity, dbHelper, year, month, day, employeeId);

            if (cl != null) {
                sendSmsToAll(cl, year, month, day);
            }
        } else if (theId == R.id.column_width_btn) {
            // When the column width dialog reports back, the screen is restarted after 300 ms so
            // the layout is built again from scratch. The callback returns false.
            ColumnWidthDialog.showColumnWidthDialog(
                    thisActivity, findViewById(R.id.date_arr_left), dbHelper, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    setResult(Activity.RESULT_OK);

                                    thisActivity.finish();
                                    thisActivity.startActivity(new Intent(thisActivity, thisActivity.getClass()));
                                    thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            }, 300);
                            return false;
                        }
                    });

        } else if (theId == R.id.delete_all_btn) {
            // Asks for confirmation anchored at the date button. Only the OK button id in msg.arg1
            // deletes anything.
            DeleteDialogHelper.showDeleteDialog(
                    (Button) findViewById(R.id.date_buttonH),
                    "?", "",
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            if (msg.arg1 == R.id.ok_btn) {

                                // Removes every reservation on that date for the given employee.
                                // The alarms are then rescheduled from the database, a timestamp
                                // is saved and the grid is reloaded, all with the activity's
                                // current fields rather than the deleted date.
                                ReservationDb.deleteReservationsOnDate(getApplicationContext(),
                                        dbHelper, year, month, day, employeeId);

                                // ---- update ALARM
                                ReminderScheduler refresher = new ReminderScheduler();
                                // Rebuilds the alarms from the reservation table, so reminders for
                                // deleted rows are dropped. The same two steps follow every delete
                                // or bulk move in this class.
                                refresher.rescheduleAll(getApplicationContext(), dbHelper);

                                app.support.ReminderScheduler rs = new app.support.ReminderScheduler();
                                // Records the current time under kind 2 through
                                // app.support.ReminderScheduler, a different class from the
                                // app.reminders one used just above.
                                rs.saveLastWebCalUpdate(thisActivity, System.currentTimeMillis(), 2);

                                HourGridBuilder.reload(
                                        hostActivity, dbHelper, settings, handler,
                                        selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
                            }

                            return false;
                        }
                    }, false);

        }

        return;
    }


    /**
     * Deletes one reservation by _id and refreshes the reminders. The cancellation SMS (type 2) is
     * sent first, while the row still exists under that id.
     */
    private void deleteReservation(long id) {

        ReservationSmsSender.sendCreatedOrCancelledSms(id, 2, hostActivity, dbHelper);

        String tableName = getApplicationContext().getResources().getString(
                R.string.db_tbl_reservation);
        ContentValues c = new ContentValues();

        dbHelper.getWritableDatabase().setVersion(1);
        dbHelper.getWritableDatabase().setLocale(Locale.getDefault());
        dbHelper.getWritableDatabase().setLockingEnabled(true);

        String[] whereArgs = {""+id};
        // _id is bound as a string argument, for example id 42 becomes the argument "42".
        dbHelper.getWritableDatabase().delete(tableName, "_id = ?", whereArgs);

        // ---- update ALARM
        ReminderScheduler refresher = new ReminderScheduler();
        refresher.rescheduleAll(getApplicationContext(), dbHelper);

        app.support.ReminderScheduler rs = new app.support.ReminderScheduler();
        rs.saveLastWebCalUpdate(thisActivity, System.currentTimeMillis(), 2);

        return;
    }

    /**
     * Deletes every reservation row whose stored date and start hour and minute equal the
     * arguments, then refreshes the reminders. The where clause names no employee or state column,
     * so it matches rows of any employee at that slot. It always returns true.
     */
    private boolean deleteReservationsAt(
            int year, int month, int day, int hour, int minute) {

        String[] whereArgs = { "" + year, "" + month, "" + day, ""+hour, ""+minute };
        String tableName = getApplicationContext().getResources().getString(
                R.string.db_tbl_reservation);

        dbHelper.getWritableDatabase()
                .delete(
                        tableName,
                        "appointment_year == ? AND appointment_month == ? AND appointment_day == ? AND appointment_hour == ? AND appointment_minute == ?",
                        whereArgs);

        // ---- update ALARM
        ReminderScheduler refresher = new ReminderScheduler();
        refresher.rescheduleAll(getApplicationContext(), dbHelper);

        app.support.ReminderScheduler rs = new app.support.ReminderScheduler();
        rs.saveLastWebCalUpdate(thisActivity, System.currentTimeMillis(), 2);

        return true;
    }

    /**
     * Reads the span from appConfig when the key exists. Otherwise it inserts a view-days row with
     * value 7 and returns 7. insertOrThrow throws if the insert fails, and appConfig is not
     * re-read here.
     */
    private int getViewDays() {

        if (appConfig.containsKey(getResources().getString(
                R.string.app_cfg_param_view_days))) {

            return (Integer) appConfig.getAsInteger(getResources().getString(
                    R.string.app_cfg_param_view_days));
        }

        String tableName = getResources().getString(R.string.db_tbl_config);
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(getResources().getString(R.string.tc_cfg_param_name),
                getResources().getString(R.string.app_cfg_param_view_days));
        cv.put(getResources().getString(R.string.tc_cfg_param_value),
                "" + 7);

        dbHelper.getWritableDatabase().insertOrThrow(tableName, null, cv);
        return 7;
    }

    /**
     * Reads the _id and constant-id columns of one customer-group row. When no row matches, the
     * result is an empty ContentValues rather than null.
     */
    private ContentValues loadCustomerGroup(long groupId) {

        ContentValues c = new ContentValues();

        String tableName = getApplicationContext().getResources().getString(
                R.string.db_tbl_cugrp);

        String[] cols = new String[] {"_id",
                getApplicationContext().getResources().getString(
                        R.string.tc_cugrp_const_id) };

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { "" + groupId };

        Cursor cr = dbHelper.getReadableDatabase().query(tableName, cols,
                whereClause, whereArgs, null, null, null, null);

        // moveToFirst fails on an empty cursor, which leaves the values empty. The cursor is
        // closed on both paths.
        if (cr != null && cr.moveToFirst()) {

            c.put("_id", cr.getInt(cr.getColumnIndex("_id")));
            c.put(getApplicationContext().getResources().getString(
                    R.string.tc_cugrp_const_id),
                    cr.getString(cr.getColumnIndex(getApplicationContext()
                            .getResources().getString(
                                    R.string.tc_cugrp_const_id))));
        }

        if (cr != null)
            cr.close();

        return c;
    }

    /**
     * Rebuilds the cache strip from every reservation in the cache state. Each row becomes a
     * ReservationButton with its group background and a label chosen by the label config. A tap
     * highlights the button and fills the footer; a long press opens the cache item menu. It
     * always returns true.
     */
    private boolean loadCacheItems(final Activity activity) {

        final LinearLayout cacheLayout = (LinearLayout) activity.findViewById(R.id.cache_layout);
        // The strip is emptied first so a repeated call, for example after a move to cache, does
        // not show items twice.
        cacheLayout.removeAllViews();

        String tableName = activity.getString(R.string.db_tbl_reservation);
        String[] cols = new String[] {
                "_id",
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_end_hour),
                activity.getString(R.string.tc_rsv_end_minute),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_state),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_persons_list),
                activity.getString(R.string.tc_rsv_vehicle_id)
        };

        // Only the state column is filtered, so cached items of every date and employee appear.
        String whereClause = activity.getString(R.string.tc_rsv_state) + " = ?";
        String[] whereArgs = new String[]{
                ""+activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};

        Cursor cr = dbHelper.getReadableDatabase().query(
                        tableName, cols, whereClause, whereArgs, null, null, null, null);

        // Maps group ids to background resources. The value for this row's group is unboxed below.
        HashMap<Long, Integer> groupBgMap = GroupRepository.getSelectorMap(activity, dbHelper);

        if (cr != null && cr.moveToFirst()) {

            do {
                final int reservationId = cr.getInt(cr.getColumnIndex("_id"));
                int hour4calc = cr.getInt(cr.getColumnIndex(getString(R.string.tc_rsv_hour)));
                int min4calc = cr.getInt(cr.getColumnIndex(getString(R.string.tc_rsv_minute)));
                int endhour4calc = cr.getInt(cr.getColumnIndex(getString(R.string.tc_rsv_end_hour)));
                int endmin4calc = cr.getInt(cr.getColumnIndex(getString(R.string.tc_rsv_end_minute)));

                // Minutes between start and end are stored on the button through setColIndex.
                int delta = DateUtils.minutesBetween(
                                hour4calc, min4calc, endhour4calc, endmin4calc);

                final long groupId = cr.getLong(
                        cr.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id)));

                // Built on the application context, with the reservation id and the group id it
                // belongs to.
                final ReservationButton theBtn = new ReservationButton(
                        getApplicationContext(), reservationId, groupId);

                theBtn.setColIndex(delta);
                theBtn.setBackgroundResource(groupBgMap.get(groupId));

                theBtn.setPadding(
                        activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft) * 3,
                        1,
                        activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft) * 3,
                        1);

                // Every item starts with the cache style. The click handler below resets all items
                // to it before marking one.
                ThemeUtils.setTextViewStyle(activity, theBtn, R.style.cache_queue_item_style);

                // Content descriptions follow the cursor order, for example cacheApptBtn0 for the
                // first row and cacheApptBtn1 for the second.
                theBtn.setContentDescription("cacheApptBtn" + cr.getPosition());
                theBtn.setMaxLines(1);
                theBtn.setSingleLine();
                theBtn.setGravity(Gravity.CENTER);
                theBtn.setEllipsize(TextUtils.TruncateAt.END);

                // onClick: fill footer
                theBtn.setOnClickListener(new View.OnClickListener() {
                    // Resets every item in the strip to the normal style, colours the tapped one
                    // yellow and shows its details with the grey-hour footer. onHourMenuClick
                    // later looks for this yellow text to know which cached item to place.
                    public void onClick(View v) {
                        final ReservationButton btn = (ReservationButton) v;

                        for (int k=0; k<cacheLayout.getChildCount(); k++) {
                            ThemeUtils.setTextViewStyle(
                                    getApplicationContext(),
                                    (ReservationButton)cacheLayout.getChildAt(k),
                                    R.style.cache_queue_item_style);
                        }

                        btn.setTextColor(Color.YELLOW);
                        showAppointmentInfo(v, true);
                    }
                });

                // Returns true so the long press is consumed and no click follows it.
                theBtn.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {

                        showCacheItemMenu(v, thisActivity);
                        return true;
                    }
                });

                // First id in the persons list. A value below 0 means no person, which leaves the
                // name empty.
                long personId = ReservationDb.getFirstId(cr.getString(
                                cr.getColumnIndex(getResources().getString(R.string.tc_rsv_persons_list))),
                        thisActivity, dbHelper);

                String name;
                if (personId > -1) {
                    name = UserDatabase.getUserDisplayName(thisActivity, dbHelper, personId, 2);
                } else {
                    name = "";
                }

                // The group name is the fallback label for every label mode.
                ContentValues ctmp = CuGroupQueries.loadGroupValues(getApplicationContext(),
                                groupId);

                String groupName = ctmp.getAsString(
                        getResources().getString(R.string.tc_cugrp_name));

                String vnom = VehicleDao.getRegistrationNo(
                        cr.getLong(cr.getColumnIndex(getResources()
                                .getString(R.string.tc_rsv_vehicle_id))),
                        activity, dbHelper);

                // The title mode uses a non-empty title, else the person name, else the group
                // name. The name mode uses the person name, else the group name. The vehicle mode
                // uses the registration number, else the group name. Any other value uses the
                // group name.
                int useAsLabel = CsAppMl21Activity.this.appConfig
                        .getAsInteger(getResources().getString(R.string.app_cfg_param_use_as_label));

                if (useAsLabel
                        == getResources()
                                .getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                    String title = cr.getString(cr.getColumnIndex(getResources().getString(R.string.tc_rsv_title)));

                    if (title.length() != 0) {
                        name = title;
                    }

                    if (name.length() == 0) {
                        name = groupName;
                    }
                }
                else if (useAsLabel
                        == getResources()
                                .getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                    if (name.length() == 0) {
                        name = groupName;
                    }
                }
                else if (useAsLabel
                        == getResources()
                                .getInteger(R.integer.OPT_LABEL_USE_VEHICLE)) {
                    if (vnom.isEmpty() == false) {
                        name = vnom;
                    } else {
                        name = groupName;
                    }
                }
                else {
                    name = groupName;
                }

                if (name == null) {
                    name = "";
                }
                // Labels longer than 20 characters are cut to 18 and given "..", so the result is
                // 20 long. A 25-character name keeps its first 18 characters.
                if (name.length() > 20) {
                    name = name.substring(0, 18) + "..";
                }

                theBtn.setText(name);

                // Width is 60 % of the minimum item width, truncated to whole pixels. Height is
                // the full minimum height, with equal side margins.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        (int) (thisActivity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) * 0.6f),
                        getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));

                llp.leftMargin =  getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft);
                llp.rightMargin = getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft);

                cacheLayout.addView(theBtn, llp);

            } while (cr.moveToNext());
        }

        if (cr != null) {
            cr.close();
        }

        return true;
    }


    /**
     * Sends one text to everyone in the contact list. The SMS package must be installed, otherwise
     * a notice is shown instead. The dialog is pre-filled with a line naming the date and the
     * configured signature, and whatever the user sends replaces every entry in the texts list.
     */
    private void sendSmsToAll(ContactList cl, int year, int month, int day) {

        SmsReminderSender s = new SmsReminderSender();
        if (s.isSmsServiceInstalled(thisActivity) == false) {
            s.showSmsLibRequired(thisActivity);
            return;
        }

        final ContactList clFinal = cl;

        Calendar c = Calendar.getInstance();
        // Time is set to 00:00:01 on that day. The month is zero-based, as the callers pass it.
        c.set(year, month, day, 0, 0, 1);

        final String msg = thisActivity.getString(R.string.text_AllAppontmentsOnDate) + " " +
                        DateUtils.formatDayMonthYear(thisActivity, c)
                        + " ... \n" + ConfigStore.getConfigValue(thisActivity,
                getString(R.string.app_cfg_param_sms_sign));

        SmsDialogHelper.showSmsDialog(
                thisActivity,
                getString(R.string.text_sms2all)+":  "+DateUtils.formatDayMonthYear(thisActivity, c),
                msg,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        // Ignores callbacks without a String body and any button other than send,
                        // so closing the dialog sends nothing.
                        if (msg.obj == null || msg.obj instanceof String == false) {
                            return false;
                        }

                        if (msg.arg1 != R.id.send_msg_btn) {
                            return false;
                        }

                        String tmpl = (String) msg.obj;

                        // Every recipient gets the same edited text. The list in the ContactList
                        // is changed in place before it is put into the intent.
                        for (int i=0; i < clFinal.getTexts().size(); i++) {
                            clFinal.getTexts().set(i, tmpl);
                        }

                        Intent i = new Intent();
                        // The messages are handed off as a foreground-service start to the
                        // separate SMS package. The "cn", "tn" and "ts" extras are parallel lists
                        // of names, numbers and texts, as ReservationSmsSender sends them.
                        i.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
                        i.putExtra("an", thisActivity.getString(R.string.app_name));
                        i.putExtra("cn", clFinal.getNames());
                        i.putExtra("tn", clFinal.getNumbers());
                        i.putExtra("ts", clFinal.getTexts());
                        i.setAction("RUN");
                        ContextCompat.startForegroundService(thisActivity, i);

                        return false;
                    }
                });
        return;
    }

    void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }


    void updateDateButton() {

        Button b = (Button) findViewById(R.id.date_buttonH);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, selectedYear);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, selectedDay);
        c.set(Calendar.HOUR_OF_DAY, 1);

        b.setText(DateUtils.formatWeekday(getApplicationContext(), c)+" - "+DateUtils.formatDayMonthYear(getApplicationContext(), c));

        return;
    }

    /**
     * Opens the menu for a cached reservation and remembers it in selectedView. The header gives
     * its stored date and time between "**" markers. Each button forwards to onItemMenuClick and
     * then closes the popup. Rows for e-mail, call, SMS and WhatsApp are hidden according to the
     * person's contact flags, the GSM setting and the device.
     */
    public void showCacheItemMenu(View v, Activity activity) {

        selectedView = (ReservationButton) v;

        PopupHelper popup = new PopupHelper();
        popup.createPopup(activity, R.layout.cache_item_click_simple_dialog);
        View l = popup.getContentView();
        final PopupWindow p = popup.getPopupWindow();

        ContentValues c = ReservationDb.getReservationValues(
                ((ReservationButton) selectedView).getReservationId(), activity, dbHelper);

        // If the reservation no longer exists, the popup is built but never shown, because
        // applyDimming is not reached.
        if (c == null) {
            return;
        }

        long personId = ReservationDb.getFirstId(c.getAsString(getString(R.string.tc_rsv_persons_list)),
                                activity, dbHelper);

        Calendar cal = Calendar.getInstance();
        cal.set(c.getAsInteger(activity.getString(R.string.tc_rsv_year)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_month)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_day)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_hour)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_minute)));

        popup.setMessage(
                "** " + DateUtils.formatWeekday(getApplicationContext(), cal) + " - "
                        + DateUtils.formatDayMonthYear(getApplicationContext(), cal)
                        + " - " + DateUtils.formatTimeOfDay(getApplicationContext(), cal)
                        + " **");

        ((Button) l.findViewById(R.id.cache_item_menu_edit))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ((Button) l.findViewById(R.id.cache_item_menu_move2hr))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ((Button) l.findViewById(R.id.cache_item_menu_copy2hr))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        // bit 2: e-mail, bit 1: phone
        int contactFlags = ReservationDb.getContactFlags(
                String.valueOf(personId), getApplicationContext(), dbHelper);

        if ((contactFlags & 2) != 0) {

            ((Button) l.findViewById(R.id.cache_item_menu_send_email))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });
        } else {
            l.findViewById(R.id.cache_item_menu_send_email_ll).setVisibility(View.GONE);
        }

        String gsm = ConfigStore.getConfigValue(thisActivity,
                thisActivity.getString(R.string.app_cfg_param_useGsm)).trim();

        // The call and SMS rows are hidden unless the GSM setting is exactly "Y" and the device
        // can place calls or send SMS. The branch below hides both again when the person has no
        // phone flag, so a row shows only when all three conditions hold.
        if (!(gsm.equals("Y")) || (!PhoneActions.isVoiceCapable(thisActivity)))
            l.findViewById(R.id.cache_item_menu_call_ll).setVisibility(View.GONE);

        if (!(gsm.equals("Y")) || (!PhoneActions.isSmsCapable(thisActivity)))
            l.findViewById(R.id.cache_item_menu_send_sms_ll).setVisibility(View.GONE);


        if ((gsm.equals("Y")) && ((contactFlags & 1) != 0)) {
            ((Button) l.findViewById(R.id.cache_item_menu_send_sms))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();

                        }
                    });

            ((Button) l.findViewById(R.id.cache_item_menu_call))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });
        } else {
            l.findViewById(R.id.cache_item_menu_send_sms_ll).setVisibility(View.GONE);
            l.findViewById(R.id.cache_item_menu_call_ll).setVisibility(View.GONE);
        }

        // WhatsApp needs the app installed and a phone flag. The GSM setting plays no part here.
        if (WhatsAppDialogHelper.isWhatsAppInstalled(thisActivity) &&
                ((contactFlags & 1) != 0)) {

            l.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);

            l.findViewById(R.id.whatsapp_btn)
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();

                        }
                    });
        } else {
            l.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
        }

        // The customer files row is hidden in every case.
        l.findViewById(R.id.cache_item_menu_cu_files_ll).setVisibility(View.GONE);

        ((Button) l.findViewById(R.id.cache_item_menu_delete))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ComponentActivity c2 = thisActivity;
        // Shows the prepared popup anchored at the pressed view, dimmed according to the current
        // theme index.
        popup.applyDimming(c2, v, ThemeUtils.getThemeIndex(c2));
        return;
    }


    /**
     * Fills the footer for one reservation: vehicle and icon, each person's name and phone, notes,
     * task text, group colour, date and hour, duration, services and the elapsed-time timer, then
     * shows it. homeAirport is true for cache items and greys the hour text.
     */
    public void showAppointmentInfo(View v, boolean homeAirport) {

        final ReservationButton btn = (ReservationButton) v;
        final TextView csName = ((TextView) findViewById(R.id.fotter_employee_name));
        csName.setText("");
        ((TextView) findViewById(R.id.fotter_cu_name)).setText("");
        ((TextView) findViewById(R.id.fotter_text)).setText("");  //Notes
        ((TextView) findViewById(R.id.fotter_text2)).setText("");

        // A reservation deleted meanwhile leaves the footer texts cleared and the footer closed.
        ContentValues c = ReservationDb.getReservationValues(btn.getReservationId(), hostActivity, dbHelper);

        if (c == null) {
            return;
        }

        ContentValues csData = VehicleDao.getValues(
                c.getAsLong(hostActivity.getString(R.string.tc_rsv_vehicle_id)), hostActivity, dbHelper);
        String name = "";
        int drawRes = -1;

        if ((csData != null) && (csData.size() > 0)) {
            name = csData.getAsString(
                    hostActivity.getString(R.string.tc_veh_registration_no));

            // A vehicle type equal to VehicleDao.rowCount gets the car icon and one equal to
            // VehicleDao.defaultCount gets the motorbike icon. Any other type keeps drawRes at -1,
            // which hides the icon.
            if (csData.getAsInteger(getString(R.string.tc_veh_type)) == VehicleDao.rowCount) {
                drawRes = ThemeUtils.getThemeResourceId(thisActivity, R.attr.ic_car_bw);
            } else if (csData.getAsInteger(getString(R.string.tc_veh_type)) == VehicleDao.defaultCount) {
                drawRes = ThemeUtils.getThemeResourceId(thisActivity, R.attr.ic_motorbike_bw);
            }
        }

        // Without a registration number the vehicle name and icon are both hidden rather than left
        // blank.
        if (name != null && !name.isEmpty()) {
            ((TextView) hostActivity.findViewById(R.id.fotter_employee_name)).
                    setText(name);

            ((TextView) hostActivity.findViewById(R.id.fotter_employee_name)).setVisibility(View.VISIBLE);

            if (drawRes != -1) {
                ((ImageView) hostActivity.findViewById(R.id.fotter_vehicle_ico)).setImageResource(drawRes);
                ((ImageView) hostActivity.findViewById(R.id.fotter_vehicle_ico)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) hostActivity.findViewById(R.id.fotter_vehicle_ico)).setVisibility(View.GONE);
            }
        } else {
            ((TextView) hostActivity.findViewById(R.id.fotter_employee_name)).
                    setText("");

            ((TextView) hostActivity.findViewById(R.id.fotter_employee_name)).setVisibility(View.GONE);
            ((ImageView) hostActivity.findViewById(R.id.fotter_vehicle_ico)).setVisibility(View.GONE);
        }

        ContentValues c3 = new ContentValues();
        String ids = c.getAsString(hostActivity.getString(R.string.tc_rsv_persons_list));
        ArrayList<Long> idsList = ReservationDb.parseIdList(ids);

        String cuFooter = "";
        // One line per person in the list, as "surname name / tel". Ids with no user row are
        // skipped. Lines after the first are separated by a newline, so two people give two lines.
        for (Long el: idsList) {

            c3 = UserDatabase.getUserValues(el, hostActivity, dbHelper);

            if (c3 == null) {
                continue;
            }

            if (cuFooter.length() > 0) {
                cuFooter += "\n";
            }

            cuFooter += c3.getAsString(hostActivity.getString(R.string.tc_user_surname)) + " " +
                    c3.getAsString(hostActivity.getString(R.string.tc_user_name)) + " / " +
                    c3.getAsString(hostActivity.getString(R.string.tc_user_tel_no));
        }

        ((TextView) findViewById(R.id.fotter_cu_name)).setText(cuFooter);

        String duration = DateUtils.formatDuration(hostActivity,
                DateUtils.minutesBetween(
                        c.getAsInteger(hostActivity.getString(R.string.tc_rsv_hour)),
                        c.getAsInteger(hostActivity.getString(R.string.tc_rsv_minute)),
                        c.getAsInteger(hostActivity.getString(R.string.tc_rsv_end_hour)),
                        c.getAsInteger(hostActivity.getString(R.string.tc_rsv_end_minute))));

        ((TextView) findViewById(R.id.fotter_text)).setText( //Notes
                c.getAsString(hostActivity.getString(R.string.tc_rsv_note)));
        ((TextView) findViewById(R.id.fotter_text2)).setText( //Task list
                c.getAsString(hostActivity.getString(R.string.tc_rsv_progress_note)));

        // The group row is found from the button's getStaffId, and its constant id picks the
        // footer background.
        ContentValues groupValues = loadCustomerGroup(btn.getStaffId());

        int tagColor = GroupRepository.getGroupSelectorRes(
                hostActivity, groupValues.getAsInteger(getApplicationContext().getResources().getString(R.string.tc_cugrp_const_id)));

        ((LinearLayout)findViewById(R.id.fotter_btn)).setBackgroundResource(tagColor);

        Calendar cc = Calendar.getInstance();
        // set(year, month, day, hour, minute) leaves seconds alone, so they are zeroed first.
        cc.set(Calendar.SECOND, 0);
        cc.set(c.getAsInteger(getString(R.string.tc_rsv_year)),
                c.getAsInteger(getString(R.string.tc_rsv_month)),
                c.getAsInteger(getString(R.string.tc_rsv_day)),
                c.getAsInteger(getString(R.string.tc_rsv_hour)),
                c.getAsInteger(getString(R.string.tc_rsv_minute)));

        ((TextView)findViewById(R.id.fotter_hour_tv)).setText(
                DateUtils.formatWeekday(getApplicationContext(), cc) + "\n" +
                        DateUtils.formatDayMonth(getApplicationContext(), cc) + "\n" +
                        DateUtils.formatClock(
                                getApplicationContext(),
                                c.getAsInteger(getString(R.string.tc_rsv_hour)),
                                c.getAsInteger(getString(R.string.tc_rsv_minute))));

        // Cache items get a grey hour text and grid items a white one, both taken from the theme.
        if (homeAirport == true) {    // from cache
            ((TextView)findViewById(R.id.fotter_hour_tv)).setTextColor(
                    ThemeUtils.getThemeColor(thisActivity, R.attr.textGrayColor));
        } else {
            ((TextView)findViewById(R.id.fotter_hour_tv)).setTextColor(
                    ThemeUtils.getThemeColor(thisActivity, R.attr.textWhiteColor));
        }

        ((TextView)findViewById(R.id.fotter_dur_tv)).setText(duration);


        ContentValues ccx = ReservationDb.buildServiceSummary(
                c.getAsString(hostActivity.getString(R.string.tc_rsv_srvcs)), hostActivity, dbHelper);

        String srvcsStr = "";
        if (ccx != null && ccx.containsKey("txt")) {
            srvcsStr = ccx.getAsString("txt");
        }
        // The services line is shown only when the stored services field is not empty and the
        // summary yields text.
        if (c.getAsString(hostActivity.getString(R.string.tc_rsv_srvcs)).isEmpty() == false
                && !srvcsStr.isEmpty()) {

            ((TextView)findViewById(R.id.fotter_srvcs_tv)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.fotter_srvcs_tv)).setText(srvcsStr);
        } else {
            ((TextView)findViewById(R.id.fotter_srvcs_tv)).setVisibility(View.GONE);
        }

        // One timer binder is kept for the activity. Later calls point it at the new reservation
        // instead of creating another.
        if (durationHelper != null) {
            durationHelper.refresh(
                    thisActivity,
                    dbHelper,
                    handler,
                    null,
                    (TextView) findViewById(R.id.rsv_rtc_duration_btn),
                    btn.getReservationId(),
                    false);
        } else {

            durationHelper = new ElapsedTimerBinder(
                    thisActivity,
                    dbHelper,
                    handler,
                    null,
                    ((TextView)findViewById(R.id.rsv_rtc_duration_btn)),
                    btn.getReservationId(),
                    false);
        }

        // Runs after every field is filled, so the slide-in animation shows complete content.
        showFooter();
    }

    /**
     * Same as showCacheItemMenu but for a reservation placed in the grid. The header has no "**"
     * markers, move and copy go to the cache instead of to an hour, and the timeline row is hidden
     * as well.
     */
    public void showHourItemMenu(View v, Activity activity) {

        selectedView = (ReservationButton) v;

        PopupHelper popup = new PopupHelper();
        popup.createPopup(thisActivity, R.layout.hour_item_click_simple_dialog);
        View l = popup.getContentView();
        final PopupWindow p = popup.getPopupWindow();

        ContentValues c = ReservationDb.getReservationValues(
                ((ReservationButton) selectedView).getReservationId(), hostActivity, dbHelper);

        // A vanished reservation leaves the popup built but not shown.
        if (c == null) {
            return;
        }

        long personId = ReservationDb.getFirstId(c.getAsString(getString(R.string.tc_rsv_persons_list)),
                activity, dbHelper);
        Calendar cal = Calendar.getInstance();

        cal.set(c.getAsInteger(activity.getString(R.string.tc_rsv_year)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_month)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_day)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_hour)),
                c.getAsInteger(activity.getString(R.string.tc_rsv_minute)));

        popup.setMessage(DateUtils.formatWeekday(getApplicationContext(), cal) + " - "
                + DateUtils.formatDayMonthYear(getApplicationContext(), cal) + " - "
                + DateUtils.formatTimeOfDay(getApplicationContext(), cal));

        ((Button) l.findViewById(R.id.hour_item_menu_edit))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ((Button) l.findViewById(R.id.hour_item_menu_move2cache))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ((Button) l.findViewById(R.id.hour_item_menu_copy2cache))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        // bit 2: e-mail, bit 1: phone
        int contactFlags = ReservationDb.getContactFlags(
                String.valueOf(personId), getApplicationContext(), dbHelper);

        if ((contactFlags & 2) != 0) {

            ((Button) l.findViewById(R.id.hour_item_menu_send_email))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });
        } else {
            l.findViewById(R.id.hour_item_menu_send_email_ll).setVisibility(View.GONE);
        }

        String gsm = ConfigStore
                .getConfigValue(activity, thisActivity.getString(R.string.app_cfg_param_useGsm)).trim();

        if (!(gsm.equals("Y")) || (!PhoneActions.isVoiceCapable(activity)))
            l.findViewById(R.id.hour_item_menu_call_ll).setVisibility(View.GONE);

        if (!(gsm.equals("Y")) || (!PhoneActions.isSmsCapable(activity)))
            l.findViewById(R.id.hour_item_menu_send_sms_ll).setVisibility(View.GONE);


        // Call and SMS listeners are attached only when GSM is "Y" and the person has a phone
        // flag. Otherwise both rows are hidden, whatever was decided just above.
        if ((gsm.equals("Y")) && ((contactFlags & 1) != 0)) {
            ((Button) l.findViewById(R.id.hour_item_menu_send_sms))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });

            ((Button) l.findViewById(R.id.hour_item_menu_call))
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });
        } else {
            l.findViewById(R.id.hour_item_menu_send_sms_ll).setVisibility(View.GONE);
            l.findViewById(R.id.hour_item_menu_call_ll).setVisibility(View.GONE);
        }

        // Shown only when WhatsApp is installed and the person has a phone flag.
        if (WhatsAppDialogHelper.isWhatsAppInstalled(activity) &&
                ((contactFlags & 1) != 0)) {

            l.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);

            l.findViewById(R.id.whatsapp_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onItemMenuClick(v);
                            p.dismiss();
                        }
                    });
        } else {
            l.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
        }

        // The customer files and timeline rows are hidden in every case.
        l.findViewById(R.id.hour_item_menu_cu_files_ll).setVisibility(View.GONE);
        l.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);

        ((Button) l.findViewById(R.id.hour_item_menu_delete))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onItemMenuClick(v);
                        p.dismiss();
                    }
                });

        ComponentActivity c2 = thisActivity;
        popup.applyDimming(c2, v, ThemeUtils.getThemeIndex(c2));
        return;
    }

    /**
     * LONG CLICK menu of a date label
     */
    public void showDateLabelMenu(
            final int year, final int month, final int day, final long employeeId,
            final String value, View v, Activity activity) {

        PopupHelper popup = new PopupHelper();
        popup.createPopup(thisActivity, R.layout.date_label_lclick_menu);

        View l = popup.getContentView();
        final PopupWindow p = popup.getPopupWindow();

        String symb = "";
        String dateStr = "";

        Calendar cx = Calendar.getInstance();
        cx.set(year, month, day, 0, 0, 1);

        // two-letter day-of-week abbreviation
        symb = String.format(
                        Locale.getDefault(), "%ta", cx, cx).
                substring(0, 1).toUpperCase();

        // The weekday becomes two letters, the first upper and the second lower case. For example,
        // "Mon" gives "Mo". A one-letter abbreviation is kept as it is.
        if (String.format(
                Locale.getDefault(),
                "%ta", cx, cx).length() > 1) {

            symb += String.format(
                    Locale.getDefault(), "%ta", cx, cx)
                    .substring(1, 2)
                    .toLowerCase();
        }

        // Day of month, short month name and four-digit year in the default locale. Only the first
        // argument is consumed by each conversion.
        dateStr = String.format(Locale.getDefault(),
                "%te %tb %tY", cx, cx, cx);

        // Three spaces separate the weekday, the date and the caller's value.
        String mmm = symb + "   " + dateStr + "   " + value;
        popup.setMessage(mmm);

        l.findViewById(R.id.move_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        l.findViewById(R.id.copy_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        l.findViewById(R.id.email_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        l.findViewById(R.id.sms_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        l.findViewById(R.id.delete_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        l.findViewById(R.id.column_width_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDateMenuAction(v.getId(), year, month, day, employeeId);
                p.dismiss();
            }
        });

        // Without a database helper the method returns before the popup is shown.
        if (dbHelper == null) {
            return;
        }

        // On a day with no reservations for this employee, every bulk action except column width
        // is disabled and faded to 40 % opacity.
        if (true == ReservationDb.isDayFree(thisActivity, dbHelper, year, month, day, employeeId)) {

            l.findViewById(R.id.move_all_btn).setEnabled(false);
            l.findViewById(R.id.move_all_btn).setAlpha(0.4F);

            l.findViewById(R.id.copy_all_btn).setEnabled(false);
            l.findViewById(R.id.copy_all_btn).setAlpha(0.4F);

            l.findViewById(R.id.delete_all_btn).setEnabled(false);
            l.findViewById(R.id.delete_all_btn).setAlpha(0.4F);

            l.findViewById(R.id.sms_all_btn).setEnabled(false);
            l.findViewById(R.id.sms_all_btn).setAlpha(0.4F);

            l.findViewById(R.id.email_all_btn).setEnabled(false);
            l.findViewById(R.id.email_all_btn).setAlpha(0.4F);
        } else {
            ContactList mtls = ReservationDb.getPersonContacts(
                    thisActivity, dbHelper, year, month, day, employeeId);

            // SMS to all stays disabled when the day has reservations but no contact names.
            if (mtls.getNames().size() == 0) {
                l.findViewById(R.id.sms_all_btn).setEnabled(false);
                l.findViewById(R.id.sms_all_btn).setAlpha(0.4F);
            }
        }

        ComponentActivity c2 = thisActivity;
        popup.applyDimming(c2, v, ThemeUtils.getThemeIndex(c2));
        return;
    }


    final void showFooter() {

        ViewGroup.LayoutParams mParams = ((LinearLayout) findViewById(
                R.id.listview_footerA)).getLayoutParams();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // The footer height is reset to the fixed dimension before it is shown.
        mParams.height = hostActivity.getResources()
                .getDimensionPixelSize(R.dimen.calInfoFotter_height);

        ((LinearLayout) findViewById(R.id.listview_footerA))
                .setLayoutParams(mParams);

        ((LinearLayout) findViewById(R.id.listview_footerA)).invalidate();

        // Footer A is made visible first, then the inner footer B runs the slide animation.
        findViewById(R.id.listview_footerA).setVisibility(View.VISIBLE);

        ((LinearLayout) thisActivity.findViewById(R.id.listview_footerB))
                .startAnimation(AnimationUtils.loadAnimation(thisActivity,
                        R.anim.anim_fotter_infobar));

    }


    /**
     * do zmiany listener w dialogu kontekstowym
     */
    public boolean onItemMenuClick(View v) {

        settings.readConfigValue(
                hostActivity.getString(R.string.appCfg_msgExtTemplate));

        Calendar c = Calendar.getInstance();
        // These values fix the target day and employee for copies and moves from the cache.
        int selectedYear = DayViewBuilder.getSelectedDate().year;
        int selectedMonth = DayViewBuilder.getSelectedDate().month;
        int selectedDay = DayViewBuilder.getSelectedDate().day;
        long selectedEmployeeId = DayViewBuilder.getSelectedEmployeeId();

        ContentValues cDbItem = ReservationDb.getReservationValues(
                ((ReservationButton) selectedView).getReservationId(), hostActivity, dbHelper);

        // Nothing is done for a reservation that no longer exists.
        if (cDbItem == null) {
            return false;
        }

        ReservationDb.getFirstId(cDbItem.getAsString(getString(R.string.tc_rsv_persons_list)),
                thisActivity, dbHelper);

        switch (v.getId()) {

            // Sends the configured message template by SMS. A reservation id, a first person and a
            // number of at least 4 characters after trimming are required; otherwise the case ends
            // silently.
            case R.id.cache_item_menu_send_sms:
            case R.id.hour_item_menu_send_sms:

                ReservationButton btnb = (ReservationButton) selectedView;
                long itemId = ((ReservationButton) selectedView).getReservationId();

                // The three checks break out of the switch, so the method still returns true.
                if (itemId == -1) {
                    break;
                }

                long customerId = ReservationDb.getFirstPersonId(itemId, thisActivity, dbHelper);
                if (customerId == -1) {
                    break;
                }

                String mLink = ReservationDb.getPersonName(itemId, thisActivity, dbHelper); // Telefon

                if (mLink.trim().length() < 4) {
                    break;
                }

                String fName = UserDatabase.getUserDisplayName(thisActivity, dbHelper, customerId, 0);
                String lName = UserDatabase.getUserDisplayName(thisActivity, dbHelper, customerId, 1);
                String vNom = VehicleDao.getRegistrationNo(
                        cDbItem.getAsLong(thisActivity.getString(R.string.tc_rsv_vehicle_id)),
                        thisActivity, dbHelper);

                String statusTxt = "";
                // Row indexes below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
                if (btnb.getRowIndex() < 10) {
                    statusTxt += "" + "0";
                }

                statusTxt += btnb.getRowIndex();

                String msgTemplate = settings.readConfigValue(
                        hostActivity.getString(R.string.appCfg_msgExtTemplate));

                ContentValues c3 = ReservationDb.getReservationValues(
                        btnb.getReservationId(), hostActivity, dbHelper);

                c.set(Calendar.SECOND, 0);
                c.set(c3.getAsInteger(getString(R.string.tc_rsv_year)),
                        c3.getAsInteger(getString(R.string.tc_rsv_month)),
                        c3.getAsInteger(getString(R.string.tc_rsv_day)),
                        c3.getAsInteger(getString(R.string.tc_rsv_hour)),
                        c3.getAsInteger(getString(R.string.tc_rsv_minute)));

                // Each placeholder is replaced wherever it occurs, in this order: date and time,
                // duration, first name, name, vehicle registration and signature.
                msgTemplate = msgTemplate
                        .replace(
                                getApplicationContext().getString(R.string.smsPattern_date),
                                DateUtils.formatDateTime(getApplicationContext(), c));

                msgTemplate = msgTemplate
                        .replace(
                                getApplicationContext()
                                        .getString(R.string.smsPattern_duration),
                                DateUtils.formatDuration(
                                        getApplicationContext(),
                                        c3.getAsInteger(
                                                hostActivity.getString(R.string.tc_rsv_duration))));

                msgTemplate = msgTemplate.
                        replace(
                                hostActivity.getString(R.string.smsPattern_fname), fName);

                msgTemplate = msgTemplate
                        .replace(
                                hostActivity.getString(R.string.smsPattern_name), lName);

                msgTemplate = msgTemplate
                        .replace(
                                hostActivity.getString(R.string.smsPattern_vehicle), vNom);

                // The signature comes from the SMS signature setting, the same one used by
                // sendSmsToAll.
                msgTemplate = msgTemplate
                        .replace(
                                hostActivity.getString(R.string.smsPattern_signature),
                                settings.readConfigValue(
                                        hostActivity.getString(R.string.app_cfg_param_sms_sign)));

                // The number comes from ReservationDb.getPersonName, the same value checked for
                // length above.
                PhoneActions.sendSms(hostActivity, mLink, msgTemplate);

                break;

            // Builds the same template as the SMS case and offers it through an e-mail chooser,
            // addressed to the first person's e-mail. The subject is " ...  " followed by the
            // vehicle registration. The same three checks on id, person and number guard it.
            case R.id.cache_item_menu_send_email:
            case R.id.hour_item_menu_send_email:

                ReservationButton btna = (ReservationButton) selectedView;
                long rsvId = ((ReservationButton) selectedView).getReservationId();
                if (rsvId == -1) {
                    break;
                }

                long id = (long) ReservationDb.getFirstPersonId(rsvId, thisActivity, dbHelper);
                if (id == -1) {
                    break;
                }
                String mLink_ = ReservationDb.getPersonName(rsvId, thisActivity, dbHelper); // Telefon

                if (mLink_.trim().length() < 4) {
                    break;
                }

                String fName_ = UserDatabase.getUserDisplayName(thisActivity, dbHelper, id, 0);
                String lName_ = UserDatabase.getUserDisplayName(thisActivity, dbHelper, id, 1);
                String email_ = UserDatabase.getUserEmail(id, thisActivity, dbHelper);
                String vNom_ = VehicleDao.getRegistrationNo(
                        cDbItem.getAsLong(thisActivity.getString(R.string.tc_rsv_vehicle_id)),
                        thisActivity, dbHelper);

                String statusTxt_ = "";
                if (btna.getRowIndex() < 10) {
                    statusTxt_ += "" + "0";
                }

                statusTxt_ += btna.getRowIndex();

                String msgTemplate_1 = settings.readConfigValue(
                        hostActivity.getString(R.string.appCfg_msgExtTemplate));

                ContentValues c32 = ReservationDb.getReservationValues(
                        btna.getReservationId(), hostActivity, dbHelper);

                c.set(Calendar.SECOND, 0);
                c.set(c32.getAsInteger(getString(R.string.tc_rsv_year)),
                        c32.getAsInteger(getString(R.string.tc_rsv_month)),
                        c32.getAsInteger(getString(R.string.tc_rsv_day)),
                        c32.getAsInteger(getString(R.string.tc_rsv_hour)),
                        c32.getAsInteger(getString(R.string.tc_rsv_minute)));

                msgTemplate_1 = msgTemplate_1
                        .replace(
                                getApplicationContext().getString(R.string.smsPattern_date),
                                DateUtils.formatDateTime(getApplicationContext(), c));

                msgTemplate_1 = msgTemplate_1
                        .replace(
                                getApplicationContext()
                                        .getString(R.string.smsPattern_duration),
                                DateUtils.formatDuration(
                                        getApplicationContext(),
                                        c32.getAsInteger(
                                                hostActivity.getString(R.string.tc_rsv_duration))));

                msgTemplate_1 = msgTemplate_1.
                        replace(
                                hostActivity.getString(R.string.smsPattern_fname), fName_);

                msgTemplate_1 = msgTemplate_1
                        .replace(
                                hostActivity.getString(R.string.smsPattern_name), lName_);

                msgTemplate_1 = msgTemplate_1
                        .replace(
                                hostActivity.getString(R.string.smsPattern_vehicle), vNom_);

                msgTemplate_1 = msgTemplate_1
                        .replace(
                                hostActivity.getString(R.string.smsPattern_signature),
                                settings.readConfigValue(
                                        hostActivity.getString(R.string.app_cfg_param_sms_sign)));

                String subject = " ...  " + vNom_;

                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{email_});
                smsIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                smsIntent.putExtra(Intent.EXTRA_TEXT, msgTemplate_1);

                // The message/rfc822 type narrows the chooser to e-mail apps.
                smsIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(smsIntent,
                        getResources().getString(R.string.text_email)));

                break;

            // Places the cached reservation at the hour selected in the grid. A move updates the
            // existing row and takes it out of the strip; a copy inserts a new row and leaves the
            // cached one. Both send a created SMS (type 1) and reload the grid.
            case R.id.cache_item_menu_copy2hr:
            case R.id.cache_item_menu_move2hr:

                ReservationButton sBtn = (ReservationButton) selectedView;
                LinearLayout hours = (LinearLayout) findViewById(R.id.hours);
                LinearLayout cache = (LinearLayout) findViewById(R.id.cache_layout);
                boolean skip = false;

                SelectableButton b = null;

                // Looks for the hour button marked selected by selectHour. b keeps the last button
                // inspected.
                for (int i = 0; i < hours.getChildCount(); i++) {

                    if (hours.getChildAt(0) instanceof SelectableButton) {
                        b = (SelectableButton) hours.getChildAt(i);
                        if (b.selected == true) {
                            skip = true;
                            break;
                        }
                    }
                }

                // Without a selected hour a toast asks for one and nothing is written.
                if (skip == false) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.alert_none_hour_selected),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    break;
                }

                // A conflict with an absence of the employee at that slot ends the method with
                // false, before any row is changed.
                if (v.getId() == R.id.cache_item_menu_move2hr) {
                    if (ReservationRepository.hasAbsenceConflict(
                            getApplicationContext(), dbHelper, selectedEmployeeId, selectedYear, selectedMonth, selectedDay,
                            b.row, b.column, sBtn.getRowIndex(),
                            sBtn.getStaffId(), sBtn.getReservationId(), appConfig)) {
                        return false;
                    }

                    // Sets the state to OK, the employee, the date, the hour from b.row and the
                    // minute from b.column.
                    ReservationRepository.update4(
                            getApplicationContext(), dbHelper, sBtn.getReservationId(),
                            getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                            selectedEmployeeId,
                            selectedYear, selectedMonth, selectedDay,
                            b.row, b.column);

                    // The button leaves the strip directly here; the grid shows the row after the
                    // reload below.
                    cache.removeView(sBtn);

                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            sBtn.getReservationId(), 1, hostActivity, dbHelper);
                }
                else {

                    // The copy starts from all stored columns. Employee, date, start time and
                    // state are replaced, so the new row lands on the chosen slot in the OK state.
                    ContentValues cn = ReservationDb.getReservationValues(
                            sBtn.getReservationId(), hostActivity, dbHelper);

                    cn.remove(getApplicationContext().getResources()
                            .getString(R.string.tc_rsv_emp_id));

                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_year));
                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_month));
                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_day));
                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_hour));
                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_minute));
                    cn.remove(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_state));

                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_emp_id), selectedEmployeeId);
                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_year), selectedYear);
                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_month), selectedMonth);
                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_day), selectedDay);
                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_hour), b.row);
                    cn.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_minute), b.column);

                    cn.put(
                            getApplicationContext().getResources().getString(R.string.tc_rsv_state),
                            getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));

                    // The id of the inserted row is the one the created SMS is sent for.
                    long XID = ReservationRepository.insert(getApplicationContext(), dbHelper, cn);

                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            XID, 1, hostActivity, dbHelper);
                }

                // The reload uses the activity's fields, not the locals taken from DayViewBuilder.
                HourGridBuilder.reload(
                        hostActivity, dbHelper, settings, handler,
                        this.selectedYear, this.selectedMonth, this.selectedDay, viewDays,
                        CsAppMl21Activity.selectedEmployeeId);

                break;

            // Opens the editor for this reservation. ADD_APPOINTMENT_ACTIVITY_ID sends its result
            // to the date branch of onActivityResult.
            case R.id.cache_item_menu_edit:
            case R.id.hour_item_menu_edit:

                Intent intent;
                intent = new Intent(this, AddAppointmentActivity.class);
                intent.putExtra("appointment_db_id",
                        new Long(((ReservationButton) selectedView).getReservationId()));
                this.startActivityForResult(intent,
                        getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID));

                break;

            // Takes a grid reservation back to the cache. A cancellation SMS (type 2) goes out
            // first, then the state becomes the cache state, the button leaves its grid parent,
            // and the strip and the grid are rebuilt.
            case R.id.hour_item_menu_move2cache:

                ReservationButton btnC = (ReservationButton) selectedView;
                ViewGroup parentC = (RelativeLayout) selectedView.getParent();

                if (selectedView instanceof Button) {

                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            btnC.getReservationId(), 2, hostActivity, dbHelper);

                    ContentValues cv = new ContentValues();
                    cv.put(
                            getApplicationContext().getResources().getString(R.string.tc_rsv_state),
                            getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));

                    ReservationDb.updateReservation(btnC.getReservationId(), cv, hostActivity, dbHelper);
                    // The parent is cast to RelativeLayout above, so grid buttons are expected to
                    // sit inside one.
                    parentC.removeView(btnC);
                    loadCacheItems(hostActivity);

                    HourGridBuilder.reload(
                            hostActivity, dbHelper, settings, handler,
                            this.selectedYear, this.selectedMonth, this.selectedDay, viewDays,
                            CsAppMl21Activity.selectedEmployeeId);
                }

                break;

            // Inserts a duplicate of the grid reservation in the cache state. The original stays
            // in the grid and only the strip is rebuilt.
            case R.id.hour_item_menu_copy2cache:

                if (selectedView instanceof ReservationButton) {

                    ContentValues cn = ReservationDb.getReservationValues(
                            ((ReservationButton) selectedView).getReservationId(), hostActivity, dbHelper);

                    cn.remove(getApplicationContext().getResources()
                            .getString(R.string.tc_rsv_state));

                    cn.put(
                            getApplicationContext().getResources().getString(R.string.tc_rsv_state),
                            getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));

                    ReservationRepository.insert(getApplicationContext(), dbHelper, cn);
                    loadCacheItems(hostActivity);
                }

                break;

            // Both delete cases only ask for confirmation here. The delete itself runs in
            // cacheDeleteCallback or hourDeleteCallback when OK is pressed.
            case R.id.cache_item_menu_delete:

                if (selectedView instanceof ReservationButton) {
                    DeleteDialogHelper.showDeleteDialog((Button)findViewById(R.id.date_buttonH), "?", "", cacheDeleteCallback, false);
                }

                break;

            case R.id.hour_item_menu_delete:
                if (selectedView instanceof ReservationButton) {
                    DeleteDialogHelper.showDeleteDialog((Button)findViewById(R.id.date_buttonH), "?", "", hourDeleteCallback, false);
                }

                break;

            // Both ids reopen the reservation menu through showReservationMenu.
            case R.id.whatsapp_ll:
            case R.id.whatsapp_btn:

                showReservationMenu();
                break;

            // Dials the value from getPersonName when it has at least 4 characters after trimming.
            case R.id.cache_item_menu_call:
            case R.id.hour_item_menu_call:

                String phone = ReservationDb.getPersonName(
                        ((ReservationButton) selectedView).getReservationId(), thisActivity, dbHelper);

                if (phone.trim().length() < 4) {
                    break;
                }

                PhoneActions.dialPhoneNumber(this, phone);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Moves the shown date one step back for the left arrow and forward for any other view. For
     * spans below 7 it walks day by day until it reaches a weekday that appears in the show-days
     * setting. Longer spans jump by the whole span. Dates outside 1971 to 2100 are refused with
     * false, leaving the date unchanged.
     */
    public boolean onDateArrowClick(View v) {

        this.setTitle(getApplicationContext().getResources().getString(
                R.string.app_name));

        int step = 1;

        resetFooter();

        // Any view other than the left arrow counts as forward.
        if (v.getId() == R.id.date_arr_left) {
            step = -1;
        }

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, selectedYear);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, selectedDay);

        String viewDaysStr = appConfig.getAsString(
                        getApplicationContext().getResources().getString(R.string.app_cfg_param_show_days));

        // Each weekday is turned into a digit from Monday 1 to Sunday 7 and looked up in the
        // show-days string. With "12345" and Friday shown, the right arrow tries Saturday "6" and
        // Sunday "7" and stops on Monday "1".
        if (viewDays < 7) {

            short count = 0;
            String dowNo="";

            do {
                c.add(Calendar.DAY_OF_MONTH, step);

                // The count check stops the loop after at most 9 steps, so a setting that names no
                // weekday moves 9 days instead of looping forever.
                switch (c.get(Calendar.DAY_OF_WEEK)) {  // pon=1
                    case Calendar.MONDAY:
                        dowNo = "1";
                        break;
                    case Calendar.TUESDAY:
                        dowNo = "2";
                        break;
                    case Calendar.WEDNESDAY:
                        dowNo = "3";
                        break;
                    case Calendar.THURSDAY:
                        dowNo = "4";
                        break;
                    case Calendar.FRIDAY:
                        dowNo = "5";
                        break;
                    case Calendar.SATURDAY:
                        dowNo = "6";
                        break;
                    case Calendar.SUNDAY:
                        dowNo = "7";
                        break;
                }

            } while (!viewDaysStr.contains(dowNo) && (count++ < 8));  //nie zapetla sie

        } else {
            // For example, a 14-day span on the 3rd moves to the 17th or to the 20th of the month
            // before.
            c.add(Calendar.DAY_OF_MONTH, step * viewDays);
        }

        // The footer was already reset above, even when the new date is refused here.
        if (c.get(Calendar.YEAR) < 1971 || c.get(Calendar.YEAR) > 2100) {
            return false;
        }

        // The date button is refreshed before the grid reload so both show the same day.
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateButton();
        HourGridBuilder.reload(
                hostActivity, dbHelper, settings, handler,
                selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

        return true;
    }

    /**
     * Applies the result of a screen this activity started. Dates returned by the editor, date
     * selection and search screens only set the fields here. The grid is drawn by onResume, which
     * Android calls after onActivityResult. Move and copy results change rows and reload at once.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Hides the overlay that Back shows before exiting. A missing view is ignored.
        try {
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
        } catch (Exception e) {}

        // Runs whatever the result code: ads are hidden once access is granted, and a changed
        // theme restarts the screen.
        if (requestCode == getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID)) {

            if (LicenseChecker.hasAccess(thisActivity)) {
                findViewById(R.id.ads_frame_ll).setVisibility(View.GONE);
            }

            if (savedThemeId != ThemeUtils.getThemeIndex(thisActivity)) {
                thisActivity.finish();
                thisActivity.startActivity(new Intent(thisActivity, thisActivity.getClass()));
                thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

        if (resultCode == RESULT_OK) {

            if (requestCode == getResources().getInteger(R.integer.EMPLOYEES_SCHEDULE_ACTIVITY_ID)) {

                // sprawdz czy jest taki, ze by byl tu to to usuwam, bo pewnie zostal skasowany
                ContentValues cvb = null;

                // If the selected employee was deleted in the list screen, the selection falls
                // back to all employees.
                if (selectedEmployeeId != -1) {

                    cvb = EmployeeDao.getEmployeeBasicValues(
                            selectedEmployeeId, thisActivity, dbHelper);

                    if (cvb == null || cvb.size() == 0) {
                        selectedEmployeeId = -1;
                    }
                }

                loadEmployee(selectedEmployeeId, true);

            } else if (requestCode == getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID)) {

                // All three of y, m and d must be present and not negative before the date is
                // taken.
                if (data != null && data.getIntExtra("y", -1) > -1
                        && data.getIntExtra("m", -1) > -1 && data.getIntExtra("d", -1) > -1) {

                    selectedYear = data.getIntExtra("y", -1);
                    selectedMonth = data.getIntExtra("m", -1);
                    selectedDay = data.getIntExtra("d", -1);

                    // reset poziomego scrolla
                    ((HorizontalScrollView) findViewById(
                            R.id.center_appointments_vs)).scrollTo(0, 0);
                }
            } else if (requestCode == getResources().getInteger(R.integer.DATE_SELECT_ACTIVITY_ID)) {

                // This screen answers with upper-case keys, and the year must be above 0.
                if (data != null && data.getIntExtra("Y", -1) > 0) {

                    selectedYear = data.getIntExtra("Y", -1);
                    selectedMonth = data.getIntExtra("M", -1);
                    selectedDay = data.getIntExtra("D", -1);

                    // reset poziomego scrolla
                    ((HorizontalScrollView) findViewById(
                            R.id.center_appointments_vs)).scrollTo(0, 0);
                }
            }
            else if (requestCode == getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID)
                    || requestCode == getResources().getInteger(R.integer.MONTH_VIEW_ACTIVITY_ID)) {

                // The date is taken when y is above 0, but the scroll reset and the to_time
                // handling run either way.
                if (data != null && data.getIntExtra("y", -1) > 0) {

                    selectedYear = data.getIntExtra("y", -1);
                    selectedMonth = data.getIntExtra("m", -1);
                    selectedDay = data.getIntExtra("d", -1);

                }

                // reset poziomego scrolla
                ((HorizontalScrollView) findViewById(
                        R.id.center_appointments_vs)).scrollTo(0, 0);

                targetTime = "";

                // The empty string counts as no target time.
                if (data != null
                        && data.hasExtra("to_time")
                        && !data.getExtras().getString("to_time")
                        .equals("")) {

                    targetTime = data.getExtras().getString("to_time");
                }

                return;
            }

            else if (requestCode == getResources().getInteger(R.integer.SEARCH_GROUP_RESERVATIONS_ACT_ID)) {
                // Same handling as the search branch above.
                if (data != null && data.getIntExtra("y", -1) > 0) {

                    selectedYear = data.getIntExtra("y", -1);
                    selectedMonth = data.getIntExtra("m", -1);
                    selectedDay = data.getIntExtra("d", -1);
                }

                // reset poziomego scrolla
                ((HorizontalScrollView) findViewById(
                        R.id.center_appointments_vs)).scrollTo(0, 0);

                targetTime = "";

                if (data != null
                        && data.hasExtra("to_time")
                        && !data.getExtras().getString("to_time").equals("")) {

                    targetTime = data.getExtras().getString("to_time");
                }

                return;
            }
            else if (requestCode == moveRequestCode || requestCode == copyRequestCode) {

                if (data != null) {


                    int selY = data.getIntExtra("y", -1);
                    int selM = data.getIntExtra("m", -1);
                    int selD = data.getIntExtra("d", -1);
                    int newY = data.getIntExtra("fy", -1);
                    int newM = data.getIntExtra("fm", -1);
                    int newD = data.getIntExtra("fd", -1);
                    long eid = data.getLongExtra("eid", -1);

                    if (selY==-1 || selM==-1 || selD==-1 || newY==-1 ||newM == -1 || newD==-1 || dbHelper==null) {
                        return;
                    }

                    ((HorizontalScrollView)findViewById(R.id.center_appointments_vs)).scrollTo(0, 0);

                    // moveReservations and duplicateForDate both receive the fy, fm and fd values
                    // first, then the y, m and d values and the employee.
                    if (requestCode == moveRequestCode) {
                        ReservationDb.moveReservations(getApplicationContext(), dbHelper,
                                newY, newM, newD, selY, selM, selD, eid);
                    }
                    else if (requestCode == copyRequestCode) {
                        ReservationDb.duplicateForDate(getApplicationContext(), dbHelper,
                                newY, newM, newD, selY, selM, selD, eid);
                    }

                    // ---- update ALARM
                    ReminderScheduler refresher = new ReminderScheduler();
                    refresher.rescheduleAll(getApplicationContext(), dbHelper);

                    app.support.ReminderScheduler rs = new app.support.ReminderScheduler();
                    rs.saveLastWebCalUpdate(thisActivity, System.currentTimeMillis(), 2);

                    // The view goes back to the y, m, d date and is reloaded there.
                    selectedYear = selY;
                    selectedMonth = selM;
                    selectedDay = selD;

                    HourGridBuilder.reload(
                            hostActivity, dbHelper, settings, handler,
                    selY, selM, selD, viewDays, selectedEmployeeId);
                }
            }

        }
    }


    /**
     * Reapplies the window insets to the root layout after rotation or other configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(thisActivity, R.id.main_rl);
    }


    /**
     * Sets up the screen: theme and layout, ads when there is no license access, employee "All",
     * the shown date from the y, m and d extras or today, the database helper and config, then the
     * click listeners of the date bar, menu, footer, employee and add buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with it, and its index
        // is saved for the later restart checks.
        ThemeUtils.applyActivityTheme(thisActivity);
        savedThemeId = ThemeUtils.getThemeIndex(getApplicationContext());

        launchIntent = getIntent();

        // requestWindowFeature has to run before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        ThemeUtils.applyEdgeToEdgeInsets(thisActivity, R.id.main_rl);

        // Ads start only without license access; otherwise the ad frame stays hidden.
        if (LicenseChecker.hasAccess(thisActivity) == false) {

            loadTask = new InterstitialAdTask(hostActivity, handler);

            loadTask.execute();
            findViewById(R.id.ads_frame_ll).setVisibility(View.VISIBLE);

            AdBannerLoader bannerLoader = new AdBannerLoader();
            bannerLoader.showAd(thisActivity, (LinearLayout)findViewById(R.id.adViewContainer));
        }
        else {
                findViewById(R.id.ads_frame_ll).setVisibility(View.GONE);
        }

        // loadEmployee with -1 takes the "All" branch, which never touches dbHelper, so it can run
        // before dbHelper is created below.
        selectedEmployeeId = -1;
        loadEmployee(-1, false);
        targetTime = "";

        Calendar selCal = Calendar.getInstance();

        // Set when the activity restarts itself or is opened for a date.
        if (getIntent() != null && getIntent().hasExtra("y")) {
            selectedYear = getIntent().getIntExtra("y", -1);
            selectedMonth = getIntent().getIntExtra("m", -1);
            selectedDay = getIntent().getIntExtra("d", -1);
        }

        // Only the year is checked: a missing y extra means today's date is used.
        if (selectedYear == -1) {
            selectedYear = selCal.get(Calendar.YEAR);
            selectedMonth = selCal.get(Calendar.MONTH);
            selectedDay = selCal.get(Calendar.DAY_OF_MONTH);
        }

        // Created after the date is settled. Everything below that reads the database depends on
        // it.
        dbHelper = new DatabaseHelper(getApplicationContext());
        settings = new ConfigStore(getApplicationContext());

        // Placeholder only; onStart replaces it with the configured span before onResume draws the
        // grid.
        viewDays = 1;

        selCal.set(selectedYear, selectedMonth, selectedDay);

        appConfig = ConfigStore.readAllConfig(hostActivity.getApplicationContext());

        findViewById(R.id.date_arr_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDateArrowClick(v);
            }
        });

        findViewById(R.id.date_arr_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDateArrowClick(v);
            }
        });

        findViewById(R.id.date_buttonH).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the month picker on the current date. A returned ViewConfig carries the
                // new date, which is reloaded and closes the footer.
                MonthCalendarPicker dlg = new MonthCalendarPicker();
                dlg.show(thisActivity, selectedYear, selectedMonth, selectedDay, R.id.date_buttonH,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            if (msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {

                                ((ViewConfig)msg.obj).getLeft();
                                // The picker returns year, month and day in the top, right and
                                // bottom fields of ViewConfig. The grid is then reloaded for the
                                // new date.
                                selectedYear = ((ViewConfig)msg.obj).getTop();
                                selectedMonth = ((ViewConfig)msg.obj).getRight();
                                selectedDay = ((ViewConfig)msg.obj).getBottom();
                                HourGridBuilder.reload(
                                        hostActivity, dbHelper, settings, handler,
                                        selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
                                resetFooter();
                            }
                            return false;
                        }
                    }, findViewById(R.id.date_buttonH));
            }
        });

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the options popup wired to mainMenuCallback, the same one the Menu key
                // opens.
                new OptionsMenu().show(thisActivity, mainMenuCallback);
            }
        });


        findViewById(R.id.fotter_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Tapping the footer closes it, brings back the employee bar and the add button,
                // and stops the timer thread.
                new FooterMenu().hideInfoBarIfVisible(thisActivity);
                findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);

                if (durationHelper != null) {
                    durationHelper.stopThread();
                }
            }
        });

        // EMPLOYEE BUTTON
        findViewById(R.id.cp_employee_name_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Lets the user pick one entry; employeeCallback receives its id.
                SelectDialogs.showGroupSelectDialog(
                        thisActivity, dbHelper, v,
                        hostActivity.getString(R.string.text_WorkStations),
                        true, employeeCallback);
            }
        });

        // Replaces the animator that loadEmployee created above with one bound to this activity.
        employeeSelector = new EmployeeButtonAnimator();
        employeeSelector.bind(thisActivity);

        HourScrollSync.install(hostActivity);

        SharedPreferences myPrefs = getSharedPreferences(getApplicationContext().getPackageName(),
                getApplicationContext().MODE_PRIVATE);

        SharedPreferences.Editor myEd = myPrefs.edit();
        // Clears the "alen" flag and has AlarmAudioService release its wake lock each time this
        // screen is created.
        myEd.putBoolean("alen", false);
        myEd.commit();

        AlarmAudioService.releaseWakeLock(thisActivity);


        // Add button
        findViewById(R.id.main_add_round_btn).setOnClickListener(new View.OnClickListener() {
            // Opens the editor with no extras, for a new reservation without a preset slot.
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(thisActivity, AddAppointmentActivity.class);
                thisActivity.startActivityForResult(intent,
                        getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID));
            }
        });


        return;
    }


    /**
     * Dialog id 2 is the time picker started at pickedHour and pickedMinute. Id 3 is the date
     * picker on the shown date. Any other id has no dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                return new TimePickerDialog(this, timeSetListener, pickedHour,
                        pickedMinute, false);
            case 3:
                return new DatePickerDialog(this, dateSetListener,
                        this.selectedYear, this.selectedMonth, this.selectedDay);

            default:
                return null;
        }
    }


    /**
     * Called when the user presses the "Menu" key When the menu button is
     * pressed, it brings up the applications menu.
     *
     * @see Activity#onCreateOptionsMenu(Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        OptionsMenu menu2 = new OptionsMenu();
        menu2.show(thisActivity, mainMenuCallback);
        return false;
    }


    /**
     * Stops the timer, destroys the ad, then purges old cached reservations according to
     * getKeepDays before the database is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (durationHelper != null) {
            durationHelper.stopThread();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (dbHelper != null) {

            // Runs before dbHelper.close so the purge still has an open database.
            ReservationRepository.purgeOldCached(hostActivity.getApplicationContext(),
                    dbHelper, getKeepDays());

            dbHelper.close();
        }
    }


    /**
     * Back first closes an open footer. A screen opened for a date finishes as cancelled.
     * Otherwise the exit overlay, the backup prompt and a possible interstitial come before
     * finish. It always returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean okToExit = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // With the footer open, Back only closes it and returns before super.onKeyDown.
            if (findViewById(R.id.listview_footerA).getVisibility() == View.VISIBLE) {
                new FooterMenu().hideInfoBarIfVisible(thisActivity);
                findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);

                if (durationHelper != null) {
                    durationHelper.stopThread();
                }

                return false;

            }

            // Present y, m and d extras mean the screen was opened for a date or restarted by
            // itself, so it finishes with RESULT_CANCELED.
            if (-1 != getIntent().getIntExtra("y", -1)
                    && -1 != getIntent().getIntExtra("m", -1)
                    && -1 != getIntent().getIntExtra("d", -1)) {

                setResult(RESULT_CANCELED);
                finish();
                return true;
            }

            // The overlay stays visible while the screen exits and is hidden again by
            // onActivityResult if the user comes back.
            findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

            SharedPreferences prefs3 = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The prompt appears only when DbTimestamps reports a pending item and the "ntbcp"
            // preference is true.
            if (DbTimestamps.hasPendingNtbcp(thisActivity, dbHelper)) {
                if (prefs3.getBoolean("ntbcp", false) == true) {
                    new NtbcpPrompt().show(thisActivity);
                }
            }

            // When showInterstitial returns 0 the method returns without finishing.
            if (LicenseChecker.hasAccess(thisActivity) == false && loadTask != null) {
                if (loadTask.showInterstitial() == 0) {

                    return false;
                }
            }

            okToExit = true;
        }

        // Other keys are only passed to the superclass; for Back, finish follows once the checks
        // above have passed.
        super.onKeyDown(keyCode, event);

        if (okToExit) {
            finish();
        }

        return false;
    }


    /**
     * Called when a menu item is selected This happens when the user presses
     * the menu key and selects an item.
     *
     * @see Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Saves the selected employee under the main-calendar key for onResume, then pauses the ads
     * and stops the timer before the superclass.
     */
    @Override
    protected void onPause() {

        SharedPreferences.Editor myPrefsEd = getSharedPreferences(getPackageName(),
                        getApplicationContext().MODE_PRIVATE)
                .edit();

        // Stored even when it is -1, so "all employees" also survives a pause.
        myPrefsEd.putLong(
                getString(R.string.appShPref_mainCal_employeeId), selectedEmployeeId);

        myPrefsEd.commit();

        if (adView != null) {
            adView.pause();
        }

        // Ads are switched off while paused, and onResume switches them on again.
        if (loadTask != null) {
            loadTask.disableAds();
        }

        if (durationHelper != null) {
            durationHelper.stopThread();
        }

        super.onPause();
    }

    /**
     * Lets PermissionUtils evaluate the answer. For request 3893 with result 0 the reservation
     * menu is reopened. For other requests with result 1 the screen finishes after 4 seconds;
     * every other outcome does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int ret = PermissionUtils.checkGrantResults(
                thisActivity, handler, requestCode, permissions, grantResults);

        if (requestCode == 3893 && ret == 0) {
            showReservationMenu();
        } else if (requestCode != 3893 && ret == 1) {
            try {
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.finish();
                            }
                        }, 4000);
            } catch (Exception hex) {}

        } else {
            return;
        }
    }


    /**
     * Rebuilds the visible state: employee from preferences, cache strip, grid, closed footer and
     * ads. It runs after onStart, so viewDays and appConfig are already current.
     */
    @Override
    protected void onResume() {

        super.onResume();

        SharedPreferences prefs3 = getSharedPreferences(
                getPackageName(), MODE_PRIVATE);

        // -1, meaning all employees, is the default before anything has been saved.
        selectedEmployeeId = prefs3.getLong(
                getString(R.string.appShPref_mainCal_employeeId),
                -1L);

        // No reload here, because the grid is rebuilt once just below.
        loadEmployee(selectedEmployeeId, false);

        // The strip is rebuilt each time the screen returns, so items cached elsewhere appear.
        loadCacheItems(hostActivity);

        HourGridBuilder.reload(hostActivity, dbHelper, settings, handler,
                selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

        resetFooter();

        if (adView != null) {
            adView.resume();
        }

        // Creates the ad task when there is no subscription and none exists yet, using the
        // three-argument constructor.
        if (LicenseChecker.isAdbSubscribed(getApplicationContext()) == false) {
            if (loadTask == null) {
                loadTask = new InterstitialAdTask(thisActivity, handler, null);
            }
        }

        if (loadTask != null)
            loadTask.enableAds();
    }

    /**
     * Starts the connection monitor, restarts on a theme change, re-reads the config and the day
     * span, sets the title and menu icon, and closes the footer.
     */
    @Override
    protected void onStart() {

        super.onStart();

        new app.support.ReminderScheduler();
        app.support.ReminderScheduler.startConnMonitorIfNeeded(getApplicationContext());

        getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // The theme index saved in onCreate differs after a change in settings, so the screen
        // restarts in the new theme.
        if (savedThemeId != ThemeUtils.getThemeIndex(getApplicationContext())) {
            finish();
            startActivity(new Intent(thisActivity, thisActivity.getClass()));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        UserDatabase.doNothing(hostActivity, dbHelper);

        launchIntent.getStringExtra("start_lang");
        // Re-read so that changes made in other screens reach getViewDays and the label and day
        // settings.
        appConfig = ConfigStore.readAllConfig(hostActivity.getApplicationContext());

        hostActivity.setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_new_settings));

        // A theme index below 4 gets the white menu icon and any other index the dark one.
        if (ThemeUtils.getThemeIndex(hostActivity) < 4) {
            ((ImageView) hostActivity.findViewById(R.id.menu_btn))
                    .setImageResource(R.drawable.ic_menu2_white);
        } else {
            ((ImageView) hostActivity.findViewById(R.id.menu_btn))
                    .setImageResource(R.drawable.ic_menu2_dark);
        }

        // The footer always starts closed, with its timer stopped.
        new FooterMenu().hideInfoBarIfVisible(thisActivity);
        findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);

        if (durationHelper != null) {
            durationHelper.stopThread();
        }

        // Read last, after appConfig is fresh, so onResume draws the grid with the configured
        // span.
        viewDays = getViewDays();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Closes the footer, shows the add button and employee bar, and stops the timer.
     */
    void resetFooter() {

        (new FooterMenu()).hideInfoBarIfVisible(thisActivity);
        findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);

        if (durationHelper != null) {
            durationHelper.stopThread();
        }
    }


    public void showAppointmentAdvancedMenuPopup(View v) {

    }


    /**
     * Opens the menu for the hour marked selected in the grid. Its text must be at least 4
     * characters and the button must not be locked. The header shows the selected date and that
     * hour. Placing or copying from the cache is offered only when the strip holds a reservation
     * button.
     */
    public void showFreePlacePopup(View v) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.YEAR, DayViewBuilder.getSelectedDate().year);
        c.set(Calendar.MONTH, DayViewBuilder.getSelectedDate().month);
        c.set(Calendar.DAY_OF_MONTH, DayViewBuilder.getSelectedDate().day);

        ViewGroup hours = (LinearLayout) findViewById(R.id.hours);
        String hourStr = "";

        // Every Button in the hour row is cast to SelectableButton, and the last selected one
        // becomes selectedView.
        for (int i = 0; i < hours.getChildCount(); i++) {
            if (hours.getChildAt(i) instanceof Button) {
                if (((SelectableButton) hours.getChildAt(i)).selected == true) {
                    hourStr = ((Button) hours.getChildAt(i)).getText().toString();
                    selectedView = (Button) hours.getChildAt(i);
                }
            }
        }

        // Returns without a popup when no hour with text of at least 4 characters is selected, or
        // when that hour is locked.
        if (hourStr.length() < 4 || !(selectedView instanceof SelectableButton)
                || ((SelectableButton) selectedView).locked) {
            return;
        }

        boolean bEmpty = false;

        ViewGroup layout = (LinearLayout) findViewById(R.id.cache_layout);

        // The cache counts as empty unless it holds at least one ReservationButton, so other child
        // views do not enable the cache rows.
        if (layout.getChildCount() == 0) {
           bEmpty = true;
        } else {
            bEmpty = true;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ReservationButton) {
                    bEmpty = false;
                    break;
                }
            }
        }

        PopupHelper popup = new PopupHelper();
        popup.createPopup(thisActivity, R.layout.free_place_click_dialog);

        View l = popup.getContentView();
        final PopupWindow p = popup.getPopupWindow();

        String dateStr = "";
        dateStr += DateUtils.formatWeekday(getApplicationContext(), c)
                + " - " + DateUtils.formatDayMonthYear(getApplicationContext(), c)
                + " - " + hourStr;

        popup.setMessage(dateStr);

        // Add, put from cache and copy from cache all go to onHourMenuClick with the hour stored
        // in selectedView.
        l.findViewById(R.id.hour_menu_add)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onHourMenuClick(v);
                        p.dismiss();
                    }
                });

        if (bEmpty == true) {
            l.findViewById(R.id.hour_menu_put_from_cache_ll).setVisibility(View.GONE);
            l.findViewById(R.id.hour_item_menu_copy_from_cache_ll).setVisibility(View.GONE);
        } else {
            l.findViewById(R.id.hour_menu_put_from_cache)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onHourMenuClick(v);
                            p.dismiss();
                        }
                    });

            l.findViewById(R.id.hour_item_menu_copy_from_cache)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onHourMenuClick(v);
                            p.dismiss();
                        }
                    });
        }

        ComponentActivity c2 = thisActivity;
        popup.applyDimming(c2, v, ThemeUtils.getThemeIndex(c2));
        return;
    }


    /**
     * Opens the menu for the tapped hour button. Locked or non-selectable buttons get no popup.
     * The cache rows show only when the strip holds a reservation button, and the delete row is
     * always hidden.
     */
    public void showHourPopup(View v) {

        final Button b = (Button) v;
        selectedView = b;

        // selectedView is set before the check, so it changes even when no popup follows.
        if (!(selectedView instanceof SelectableButton)
                || ((SelectableButton) selectedView).locked) {
            return;
        }

        boolean cacheItemsNotFound = false;
        ViewGroup layout = (LinearLayout) findViewById(R.id.cache_layout);

        // Same empty-cache test as in showFreePlacePopup.
        if (layout.getChildCount() == 0) {
            cacheItemsNotFound = true;
        } else {
            cacheItemsNotFound = true;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ReservationButton) {
                    cacheItemsNotFound = false;
                    break;
                }
            }
        }

        selectedView = v;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.YEAR, DayViewBuilder.getSelectedDate().year);
        c.set(Calendar.MONTH, DayViewBuilder.getSelectedDate().month);
        c.set(Calendar.DAY_OF_MONTH, DayViewBuilder.getSelectedDate().day);

        PopupHelper popup = new PopupHelper();
        popup.createPopup(thisActivity, R.layout.hour_click_dialog);

        View l = popup.getContentView();
        final PopupWindow p = popup.getPopupWindow();

        String dateStr = "";
        dateStr += DateUtils.formatWeekday(getApplicationContext(), c)
                + " - " + DateUtils.formatDayMonthYear(getApplicationContext(), c)
                + " - " + b.getText().toString();

        popup.setMessage(dateStr);

        l.findViewById(R.id.hour_menu_add)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onHourMenuClick(v);
                        p.dismiss();
                    }
                });

        // With an empty cache the put, copy and delete buttons are hidden.
        if (cacheItemsNotFound == true) {
            l.findViewById(R.id.hour_menu_put_from_cache_ll).setVisibility(View.GONE);
            l.findViewById(R.id.hour_menu_copyFromCache).setVisibility(View.GONE);
            l.findViewById(R.id.hour_menu_delete).setVisibility(View.GONE);
        } else {
            l.findViewById(R.id.hour_menu_put_from_cache)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onHourMenuClick(v);
                            p.dismiss();
                        }
                    });

            l.findViewById(R.id.hour_menu_copyFromCache)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onHourMenuClick(v);
                            p.dismiss();
                        }
                    });
        }

        // The delete row is hidden in every case, so the hour_menu_delete branch of
        // onHourMenuClick is not offered here.
        l.findViewById(R.id.hour_menu_delete_ll).setVisibility(View.GONE);

        ComponentActivity c2 = thisActivity;
        popup.applyDimming(c2, v, ThemeUtils.getThemeIndex(c2));
        return;
    }


    public void showSmsQueueItemMenuPopup(View v) {

    }


    /**
     * Runs the hour popup action on the SelectableButton in selectedView, whose row is the hour
     * and column the minute. The locals of the same names come from DayViewBuilder, while grid
     * reloads use the activity's fields. It always returns true.
     */
    public boolean onHourMenuClick(View v) {

        Intent intent;
        // These values give the day and employee a placed or copied reservation gets.
        final int selectedYear = DayViewBuilder.getSelectedDate().year;
        final int selectedMonth = DayViewBuilder.getSelectedDate().month;
        final int selectedDay = DayViewBuilder.getSelectedDate().day;
        final long selectedEmployeeId = DayViewBuilder.getSelectedEmployeeId();
        SelectableButton b = (SelectableButton) selectedView;

        switch (v.getId()) {

            // put or copy the highlighted cache item to the selected hour
            case R.id.hour_menu_put_from_cache:
            case R.id.hour_menu_copyFromCache:
            case R.id.hour_item_menu_copy_from_cache:
                LinearLayout c2 = (LinearLayout) findViewById(R.id.cache_layout);

                if (c2.getChildCount() == 0) {
                    break;
                }

                // find the highlighted (yellow) cache item, else take the first one
                int i = 0;
                // Picks the first strip item whose text colour is the yellow set by the cache-item
                // click handler. If none is yellow, i ends past the last child and is reset to 0,
                // so the first item is used.
                for (i = 0; i < c2.getChildCount(); i++) {

                    if (((ReservationButton) c2.getChildAt(i)).getTextColors().getDefaultColor()
                            == 0xFFFFFF00) {
                        break;
                    }
                }
                if (i >= c2.getChildCount()) {
                    i = 0;
                }

                ReservationButton sBtn = (ReservationButton) c2.getChildAt(i);
                // A conflict with an employee absence leaves the reservation where it is.
                if (ReservationRepository.hasAbsenceConflict(
                        getApplicationContext(), dbHelper, selectedEmployeeId, selectedYear, selectedMonth, selectedDay,
                        b.row, b.column,
                        sBtn.getRowIndex(), sBtn.getStaffId(), sBtn.getReservationId(), appConfig)) {
                    break;
                }

                // Only the put button moves the row itself and takes it out of the strip. Both
                // copy buttons insert a new row.
                if (v.getId() == R.id.hour_menu_put_from_cache) {

                    ReservationRepository.update4(getApplicationContext(), dbHelper, sBtn.getReservationId(),
                            getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                            selectedEmployeeId, selectedYear, selectedMonth, selectedDay, b.row, b.column);

                    c2.removeViewAt(i);

                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            sBtn.getReservationId(), 1, hostActivity, dbHelper);
                }
                else {
                    ContentValues cvValues = ReservationDb.getReservationValues(
                            sBtn.getReservationId(), hostActivity, dbHelper);

                    // The copy keeps the original length: the minutes between the old start and
                    // end are added to the new start to get the new end.
                    int delta1 = DateUtils.minutesBetween(
                            cvValues.getAsInteger(getString(R.string.tc_rsv_hour)),
                            cvValues.getAsInteger(getString(R.string.tc_rsv_minute)),
                            cvValues.getAsInteger(getString(R.string.tc_rsv_end_hour)),
                            cvValues.getAsInteger(getString(R.string.tc_rsv_end_minute)));

                    Calendar cal1 = Calendar.getInstance();
                    cal1.set(Calendar.SECOND, 0);
                    // With the original date and the new start, a length of 90 minutes placed at
                    // 14:15 gives an end of 15:45. Placed at 23:30 it gives 01:00, because only
                    // the hour of day is stored.
                    cal1.set(cvValues.getAsInteger(getString(R.string.tc_rsv_year)),
                            cvValues.getAsInteger(getString(R.string.tc_rsv_month)),
                            cvValues.getAsInteger(getString(R.string.tc_rsv_day)),
                            b.row,
                            b.column);

                    cal1.add(Calendar.MINUTE, delta1);

                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_emp_id), selectedEmployeeId);

                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_year), selectedYear);
                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_month), selectedMonth);
                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_day), selectedDay);
                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_hour), b.row);
                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_minute), b.column);

                    // The end hour and minute are taken from the shifted calendar, after the start
                    // fields are replaced above.
                    cvValues.put(getString(R.string.tc_rsv_end_hour), cal1.get(Calendar.HOUR_OF_DAY));
                    cvValues.put(getString(R.string.tc_rsv_end_minute), cal1.get(Calendar.MINUTE));

                    cvValues.put(getApplicationContext().getResources().getString(
                            R.string.tc_rsv_state),
                            getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));

                    // The new row's id is the one the created SMS (type 1) is sent for.
                    long CID = ReservationRepository.insert(getApplicationContext(), dbHelper, cvValues);

                    ReservationSmsSender.sendCreatedOrCancelledSms(CID, 1, hostActivity, dbHelper);
                }

                // The reload uses the activity's own date and employee fields.
                HourGridBuilder.reload(
                        hostActivity, dbHelper, settings, handler,
                        this.selectedYear, this.selectedMonth, this.selectedDay, viewDays,
                        CsAppMl21Activity.selectedEmployeeId);

                break;

            // new appointment at the selected hour
            case R.id.hour_menu_add:
                // Opens the editor preset to the selected day, hour, minute and employee.
                intent = new Intent(this, AddAppointmentActivity.class);
                intent.putExtra("year", selectedYear);
                intent.putExtra("month", selectedMonth);
                intent.putExtra("day", selectedDay);
                intent.putExtra("hour", b.row);
                intent.putExtra("minute", b.column);
                intent.putExtra("eid", selectedEmployeeId);
                this.startActivityForResult(intent,
                        getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID));

                break;

            // Removes every reservation at this start time, then reloads the grid.
            case R.id.hour_menu_delete:
                deleteReservationsAt(selectedYear, selectedMonth, selectedDay, b.row, b.column);
                HourGridBuilder.reload(
                        hostActivity, dbHelper, settings, handler,
                        this.selectedYear, this.selectedMonth, this.selectedDay, viewDays,
                        CsAppMl21Activity.selectedEmployeeId);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Will select particular hour - when clicked -
     */
    public boolean selectHour(View v) {

        LinearLayout hours = (LinearLayout) findViewById(R.id.hours);

        // Clears the compound drawables, background, colour, bold font and scaling of every hour
        // button.
        for (int i = 0; i < hours.getChildCount(); i++) {

            if (hours.getChildAt(0) instanceof Button) {

                SelectableButton b2 = (SelectableButton) hours.getChildAt(i);
                b2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                b2.setBackgroundResource(R.drawable.day_hour_selector);
                b2.setTextColor(ThemeUtils.getThemeColor(thisActivity, R.attr.mainCalHourBtnTextColor));

                b2.selected = false;
                b2.setTypeface(null, Typeface.NORMAL);
                b2.setTextScaleX(1.0F);
                b2.invalidate();
            }
        }

        // The slightly narrower text scale of 0.942 offsets the wider bold font.
        SelectableButton b3 = (SelectableButton) v;
        b3.setBackgroundResource(R.drawable.day_selected_hour_selector);
        b3.setTextColor(ThemeUtils.getThemeColor(thisActivity, R.attr.mainCalHourBtnPressedTextColor));
        b3.selected = true;
        b3.setTypeface(null, Typeface.BOLD);
        b3.setTextScaleX(0.942F);
        b3.invalidate();

        // Selecting an hour also closes the footer.
        resetFooter();

        return true;
    }


    /**
     * Confirmation result for deleting a grid reservation. Only the OK button deletes; then the
     * grid is reloaded.
     */
    Handler.Callback hourDeleteCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            if (msg.arg1 != R.id.ok_btn) {
                return false;
            }

            // Uses the reservation in selectedView when OK is pressed, so selectedView must still
            // be that button.
            deleteReservation(
                    ((ReservationButton) selectedView).getReservationId());

            HourGridBuilder.reload(
                    hostActivity, dbHelper, settings, handler,
                    selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

            return false;
        }
    };


    /**
     * Confirmation result for deleting a cached reservation. The row is deleted and its button
     * removed from the strip directly, without a grid reload.
     */
    Handler.Callback cacheDeleteCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            if (msg.arg1 != R.id.ok_btn) {
                return false;
            }

            deleteReservation(
                    ((ReservationButton) selectedView).getReservationId());

            LinearLayout cl = (LinearLayout) findViewById(R.id.cache_layout);
            cl.removeView((ReservationButton) selectedView);

            return false;
        }
    };


    /**
     * Only stores the chosen time; nothing is reloaded here.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pickedHour = hourOfDay;
            pickedMinute = minute;
        }
    };


    /**
     * Request codes that send DatePickerAct results to the move or copy branch of
     * onActivityResult.
     */
    private final int moveRequestCode = 12927, copyRequestCode = 12928;
    /**
     * Accepts the chosen date only for years 1971 to 2100, the same range the date arrows allow.
     * The grid is then reloaded and the footer closed.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            if (year >= 1971 && year <= 2100) {

                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;
                HourGridBuilder.reload(
                        hostActivity, dbHelper, settings, handler,
                        selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
                resetFooter();
            }
        }
    };

}
