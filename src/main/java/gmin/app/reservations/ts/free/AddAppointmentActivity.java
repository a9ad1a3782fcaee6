/*
 * Creates or edits one reservation. onCreate reads the appointment id and a start time from the
 * launching Intent and wires every picker and button. onStart then fills the form, either from the
 * stored row through loadAppointment or from configured defaults. The date, time, duration and
 * employee pickers write shared fields such as year, hour, endHour and durationMinutes, redraw the
 * header, and re-run the absence-conflict check that enables or greys the OK button. OK shows a
 * progress overlay and calls saveAppointment after a short delay. saveAppointment validates the
 * form, may divert to a permission or settings screen, then updates or inserts the row,
 * reschedules reminders and finishes with a result. For an unsaved reservation, the real-time
 * timer lives in the row with id 0, and onDestroy resets that row.
 */
package gmin.app.reservations.ts.free;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdView;

import app.dialog.BatteryHelper;
import app.dialog.Codes;
import app.dialog.ViewConfig;
import app.dialog.TimePickerResult;
import app.reminders.ReminderScheduler;
import app.reminders.ReservationNotifier;
import app.reminders.ReservationSmsSender;
import app.reminders.SmsReminderSender;
import app.support.AdBannerLoader;
import app.support.ConfigStore;
import app.support.ConfirmDeleteDialog;
import app.support.ContactPicker;
import app.support.HistoryRow;
import app.support.CuFileStore;
import app.support.ReservationActionsDialog;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.DbTimestamps;
import app.support.DeleteDialogHelper;
import app.support.ElapsedTimerBinder;
import app.support.EmployeeDao;
import app.support.FooterMenu;
import app.support.CuGroupQueries;
import app.support.GroupRepository;
import app.support.ItemActionMenu;
import app.support.MenuHelper;
import app.support.MonthCalendarPicker;
import app.support.PermissionUtils;
import app.support.PhoneActions;
import app.support.RemindDialogHelper;
import app.support.ReservationDb;
import app.support.ReservationRepository;
import app.support.ReservationResult;
import app.support.SelectDialogs;
import app.support.ServiceItemLoader;
import app.support.LicenseChecker;
import app.support.ThemeUtils;
import app.support.TimePicker2;
import app.support.TimerDialog;
import app.support.UserDatabase;
import app.support.VehicleDao;
import app.support.WhatsAppDialogHelper;

import gmin.app.reservations.ts.free.cufiles.ActCuFiles;
import gmin.app.reservations.ts.free.timeline.ActTimeLine;
import gmin.app.reservations.ts.free.vehicles.ActVehicle;
import gmin.app.reservations.ts.free.vehicles.ActVehiclesList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lint's Range check is suppressed because getColumnIndex results go straight into cursor getters.
 * Every column that loadAppointment reads is in its projection, so the index it looks up is one
 * that was queried.
 */
@SuppressLint("Range")
public class AddAppointmentActivity extends ComponentActivity {
    /**
     * Alias for this. The many anonymous listeners and callbacks can pass the activity as a
     * Context without writing AddAppointmentActivity.this.
     */
    private final ComponentActivity hostActivity = this;
    /**
     * Static, so the value is shared by every instance of this activity. onCreate resets it to -1
     * each time the screen is created.
     */
    static long savedRowId;
    /**
     * Static table name taken from resources in onCreate. loadAppointment queries it, which works
     * because onCreate always runs before onStart.
     */
    static String reservationTable;

    /**
     * Created in onCreate and closed in onDestroy. Every DAO, repository and timer call in this
     * class is given this same helper.
     */
    private DatabaseHelper dbHelper;

    /**
     * The date and time fields use -1 as "not set". loadAppointment only fills a field still at
     * -1, so a value the user picked survives later onStart calls. month is zero-based, as in
     * Calendar.MONTH, because onCreate takes it from Calendar.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    /**
     * endHour can hold 24: durationCallback caps an end that would fall past midnight at 24:00.
     */
    private int endHour;
    private int minute;
    private int endMinute;

    /**
     * Set by loadAppointment when the stored state equals APPOINTMENT_STATE_IN_CACHE. While true,
     * saveAppointment skips the SMS and notifier calls, and deleteCallback refuses to delete.
     */
    private boolean inCache;
    /**
     * Static id of the edited row, or -1 for a new reservation. It comes from the
     * "appointment_db_id" extra in onCreate and decides between the update path and the insert
     * path in saveAppointment.
     */
    private static long appointmentId;

    EditText titleEdit;
    EditText noteEdit;

    /**
     * Static flag, reset to false in every onCreate. The date picker and both time pickers set it
     * when the value really changes. It drops the "**" header marker and puts the y/m/d extras on
     * the result, and on save it writes the state as APPOINTMENT_STATE_OK.
     */
    static boolean dateChanged;

    private FooterMenu startupHelper;

    private AdView adView;

    /**
     * Binds the elapsed-time display rsv_rtc_duration_btn to row rtcId. It is created near the end
     * of onCreate, refreshed after the timer dialog closes, and its thread is stopped in
     * onDestroy.
     */
    ElapsedTimerBinder rtcDurationHelper;
    /**
     * Request code for ServiceSelectAct. onActivityResult reads its "svi" extra back into
     * servicesText.
     */
    private final int SERVICES_REQUEST = 43612;
    /**
     * Used when the exact-alarm settings screen is opened from ensureReminderPermissions.
     */
    private final int EXACT_ALARM_REQUEST = 43613;

    private final int VEHICLE_REQUEST = 17982;
    /**
     * The two codes are derived from VEHICLE_REQUEST: 17982 - 79 = 17903 and 17982 - 78 = 17904.
     * This keeps all three distinct so onActivityResult can tell the results apart.
     */
    private final int VEHICLE_EDIT_REQUEST = VEHICLE_REQUEST - 79;
    private final int CUSTOMER_REQUEST = VEHICLE_REQUEST - 78;
    private final int FIRST_MODE = 1;
    private final int SECOND_MODE = 2;
    private int mode = FIRST_MODE;

    /**
     * -1 means not yet known. onStart fills it from the config for a new reservation, and
     * loadAppointment fills it from the row. The end-time picker and durationCallback overwrite
     * it, and the absence-conflict checks read it.
     */
    private int durationMinutes = -1;

    /**
     * Both reminder fields start at REMINDER_FORCE_INIT (-2). A new reservation takes its defaults
     * in onCreate, and an existing one takes the row values in loadAppointment. onStart turns any
     * remaining -2 into REMINDER_NONE (-1), so at save time each holds a chosen value or -1.
     */
    int reminderMinutes = -2;
    int smsReminderMinutes = -2;
    /**
     * Limits the onResume permission check to the first resume of this instance, so returning from
     * a settings screen does not reopen it in a loop.
     */
    private boolean resumeReminderCheckDone = false;

    /**
     * Returns 0 when nothing blocks reminder scheduling. It returns 1 after it has started a
     * settings screen, a permission request or a hint, and on each of those returns it first hides
     * the progress overlay. The checks run in order and stop at the first missing item: exact
     * alarms on API 31+, then, for the normal reminder only, the notification permission on API
     * 33+ and whether notifications are enabled, then the battery-optimisation exemption, then
     * exact alarms once more through a plain settings intent. After fixing one item the user must
     * press OK again to reach the next.
     */
    private int ensureReminderPermissions() {
        // With both reminders off, no alarm or notification is needed, so the save may go on at
        // once.
        if (reminderMinutes == REMINDER_NONE && smsReminderMinutes == REMINDER_NONE)
            return 0;

        // AlarmManager.canScheduleExactAlarms exists only from API 31, so the check is guarded by
        // the SDK level.
        if (Build.VERSION.SDK_INT >= 31) {
            AlarmManager am = (AlarmManager) hostActivity.getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE
            );
            if (!am.canScheduleExactAlarms()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "package:" data URI points the settings screen at this app's own entry
                // instead of a general list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The result comes back under EXACT_ALARM_REQUEST. onActivityResult does not
                // handle it; the checks run again on the next save.
                try {
                    // Hides the overlay before leaving the screen. Any exception from the lookup
                    // is caught and ignored, so the settings screen still opens.
                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                startActivityForResult(intent, EXACT_ALARM_REQUEST);
                return 1;
            }
        }

        if (reminderMinutes != REMINDER_NONE) {
            // The runtime permission check is only reached on API 33 and above. A true result from
            // PermissionUtils.requestPermissions stops the save with 1 while the request is
            // handled.
            if (
                    Build.VERSION.SDK_INT >= 33 &&
                            true == PermissionUtils.requestPermissions(
                                    this,
                                    handler,
                                    6
                            )
            ) {
                try {
                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                return 1;
            }
            // Even with the permission granted, the user may have turned the app's notifications
            // off. This opens the app notification settings under request code 9999, which
            // onActivityResult does not handle.
            if (!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled()) {
                try {
                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(intent, 9999);
                return 1;
            }
        }

        // Applies to both reminder kinds. When battery optimisation is still on, a hint is shown,
        // and its callback asks for the exemption when the user answers it.
        BatteryHelper bth = new BatteryHelper();
        if (!bth.isIgnoringBatteryOptimizations(hostActivity)) {
            ThemeUtils.showUsageHint(
                    hostActivity,
                    hostActivity.getString(R.string.text_batteryOptimiserOFFrequired),
                    null,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            bth.requestBatteryExemption(hostActivity);
                            return false;
                        }
                    }
            );
            try {
                findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return 1;
        }

        // Another exact-alarm check using Build.VERSION_CODES.S. Here the settings intent is
        // started without a package URI and without a result code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                try {
                    findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                hostActivity.startActivity(intent);
                return 1;
            }
        }
        // 0 tells saveAppointment to continue with the remaining checks and the database write.
        return 0;
    }


    /*
     * Reservation RTC item
     */
    long rtcId = 0;
    /**
     * Only acts for a new reservation, where rtcId is the shared row 0. It zeroes the timer start
     * and the accumulated milliseconds. DbTimestamps triggers are switched off (0) around the
     * update and back on (1) after it, so this bookkeeping write goes through with the triggers
     * disabled.
     */
    private void resetRtcDuration() {
        if (appointmentId>=0) return;
        ContentValues cv = new ContentValues();
        cv.put(getString(R.string.tc_rsv_rtc_start_ts), 0);
        cv.put(getString(R.string.tc_rsv_rtc_duration_ms), 0);
        DbTimestamps.setTriggersEnabled(hostActivity, dbHelper, 0);
        ReservationDb.updateReservation(rtcId, cv, hostActivity, dbHelper);
        DbTimestamps.setTriggersEnabled(hostActivity, dbHelper, 1);
    }

    /**
     * Makes sure the reservation row with id 0 exists; it records the real duration
     * of a reservation that is not saved yet.
     */
    private void initRtcRecord() {
        // rtcId is reset to 0 first, because the row with id 0 is reused when it already exists.
        rtcId=0;
        ContentValues cv = ReservationDb.getReservationValues(0, hostActivity,dbHelper);
        // A non-empty values set means row 0 is already present, so nothing needs to be inserted.
        if (cv!=null && cv.size()!=0) return;
        // getReservationValues may return null. A fresh ContentValues is then used for the insert,
        // which explicitly sets _ID to 0.
        if (cv==null) cv = new ContentValues();
        cv.clear();
        cv.put(BaseColumns._ID,0);
        DbTimestamps.setTriggersEnabled(hostActivity, dbHelper, 0);
        // rtcId takes the id returned by the insert. The Java side does not otherwise check that
        // the row really received id 0.
        rtcId = ReservationDb.insertReservation(cv, hostActivity, dbHelper);
        DbTimestamps.setTriggersEnabled(hostActivity, dbHelper, 1);
    }

    /**
     * Static employee (work station) id, with -1 for none. onCreate sets it from the "eid" extra,
     * and saveAppointment will not save while it is -1.
     */
    private static long employeeId = -1;
    /**
     * Reads one reservation row and copies its values into any form field still holding its unset
     * marker: -1, -2, "?" or empty text. This rule lets onStart call it again after every return
     * from a sub-activity without wiping edits. It also sets the header colours for the in-cache
     * state, resolves the vehicle, customer and group, and on the first call snapshots the saved*
     * fields.
     */
    private void loadAppointment(final long id) {
        String columns[] = new String[] {
                getResources().getString(R.string.tc_rsv_year),
                getResources().getString(R.string.tc_rsv_month),
                getResources().getString(R.string.tc_rsv_day),
                getResources().getString(R.string.tc_rsv_hour),
                getResources().getString(R.string.tc_rsv_minute),
                getResources().getString(R.string.tc_rsv_end_hour),
                getResources().getString(R.string.tc_rsv_end_minute),
                getResources().getString(R.string.tc_rsv_duration),
                getResources().getString(R.string.tc_rsv_title),
                getResources().getString(R.string.tc_rsv_note),
                getResources().getString(R.string.tc_rsv_grp_id),
                getResources().getString(R.string.tc_rsv_state),
                getResources().getString(R.string.tc_rsv_reminder_mode),
                getResources().getString(R.string.tc_rsv_sms_reminder_mode),
                getResources().getString(R.string.tc_rsv_progress_note),
                getResources().getString(R.string.tc_rsv_vehicle_id),
                getResources().getString(R.string.tc_rsv_persons_list),
                getResources().getString(R.string.tc_rsv_emp_id),
                getResources().getString(R.string.tc_rsv_srvcs)
        };
        // The row is selected by _ID with a bound argument, so the id is never spliced into the
        // SQL text.
        String query = BaseColumns._ID + " = ?";
        String[] args = {""+id};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                reservationTable,
                columns,
                query,
                args,
                null, null,
                null, null
        );
        // If no row matches, no field is filled, but the saved* snapshot below is still taken from
        // the current values.
        if (cursor!=null && cursor.moveToFirst()) {
            if (year == -1)
                year = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_year)));
            if (month == -1)
                month = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_month)));
            if (day == -1)
                day = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_day)));
            if (hour == -1)
                hour = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_hour)));
            if (minute == -1)
                minute = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_minute)));

            if (endHour == -1)
                endHour = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_end_hour)));
            if (endMinute == -1)
                endMinute = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_end_minute)));

            if(durationMinutes==-1)
                durationMinutes = cursor.getInt(cursor.getColumnIndex(getString(R.string.tc_rsv_duration)));
            if(employeeId==-1) {
                employeeId = cursor.getLong(
                        cursor.getColumnIndex(getString(R.string.tc_rsv_emp_id))
                );
            }

            // "?" marks services as not yet loaded. After this the field holds the stored services
            // string, which refreshServices and the save path use.
            if(servicesText.equals("?")){
                servicesText = cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_srvcs)));
            }

            // The stored reminder is used only while the field is still -2. A value picked in the
            // reminder dialog before a restart of onStart is kept, but the label and icon are
            // redrawn either way.
            if (reminderMinutes==REMINDER_FORCE_INIT) {
                reminderMinutes =
                        cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_reminder_mode)));
            }
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, reminderMinutes)
            );
            updateReminderIcon();

            if (smsReminderMinutes==REMINDER_FORCE_INIT) {
                smsReminderMinutes =
                        cursor.getInt(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_sms_reminder_mode)));
            }
            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, smsReminderMinutes)
            );
            updateSmsReminderIcon();

            // The title and note are only filled into empty fields, so text typed before leaving
            // for a picker activity is not replaced on return.
            String note = cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_note)));
            if (
                    titleEdit.getText().toString().trim().length() == 0
            ) {
                titleEdit.setText(
                        cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_title)))
                );
            }
            if (noteEdit.getText().toString().trim().length() == 0) {
                noteEdit.setText(note);
            }

            // Calendar.set leaves the milliseconds of the current time. Only the header text is
            // built from this instance, so those milliseconds do not matter.
            Calendar c = Calendar.getInstance();
            c.set(
                    year,
                    month,
                    day,
                    hour,
                    minute,
                    0
            );
            // In the in-cache state, the date and times are drawn grey and the header yellow,
            // wrapped in "** ... **". updateDateTimeViews looks for that "**" marker to keep it
            // until the date is changed.
            if (
                    cursor.getInt(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_state))) ==
                            getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
            ) {
                ((Button)findViewById(R.id.date_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textGrayColor)
                );
                ((TextView)findViewById(R.id.begin_time_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textGrayColor)
                );
                ((TextView)findViewById(R.id.end_time_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textGrayColor)
                );
                ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textYellowColor)
                );
                ((TextView)findViewById(R.id.hdr_label)).setText(
                        "** " +
                        DateUtils.formatWeekday(getApplicationContext(), c) +
                                " - " +
                                DateUtils.formatDayMonthYear(getApplicationContext(), c) +
                                " - "+
                                DateUtils.formatTimeOfDay(getApplicationContext(), c) +
                                " **"
                );
                // Only this branch sets inCache. The else branch changes colours and text but
                // leaves the flag as it was.
                inCache = true;

            } else {
                ((Button)findViewById(R.id.date_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor)
                );
                ((TextView)findViewById(R.id.begin_time_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor)
                );
                ((TextView)findViewById(R.id.end_time_btn)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor)
                );
                ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                        ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor)
                );
                ((TextView)findViewById(R.id.hdr_label)).setText(
                        DateUtils.formatWeekday(getApplicationContext(), c) +
                                " - " +
                                DateUtils.formatDayMonthYear(getApplicationContext(), c) +
                                " - "+
                                DateUtils.formatTimeOfDay(getApplicationContext(), c)
                );
            }

            // vehicle and its owner
            if
            (
                    vehicleId == -2 &&
                            cursor.getLong(
                                    cursor.getColumnIndex(
                                            hostActivity.getString(R.string.tc_rsv_vehicle_id)
                                    )
                            )>=0
            )
            {
                // The stored vehicle is taken only while no vehicle is chosen on the form (-2) and
                // the row holds an id of 0 or more. A stored -1 means no vehicle, which is what
                // saveAppointment writes.
                vehicleId = cursor.getLong(
                        cursor.getColumnIndex(
                                hostActivity.getString(R.string.tc_rsv_vehicle_id)
                        )
                );
                ContentValues vc = VehicleDao.getValues(vehicleId, hostActivity,dbHelper);
                ((TextView)findViewById(R.id.vehicle_reg_no_tv)).setText(
                        vc.getAsString(getString(R.string.tc_veh_registration_no))
                );
                // A vehicle owner with id 0 or more becomes the customer, replacing any customer
                // already on the form.
                if (vc.getAsLong(getString(R.string.tc_veh_owner_id))>=0) {
                    customerId = vc.getAsLong(getString(R.string.tc_veh_owner_id));
                    ((TextView)findViewById(R.id.customer_tv)).setText(
                            UserDatabase.getUserDisplayName(hostActivity, dbHelper, customerId, 2)
                    );
                }
            }

            // Only when neither the form nor the vehicle owner supplied a customer is the first id
            // of the stored persons list used. saveAppointment writes at most one id there.
            if (customerId==-2) {
                ArrayList <Long> list = ReservationDb.parseIdList(
                        cursor.getString(
                                cursor.getColumnIndex(
                                        hostActivity.getString(R.string.tc_rsv_persons_list)
                                )
                        )
                );
                if (list!= null && list.size()>0) {
                    customerId = list.get(0);//1st user from list
                    ((TextView)findViewById(R.id.customer_tv)).setText(
                            UserDatabase.getUserDisplayName(hostActivity, dbHelper, customerId, 2)
                    );
                }
            }

            // setCustomerGroup leaves customerGroupId at -1 if the stored group no longer exists,
            // and saveAppointment then refuses to save.
            if (customerGroupId == -1) {
                setCustomerGroup(
                        cursor.getLong(
                                cursor.getColumnIndex(
                                        hostActivity.getString(R.string.tc_rsv_grp_id)
                                )
                        )
                );
            }

            // Same rule as the note: the progress note is filled only into an empty field.
            if( ((EditText)findViewById(R.id.progress_edit)).getText().toString().trim().length()==0 ) {
                ((EditText)findViewById(R.id.progress_edit)).setText(
                        cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_progress_note)))
                );
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cursor!=null) cursor.close();

        // Each snapshot is taken only once per instance, thanks to the null checks, so later calls
        // from onStart keep the first loaded values. saveAppointment compares them with the
        // current fields to decide whether to stamp a web-calendar update, and whether the
        // employee changed. For a new reservation onStart never calls this method, so they stay
        // null.
        if (savedYear==null) savedYear = new Integer(year);
        if (savedMonth==null) savedMonth = new Integer(month);
        if (savedDay==null) savedDay = new Integer(day);
        if (savedHour==null) savedHour = new Integer(hour);
        if (savedMinute==null) savedMinute = new Integer(minute);
        if (savedDuration==null) savedDuration = new Integer(durationMinutes);
        if (savedGroupId==null) savedGroupId = new Long(customerGroupId);
        if (savedInCache==null) savedInCache = new Boolean(inCache);
        if (savedEmployeeId ==null) savedEmployeeId =new Long(employeeId);
     }

    /**
     * "?" means the services string has not been loaded. onStart replaces it with "" for a new
     * reservation. It goes to ServiceSelectAct as the "svi" extra, comes back the same way, and is
     * written on save unless it is still "?".
     */
    String servicesText = "?";
    /**
     * Created with the activity on the main thread. It runs the delayed save, posts UI updates
     * from onActivityResult, and is handed to the timer and permission helpers.
     */
    private final Handler handler = new Handler();

    /**
     * Rebuilds the services list from servicesText. removeAllViews runs first so repeated calls
     * from onStart and onActivityResult do not stack copies. Each ordinary item adds two lines,
     * its label and, indented below, its code. A result whose label equals the fixed marker string
     * is drawn instead as one highlighted sum line prefixed by text_SumC.
     */
    private void refreshServices() {
        ServiceItemLoader loader = new ServiceItemLoader();
        ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).removeAllViews();
        ArrayList<ReservationResult> res = loader.buildServiceItems(hostActivity,dbHelper,servicesText);
        for (ReservationResult reservationResult : res) {
            if (!reservationResult.getLabel().equals("S00R00U00N")) {

                String note = reservationResult.getCode();
                String serviceName = reservationResult.getLabel();
                String unitPrice = reservationResult.getCode();

                TextView tv1 = new TextView(hostActivity);
                ThemeUtils.setTextViewStyle(hostActivity, tv1, R.style.dataForm_labelStyle);
                tv1.setTextColor(ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
                tv1.setSingleLine();
                // Padding is derived from dialog_btn_padding: double on the left and half above
                // and below. With a padding of 8 px this gives 16, 4, 8, 4. The second line uses
                // four times the padding on the left (32 px) so it sits indented under the label.
                tv1.setPadding(
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2
                );
                tv1.setText(serviceName);

                TextView tv2 = new TextView(hostActivity);
                ThemeUtils.setTextViewStyle(hostActivity, tv2, R.style.dataForm_labelStyle);
                tv2.setTextColor(ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
                tv2.setPadding(
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 4,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2
                );
                tv2.setText(unitPrice);

                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(tv1);
                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(tv2);
            } else {
                String sumPrice = reservationResult.getCode();

                TextView tv2 = new TextView(hostActivity);
                ThemeUtils.setTextViewStyle(hostActivity, tv2, R.style.dataForm_labelStyle);
                tv2.setTextColor(ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r2));
                tv2.setSingleLine();
                tv2.setPadding(
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2,
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                        hostActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) / 2
                );
                tv2.setText(
                            getString(R.string.text_SumC) + "  " +
                            sumPrice
                );
                ((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(tv2);
            }
        }
    }

    /**
     * Redraws the date button, the begin and end time buttons and the header from the date and
     * time fields. It runs after every picker change and from onStart.
     */
    private void updateDateTimeViews() {
        Calendar c = Calendar.getInstance();
        // Only seconds are cleared. The date button and clocks show nothing finer than minutes, so
        // the leftover milliseconds do not matter.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        ((Button)findViewById(R.id.date_btn)).setText(
                String.format(
                        Locale.getDefault(),
                        "%te %tb %tY",
                        c, c,c
                )
        );
        ((TextView)findViewById(R.id.begin_time_btn)).setText(
                DateUtils.formatClock(hostActivity, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
        );
        // After any change of date or time, the grey and yellow in-cache colours set by
        // loadAppointment are replaced with the normal colour.
        if (dateChanged) {
            ((Button)findViewById(R.id.date_btn)).setTextColor(
                    ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
            ((TextView)findViewById(R.id.begin_time_btn)).setTextColor(
                    ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
            ((TextView)findViewById(R.id.end_time_btn)).setTextColor(
                    ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
            ((TextView)findViewById(R.id.hdr_label)).setTextColor(
                    ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor));
        }
        // The "**" marker is kept only while the header already has it and the date is unchanged.
        // After a change the header is plain, matching the APPOINTMENT_STATE_OK state written on
        // save.
        if (
                !dateChanged &&
                ((TextView)findViewById(R.id.hdr_label)).getText().toString().contains("**")
        ) {
            ((TextView)findViewById(R.id.hdr_label)).setText(
                    "** " +
                    DateUtils.formatWeekday(getApplicationContext(), c) +
                            " - " +
                            DateUtils.formatDayMonthYear(getApplicationContext(), c) +
                            " - "+
                            DateUtils.formatTimeOfDay(getApplicationContext(), c) +
                            " **"
            );
        } else {
            ((TextView)findViewById(R.id.hdr_label)).setText(
                    DateUtils.formatWeekday(getApplicationContext(), c) +
                            " - " +
                            DateUtils.formatDayMonthYear(getApplicationContext(), c) +
                            " - "+
                            DateUtils.formatTimeOfDay(getApplicationContext(), c)
            );
        }

        // Calendar is lenient here, so an endHour of 24 rolls into hour 0 of the next day. The end
        // button is then given 0 and endMinute.
        c.set(Calendar.HOUR_OF_DAY, endHour);
        c.set(Calendar.MINUTE, endMinute);

        ((TextView)findViewById(R.id.end_time_btn)).setText(
                DateUtils.formatClock(hostActivity, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
        );
    }


    /**
     * customerId -2 means no customer: the name is hidden and the icon dimmed to 0.6. A customer
     * whose display name comes back null or empty leaves the views as they were.
     */
    private void updateCustomerView() {
        if (this.customerId == -2) {
            ((TextView)findViewById(R.id.customer_tv)).setVisibility(View.GONE);
            findViewById(R.id.customer_ico).setAlpha(0.6f);
            return;
        }
        String fn = UserDatabase.getUserDisplayName(hostActivity, dbHelper, customerId, 2);
        if (fn==null || fn.isEmpty()) {
            return;
        }
        ((TextView)findViewById(R.id.customer_tv)).setText(fn);
        ((TextView)findViewById(R.id.customer_tv)).setVisibility(View.VISIBLE);
        findViewById(R.id.customer_ico).setAlpha(1.0f);
    }

    /**
     * Without a customer, a tap opens CustomersActivity with "ppm" set to true, and the result
     * arrives under CUSTOMER_REQUEST. With one, the action dialog opens, and its choices come back
     * through customerActionCallback.
     */
    private void bindOwnerEdit() {
        findViewById(R.id.vehicle_owner_edit_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerId==-2) {
                    Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
                    intent.putExtra("ppm", new Boolean(true));
                    startActivityForResult(intent, CUSTOMER_REQUEST);
                    return;
                }
                ContentValues uc = UserDatabase.getUserValues(customerId,hostActivity,dbHelper);
                if (uc==null || uc.size()==0) return;

                // The name is the surname, a space, then the first name. With an empty surname,
                // only the first name is used, with no leading space.
                String fname = uc.getAsString(hostActivity.getString(R.string.tc_user_surname));
                if (!fname.isEmpty())
                    fname+=" ";
                fname += uc.getAsString(hostActivity.getString(R.string.tc_user_name));

                // GSM features are off only when the useGsm config value trims to exactly "N". Any
                // other value, including an empty one, enables them.
                final boolean gsmEnabled = ! ConfigStore.getConfigValue(
                        hostActivity, hostActivity.getString(R.string.app_cfg_param_useGsm)
                ).trim().equals("N");

                ReservationActionsDialog.showReservationActions(
                        hostActivity,
                        dbHelper,
                        fname,
                        uc.getAsString(
                                hostActivity.getString(R.string.tc_user_tel_no)
                        ),
                        customerId,
                        gsmEnabled,
                        customerActionCallback,
                        (TextView) findViewById(R.id.customer_tv)
                );
            }
        });
    }


    /**
     * The label is computed from the start and end fields, not from durationMinutes. It therefore
     * follows whichever picker last moved the end time.
     */
    private void updateDurationView() {
        String s = DateUtils.formatDuration(
                hostActivity,
                DateUtils.minutesBetween(hour, minute, endHour, endMinute)
        );
        ((TextView)hostActivity.findViewById(R.id.rsv_duration_btn)).setText(s);
    }

    /**
     * Shows "-" for no employee. If the employee row cannot be loaded, the label is left alone and
     * the conflict check is skipped. Otherwise the name is shown and the absence-conflict check
     * runs. A conflict makes OK unclickable and dims it to 0.7, and no conflict restores it.
     */
    private void updateEmployeeView() {
        if (employeeId == -1) {
            ((TextView)findViewById(R.id.employee_btn)).setText("-");
            return;
        }
        ContentValues values = EmployeeDao.getEmployeeValues(employeeId, hostActivity, dbHelper);
        if (values==null || values.size() == 0) {
            return;
        }
        ((TextView)findViewById(R.id.employee_btn)).setText(
                EmployeeDao.getEmployeeName(employeeId, hostActivity, dbHelper)
        );
        new ConfigStore(hostActivity);
        ContentValues cv = ConfigStore.readAllConfig(hostActivity);
        // The check receives the employee, the start date and time, durationMinutes, the group,
        // this appointment's id and the whole config read just above. The same call follows every
        // picker change in this class.
        if (
            ReservationRepository.hasAbsenceConflict(
                    hostActivity,
                    dbHelper,
                    employeeId,
                    year,
                    month,
                    day,
                    hour,
                    minute,
                    durationMinutes,
                    customerGroupId,
                    appointmentId,
                    cv
            )
        ) {
            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
        } else {
            ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
            ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
        }
    }

    /**
     * The icon for the chosen reminder value comes from RemindDialogHelper. It is refreshed after
     * every change of reminderMinutes.
     */
    private void updateReminderIcon() {
        ((ImageView)findViewById(R.id.rsv_rmdmins_btn_ico)).setImageResource(
                RemindDialogHelper.getReminderIcon(hostActivity, reminderMinutes)
        );
    }
    private void updateSmsReminderIcon() {
        ((ImageView)findViewById(R.id.rsv_sms_rmdmins_btn_ico)).setImageResource(
                RemindDialogHelper.getReminderIcon(hostActivity, smsReminderMinutes)
        );
    }

    /**
     * With no vehicle (-2), both type icons are shown at 0.4 alpha and the registration text is
     * hidden. Otherwise the registration is shown. The type value is compared with
     * VehicleDao.rowCount to hide the motorbike icon, or with VehicleDao.defaultCount to hide the
     * car icon. An owner with a non-empty display name becomes the customer.
     */
    private void updateVehicleView() {
        if(vehicleId == -2) {
            findViewById(R.id.car_ico).setAlpha(0.4f);
            findViewById(R.id.motorbike_ico).setAlpha(0.4f);

            findViewById(R.id.car_ico).setVisibility(View.VISIBLE);
            findViewById(R.id.motorbike_ico).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicle_reg_no_tv).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.car_ico).setAlpha(1f);
            findViewById(R.id.motorbike_ico).setAlpha(1f);
        }
        ContentValues cv = VehicleDao.getValues(this.vehicleId, this.hostActivity, dbHelper);
        ((TextView)findViewById(R.id.vehicle_reg_no_tv)).setText(
                cv.getAsString(
                        getString(R.string.tc_veh_registration_no)
                )
        );
        findViewById(R.id.vehicle_reg_no_tv).setVisibility(View.VISIBLE);

        if(
                cv.getAsInteger(getString(R.string.tc_veh_type)).intValue()
                        ==
                VehicleDao.rowCount
        ) {
            findViewById(R.id.motorbike_ico).setVisibility(View.GONE);
        } else if (
                cv.getAsInteger(getString(R.string.tc_veh_type)).intValue()
                        ==
                VehicleDao.defaultCount
        ) {
            findViewById(R.id.car_ico).setVisibility(View.GONE);
        }

        // An owner id below 0 means the vehicle has no owner, and customerId is left as it was.
        long ownerId = cv.getAsLong(getString(R.string.tc_veh_owner_id));
        if (ownerId>=0) {
            String fullName = UserDatabase.getUserDisplayName(
                    hostActivity,
                    dbHelper,
                    cv.getAsLong(
                            getString(R.string.tc_veh_owner_id)
                    ),
                    2
            );
            if (fullName!=null && !fullName.isEmpty())
                customerId = ownerId;
        }
    }

    /**
     * Without a vehicle, a tap opens ActVehiclesList with "md" 1 and "oid" set to the current
     * customerId, and the pick comes back under VEHICLE_REQUEST. With a vehicle, an item menu
     * offers files, edit, detach and timeline actions, and its callback dispatches on msg.arg1.
     */
    private void bindVehicleEdit() {
        findViewById(R.id.vehicle_edit_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (vehicleId == -2) {
                    if(customerId==-2) {
                        Intent intent = new Intent(getApplicationContext(),ActVehiclesList.class);
                        intent.putExtra("md",1);
                        intent.putExtra("oid", customerId);
                        startActivityForResult(intent, VEHICLE_REQUEST);
                    } else {
                        Intent intent = new Intent(getApplicationContext(),ActVehiclesList.class);
                        intent.putExtra("md",1);
                        intent.putExtra("oid", customerId);
                        startActivityForResult(intent, VEHICLE_REQUEST);
                    }
                } else {
                    // The menu is told whether files already exist for this vehicle, looked up
                    // with the parent type Codes.CODE_107, which the files screen is also given as
                    // "pt".
                    final boolean
                            hasCuFiles = CuFileStore.existsForParent(
                                    Codes.CODE_107,
                                    vehicleId,
                                    hostActivity,
                                    dbHelper
                    );
                    ItemActionMenu.showItemMenu(
                            hostActivity,
                            vehicleId,
                            5,
                            view,
                            ((TextView)findViewById(R.id.vehicle_reg_no_tv)).getText().toString(),
                            hasCuFiles,
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.arg1==R.id.cu_files_btn) {
                                        Intent intent = new Intent(hostActivity, ActCuFiles.class);
                                        intent.putExtra("pid", vehicleId);
                                        intent.putExtra("pt", Codes.CODE_107);
                                        startActivity(intent);
                                    } else if (msg.arg1==R.id.edit_btn) {
                                        Intent intent = new Intent(AddAppointmentActivity.this, ActVehicle.class);
                                        intent.putExtra("id", vehicleId);
                                        // The vehicle editor also reports back under
                                        // VEHICLE_REQUEST. onActivityResult then reloads the
                                        // vehicle and takes its owner as the customer.
                                        startActivityForResult(intent, VEHICLE_REQUEST);
                                    } else if (msg.arg1 == R.id.delete_btn) {
                                        ConfirmDeleteDialog.show(
                                                view,
                                                "?",
                                                new Handler.Callback() {

                                                    @Override
                                                    public boolean handleMessage(Message msg) {
                                                        if (msg.arg1 == R.id.ok_btn) {
                                                            // Confirming only clears the vehicle and customer on
                                                            // this form. Nothing is deleted from the database in
                                                            // this handler.
                                                            vehicleId = -2;
                                                            customerId = -2;
                                                            updateVehicleView();
                                                            updateCustomerView();
                                                        }
                                                        return false;
                                                    }
                                                }
                                        );
                                    } else if (msg.arg1 == R.id.timeline_btn) {
                                        Intent intent = new Intent(
                                                hostActivity,
                                                ActTimeLine.class
                                        );
                                        intent.putExtra("pi", new Long(vehicleId));
                                        // The timeline is given the vehicle id as "pi". Its result
                                        // code 19495 is not handled in onActivityResult.
                                        startActivityForResult(intent,19495);
                                    }
                                    return false;
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * -1 means no group. saveAppointment will not save with -1, and loadAppointment and onStart
     * fill it only while it is still -1.
     */
    long customerGroupId = -1;
    /**
     * Loads the group and styles the selector button with its const-id background, white text and
     * name, and only then stores groupId. An unknown group returns early, so customerGroupId keeps
     * its previous value.
     */
    private void setCustomerGroup(long groupId) {
        ContentValues cv = GroupRepository.loadGroupById(groupId, hostActivity, dbHelper);
        if(cv==null) return;

        ((Button)hostActivity.findViewById(R.id.customer_group_sel_btn)).setBackgroundResource(
                GroupRepository.getGroupSelectorRes(
                        hostActivity,
                        cv.getAsInteger(hostActivity.getString(R.string.tc_cugrp_const_id)))
        );
        ((Button)hostActivity.findViewById(R.id.customer_group_sel_btn)).setTextColor(
            ThemeUtils.getThemeColor(
                            hostActivity,
                            R.attr.textWhiteColor
                    )

        );
        ((Button)hostActivity.findViewById(R.id.customer_group_sel_btn)).setText(
                cv.getAsString(hostActivity.getString(R.string.tc_cugrp_name))
        );

        customerGroupId = groupId;
    }

    /**
     * REMINDER_NONE (-1) is the stored value for no reminder. REMINDER_FORCE_INIT (-2) is the
     * in-memory marker for "not yet initialised", which onStart clears.
     */
    private final int REMINDER_NONE = -1;
    private final int REMINDER_FORCE_INIT = -2;

    /**
     * Substituted for the date placeholder in the message template built in
     * customerActionCallback.
     */
    String dateText = "";

    /**
     * -2 means none on the form. This differs from the -1 that saveAppointment writes for "no
     * vehicle" and from the empty persons list.
     */
    long customerId = -2;
    long vehicleId = -2;

    /**
     * A view to click again once a permission is granted. onRequestPermissionsResult clicks it and
     * then clears it.
     */
    private LinearLayout pendingClickView = null;

    /**
     * Edge-to-edge insets are applied again after a configuration change so the layout keeps clear
     * of the system bars.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
    }

    /**
     * Sets up the theme, layout, ads and database, reads the launch extras, defaults the start
     * time, wires every control, and creates the timer binding. Filling the fields with data is
     * left to onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(this);
        // The window feature must be requested before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_appointment_layout);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
        // Without license access, the banner container is shown and filled. With access, it is
        // hidden.
        if (!LicenseChecker.hasAccess(this)) {
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerLoader().showAd(hostActivity, (LinearLayout) findViewById(R.id.adViewContainer));
        } else {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }
        dbHelper = new DatabaseHelper(getApplicationContext());
        reservationTable = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
        // The static and instance state is reset on every creation, because the static fields
        // would otherwise carry values over from an earlier instance.
        savedRowId = -1;
        customerGroupId = -1;

        appointmentId =
                getIntent().getLongExtra(
                        "appointment_db_id",
                        -1
                );
        Intent intent = getIntent();
        year = intent.getIntExtra("year", -1);
        month = intent.getIntExtra("month", -1);
        day = intent.getIntExtra("day", -1);
        hour = intent.getIntExtra("hour", -1);
        minute = intent.getIntExtra("minute", -1);
        // The end time stays unset here. onStart derives it from the default duration, or
        // loadAppointment reads it from the row.
        endHour = -1;
        endMinute = -1;
        employeeId = intent.getLongExtra("eid",-1);
        dateChanged = false;
        inCache = false;

        // A new reservation missing any start part starts now, rounded down to the configured slot
        // by integer division. With a slot of 15 and a current minute of 37, 37 / 15 * 15 gives
        // 30.
        if(
                appointmentId==-1 && (
                hour == -1 ||
                minute == -1 ||
                day == -1 ||
                month == -1 ||
                year == -1)
        ) {
            int timeSlotSize = Integer.parseInt(
                    ConfigStore.getConfigValue(this, getString(R.string.app_cfg_param_time_slot_size))
            );
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            minute =
                    Calendar.getInstance().get(Calendar.MINUTE) /
                            timeSlotSize * timeSlotSize;
        }

        // The delete button exists only for stored reservations. deleteCallback then applies its
        // own in-cache check.
        if (appointmentId==-1) {
            ((ImageButton)findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        } else {
            ((ImageButton)findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteDialogHelper.showDeleteDialog(
                            view,
                            "",
                            getString(R.string.text_DeleteRsvQ),
                            deleteCallback,
                            false
                    );
                }
            });
        }

        Calendar c = Calendar.getInstance();
        c.set(
                year,
                month,
                day,
                hour,
                minute,
                0);

        ((TextView)findViewById(R.id.hdr_label)).setText(
                DateUtils.formatWeekday(getApplicationContext(), c) +
                " - " +
                DateUtils.formatDayMonthYear(getApplicationContext(), c) +
                " - "+
                DateUtils.formatTimeOfDay(getApplicationContext(), c)
        );

        // Opens the month calendar on the current date. The picker's answer arrives packed in a
        // ViewConfig: top, right and bottom carry the chosen year, month and day. They are
        // compared with its width, spacing and height fields, and any difference counts as a
        // change.
        findViewById(R.id.date_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MonthCalendarPicker().show(
                                hostActivity,
                                year,
                                month,
                                day,
                                R.id.date_btn,
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (
                                                msg!=null &&
                                                msg.obj!=null &&
                                                msg.obj instanceof ViewConfig
                                        ) {

                                            ((ViewConfig)msg.obj).getLeft();
                                            year = ((ViewConfig)msg.obj).getTop();
                                            month = ((ViewConfig)msg.obj).getRight();
                                            day = ((ViewConfig)msg.obj).getBottom();
                                            if (
                                                    year != ((ViewConfig)msg.obj).getWidth() ||
                                                    month != ((ViewConfig)msg.obj).getSpacing() ||
                                                    day != ((ViewConfig)msg.obj).getHeight()
                                            ) {
                                                // Only a real change sets dateChanged, redraws the
                                                // views and re-runs the absence-conflict check
                                                // against the new date.
                                                dateChanged = true;
                                                updateDateTimeViews();
                                                new ConfigStore(hostActivity);
                                                ContentValues cv = ConfigStore.readAllConfig(hostActivity);
                                                if (
                                                        ReservationRepository.hasAbsenceConflict(
                                                                hostActivity,
                                                                dbHelper,
                                                                employeeId,
                                                                year,
                                                                month,
                                                                day,
                                                                hour,
                                                                minute,
                                                                durationMinutes,
                                                                customerGroupId,
                                                                appointmentId,
                                                                cv
                                                        )
                                                ) {
                                                    ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                                                    ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                                                } else {
                                                    ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                                                    ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                                                }
                                            }
                                        }
                                        return false;
                                    }
                                },
                                findViewById(R.id.date_btn)
                        );
                    }
                }
        );


        // The start-time picker is opened on the current start with a step of 5. Before the new
        // start is read, the old span from start to end is measured so the end can move with the
        // start.
        findViewById(R.id.begin_time_btn_rl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int timeSlotSize = Integer.parseInt(
                                ConfigStore.getConfigValue(hostActivity, getString(R.string.app_cfg_param_time_slot_size))
                        );

                        new TimePicker2().show(
                                hostActivity,
                                "",
                                hour,
                                minute,
                                5,
                                -1,
                                -1,
                                -1, -1,
                                R.id.begin_time_btn,
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (
                                                msg!=null &&
                                                msg.obj!=null &&
                                                msg.obj instanceof TimePickerResult
                                        ) {
                                            ((TimePickerResult)msg.obj).getViewId();
                                            // previousSpan is taken from the old start and end
                                            // before hour and minute are overwritten. Reading it
                                            // afterwards would give the distance to the new start
                                            // instead.
                                            int previousSpan =
                                                    DateUtils.minutesBetween(
                                                        hour,
                                                        minute,
                                                        endHour,
                                                        endMinute
                                                    );
                                            hour = ((TimePickerResult) msg.obj).getHour();
                                            minute = ((TimePickerResult) msg.obj).getMinute();
                                            if (
                                                hour != ((TimePickerResult) msg.obj).getInitialHour() ||
                                                minute != ((TimePickerResult) msg.obj).getInitialMinute()
                                            ) {
                                                // keep the previous span: move the end time along
                                                Calendar c = Calendar.getInstance();
                                                c.set(Calendar.SECOND,0);
                                                c.set(
                                                        year,
                                                        month,
                                                        day,
                                                        hour,
                                                        minute
                                                );
                                                // Calendar.add carries the span across the hour and
                                                // midnight. With a span of 90 minutes and a new
                                                // start at 23:00, the end becomes 00:30, so endHour
                                                // is 0 and endMinute 30.
                                                c.add(Calendar.MINUTE,previousSpan);
                                                endHour = c.get(Calendar.HOUR_OF_DAY);
                                                endMinute = c.get(Calendar.MINUTE);
                                                    dateChanged = true;
                                                updateDateTimeViews();
                                                updateDurationView();
                                            }

                                            new ConfigStore(hostActivity);
                                            ContentValues cv = ConfigStore.readAllConfig(hostActivity);
                                            // The conflict check runs even when the time was not
                                            // changed, so OK is re-enabled or greyed from the
                                            // current state.
                                            if (
                                                    ReservationRepository.hasAbsenceConflict(
                                                            hostActivity,
                                                            dbHelper,
                                                            employeeId,
                                                            year,
                                                            month,
                                                            day,
                                                            hour,
                                                            minute,
                                                            durationMinutes,
                                                            customerGroupId,
                                                            appointmentId,
                                                            cv
                                                    )
                                            ) {
                                                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                                                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                                            } else {
                                                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                                                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                                            }
                                        }
                                        return false;
                                    }
                                },
                                (TextView)findViewById(R.id.begin_time_btn)

                        );
                    }
                }
        );
        // The end-time picker is opened on the current end with a step of 5. Only a real change
        // recomputes the duration and redraws.
        findViewById(R.id.end_time_btn_rl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int timeSlotSize = Integer.parseInt(
                                ConfigStore.getConfigValue(hostActivity, getString(R.string.app_cfg_param_time_slot_size))
                        );

                        new TimePicker2().show(
                                hostActivity,
                                "",
                                endHour,
                                endMinute,
                                5,
                                -1,
                                -1,
                                -1, -1,
                                R.id.end_time_btn,
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (
                                                msg!=null &&
                                                        msg.obj!=null &&
                                                        msg.obj instanceof TimePickerResult
                                        ) {
                                            ((TimePickerResult)msg.obj).getViewId();
                                            // Changing the end also updates durationMinutes, so
                                            // the conflict check below uses the new duration.
                                            endHour = ((TimePickerResult) msg.obj).getHour();
                                            endMinute = ((TimePickerResult) msg.obj).getMinute();
                                            if (
                                                    endHour != ((TimePickerResult) msg.obj).getInitialHour() ||
                                                            endMinute != ((TimePickerResult) msg.obj).getInitialMinute()
                                            ) {
                                                // durationMinutes follows the new end, so the
                                                // duration label, the conflict check and the save
                                                // all see the same span.
                                                durationMinutes = DateUtils.minutesBetween(hour, minute, endHour, endMinute);
                                                dateChanged = true;
                                                updateDateTimeViews();
                                                updateDurationView();
                                            }

                                            new ConfigStore(hostActivity);
                                            ContentValues cv = ConfigStore.readAllConfig(hostActivity);
                                            if (
                                                    ReservationRepository.hasAbsenceConflict(
                                                            hostActivity,
                                                            dbHelper,
                                                            employeeId,
                                                            year,
                                                            month,
                                                            day,
                                                            hour,
                                                            minute,
                                                            durationMinutes,
                                                            customerGroupId,
                                                            appointmentId,
                                                            cv
                                                    )
                                            ) {
                                                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                                                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
                                            } else {
                                                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                                                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
                                            }
                                        }
                                        return false;
                                    }
                                },
                                (TextView)findViewById(R.id.end_time_btn)
                        );
                    }
                }
        );

        bindVehicleEdit();
        bindOwnerEdit();

        // These fields are assigned here in onCreate. loadAppointment reads them later from
        // onStart, so they are set before it runs.
        titleEdit = (EditText) findViewById(R.id.title_edit);
        noteEdit = (EditText) findViewById(R.id.appt_note);

        // The work-station dialog returns the chosen id as a Long in msg.obj. A null object leaves
        // the employee unchanged.
        findViewById(R.id.employee_btn_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectDialogs.showGroupSelectDialog(
                                hostActivity,
                                dbHelper,
                                hostActivity.findViewById(R.id.employee_btn),
                                hostActivity.getString(R.string.text_WorkStations),
                                false,
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (msg.obj==null) return false;
                                        employeeId = (Long)msg.obj;
                                        updateEmployeeView();
                                        return true;
                                    }
                                }
                        );
                    }
                }
        );
        ((Button)findViewById(R.id.customer_group_sel_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactPicker.showGroupSelect(
                                hostActivity,
                                view,
                                dbHelper,
                                groupCallback
                        );
                    }
                }
        );

        ((ImageButton)findViewById(R.id.edit_cu_group_btn)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the group editor with the current customerGroupId as "servant_id".
                        // The result comes back under EDIT_SERVANT_ACTIVITY_ID.
                        Intent intent = new Intent(
                                getApplicationContext(),
                                UpdateServantActivity.class
                        );
                        intent.putExtra("servant_id",customerGroupId);
                        startActivityForResult(
                                intent,
                                getApplicationContext().getResources().
                                        getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID)

                        );
                    }
                }

        );

        // The chosen duration button id comes back in msg.arg1 and is handled in durationCallback.
        findViewById(R.id.rsv_duration_btn_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuHelper.showListDialog(
                                hostActivity,
                                view,
                                hostActivity.getString(R.string.text_reserv_duration),
                                MenuHelper.rsvDurationAutoMode,
                                durationCallback
                        );
                    }
                }
        );

        // A stored reservation times itself in its own row. A new one uses the shared row 0, which
        // initRtcRecord creates when it is missing.
        if (appointmentId>=0) rtcId  = appointmentId;
        else {
            initRtcRecord();
        }
        findViewById(R.id.rsv_rtc_duration_btn_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the timer dialog reports back, the binding is refreshed on the
                        // same rtcId so the display shows the updated elapsed time.
                        new TimerDialog().showTimerDialog(
                                hostActivity,
                                view,
                                dbHelper,
                                handler,
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (rtcDurationHelper!=null)
                                            rtcDurationHelper.refresh(
                                                    hostActivity,
                                                    dbHelper,
                                                    handler,
                                                    null,
                                                    (TextView) findViewById(R.id.rsv_rtc_duration_btn),
                                                    rtcId,
                                                    true
                                            );
                                        return false;
                                    }
                                },
                                rtcId
                        );
                    }
                }
        );
        // Created only after rtcId is settled just above. Creating it earlier would bind the
        // display to the wrong row.
        rtcDurationHelper = new ElapsedTimerBinder(
                hostActivity,
                dbHelper,
                handler,
                null,
                (TextView) findViewById(R.id.rsv_rtc_duration_btn),
                rtcId,
                true
        );
        
        // The reminder dialog is given the ids of its choice buttons. The chosen minutes and label
        // come back through reminderCallback.
        findViewById(R.id.rsv_rmdmins_btn_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                            RemindDialogHelper.showReminderDialog(
                                                    hostActivity,
                                                    view,
                                                    hostActivity.getString(R.string.text_Remind),
                                                    R.layout.sel_rmd_dlg,
                                                    new int[]{
                                                            R.id.btn_normd,
                                                            R.id.rmd_5m,
                                                            R.id.rmd_15m,
                                                            R.id.rmd_30m,
                                                            R.id.rmd_1h,
                                                            R.id.rmd_2h,
                                                            R.id.rmd_4h,
                                                            R.id.rmd_1d8,
                                                            R.id.rmd_1d11,
                                                            R.id.rmd_1d16,
                                                            R.id.rmd_1d19
                                                    },
                                                    reminderCallback
                                            );
                    }
                }
        );

        findViewById(R.id.rsv_sms_rmdmins_btn_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The SMS reminder dialog opens only on an SMS-capable device with the SMS
                        // service installed. Otherwise a tap does nothing, or posts the hint that
                        // the library is required.
                        if (!PhoneActions.isSmsCapable(hostActivity)) {
                            return;
                        }
                        SmsReminderSender sender = new SmsReminderSender();
                        if (!SmsReminderSender.isSmsServiceInstalled(hostActivity)) {
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            SmsReminderSender.showSmsLibRequired(hostActivity);
                                        }
                                    }
                            );
                            return;
                        }
                        // The SMS dialog offers fewer choices than the normal reminder dialog
                        // above, starting at 15 minutes. Its answer goes to smsReminderCallback.
                        RemindDialogHelper.showReminderDialog(
                                hostActivity,
                                view,
                                hostActivity.getString(R.string.text_SmsRemind),
                                R.layout.sel_sms_rmd_dlg,
                                new int[]{
                                        R.id.btn_normd,
                                        R.id.rmd_15m,
                                        R.id.rmd_30m,
                                        R.id.rmd_1h,
                                        R.id.rmd_2h,
                                        R.id.rmd_4h,
                                        R.id.rmd_1d8,
                                        R.id.rmd_1d11,
                                        R.id.rmd_1d16,
                                        R.id.rmd_1d19
                                },
                                smsReminderCallback
                        );
                    }
                }
        );

        // Only a new reservation takes the configured default reminders. A missing or non-numeric
        // config value leaves REMINDER_NONE.
        if (appointmentId==-1) {
            reminderMinutes = REMINDER_NONE;
            try {
                reminderMinutes = Integer.parseInt(
                        ConfigStore.getConfigValue(
                                hostActivity,
                                getString(R.string.appCfg_defaultRsvRmd)
                        )
                );
            } catch (Exception ex) {}
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, reminderMinutes)
            );
            updateReminderIcon();

            smsReminderMinutes = REMINDER_NONE;
            try {
                smsReminderMinutes = Integer.parseInt(
                        ConfigStore.getConfigValue(
                                hostActivity,
                                getString(R.string.appCfg_defaultRsvSmsRmd)
                        )
                );
            } catch (Exception ex) {}
            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, smsReminderMinutes)
            );
            updateSmsReminderIcon();
        }
        // The SMS reminder row is hidden on devices without SMS, or when the useGsm config value
        // is "N".
        if (
            !PhoneActions.isSmsCapable(hostActivity) ||
            ConfigStore.getConfigValue(
                    hostActivity, getString(R.string.app_cfg_param_useGsm)
            ).trim().equals("N")
        ) {
            findViewById(R.id.rsv_sms_rmd_lbl).setVisibility(View.GONE);
            findViewById(R.id.rsv_sms_rmdmins_btn_ll).setVisibility(View.GONE);
        }

        ((ImageView)findViewById(R.id.ico_hrsep)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditText)findViewById(R.id.appt_note)).append(
                                "\n" + "------" + "\n"
                        );
                    }
                }
        );
        ((ImageView)findViewById(R.id.ico_dt)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Appends the current date and time, in the device's short date and time
                        // formats, as a marked stamp at the end of the note.
                        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(hostActivity.getApplicationContext());
                        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(hostActivity.getApplicationContext());
                        ((EditText)findViewById(R.id.appt_note)).append(
                                " * " + dateFormat.format(new Date()) + "  " +
                                timeFormat.format(new Date()) + " *  "
                        );
                    }
                }
        );

        ((ImageView)findViewById(R.id.ico_hrsep2)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EditText)findViewById(R.id.progress_edit)).append(
                                "\n" + "------" + "\n"
                        );
                    }
                }
        );
        ((ImageView)findViewById(R.id.ico_dt2)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(hostActivity.getApplicationContext());
                        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(hostActivity.getApplicationContext());
                        ((EditText)findViewById(R.id.progress_edit)).append(
                                " * " + dateFormat.format(new Date()) + "  " +
                                        timeFormat.format(new Date()) + " *  "
                        );
                    }
                }
        );

        ((ImageView)findViewById(R.id.add_srvc_iv)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current services string goes to the picker as "svi". The edited
                        // string comes back under SERVICES_REQUEST.
                        Intent editServiceIntent = new Intent(getApplicationContext(),ServiceSelectAct.class);
                        editServiceIntent.putExtra("svi",servicesText);
                        startActivityForResult(editServiceIntent, SERVICES_REQUEST);
                    }
                }
        );

        ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);

        ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.VISIBLE);
                    // The 20 ms delay lets the overlay just made visible be drawn before the save
                    // work runs on the same main thread. Exceptions thrown by saveAppointment are
                    // caught and dropped here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {saveAppointment(view);} catch (Exception e) {}
                        }
                    },20);

                }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel also goes through saveAppointment, which picks the cancel branch by
                    // the view id.
                    saveAppointment(view);
                }
            }
        );

        startupHelper = new FooterMenu();
        startupHelper.setUpMenu(hostActivity);
    }


    /**
     * Only RESULT_OK results are handled. Each request code writes the matching form fields and
     * redraws only the affected views.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == VEHICLE_REQUEST) {
                // A missing "id" extra or a -2 id leaves the current vehicle alone.
                if (data==null || !data.hasExtra("id")) return;
                vehicleId = data.getLongExtra("id",-2);
                if (vehicleId == -2) return;
                updateVehicleView();
                // The chosen vehicle's owner, if its id is 0 or more, becomes the customer.
                long ownerId = VehicleDao.getValues(vehicleId,hostActivity,dbHelper).getAsLong(
                        getString(R.string.tc_veh_owner_id)
                );
                if (ownerId<0) return;
                customerId = ownerId;
                updateCustomerView();
            }

            if (requestCode == VEHICLE_EDIT_REQUEST) {
                vehicleId =
                        data.getLongExtra(
                            "id",-2
                        );
                updateVehicleView();
            }

            if (
                    requestCode ==
                            getApplicationContext().
                                    getResources().
                                    getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID)
            )   {
                // A group from the editor is taken only when no group was selected. In both cases
                // the selector button is redrawn.
                if (customerGroupId==-1)
                    customerGroupId = data.getLongExtra("servant_db_id",-1);
                setCustomerGroup(customerGroupId);
                return;
            }

            // The "dcn" extra names the column the edited text belongs to, either the note or the
            // progress note. The update is posted to the handler so it runs after the current
            // lifecycle callbacks finish.
            if (
                requestCode ==
                getResources().getInteger(R.integer.EDIT_TEXT_ACTIVITY_ID)
            ) {
                if (data.getStringExtra("dcn").equals(hostActivity.getString(R.string.tc_rsv_note))) {
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ((EditText)findViewById(R.id.appt_note)).setText(data.getStringExtra("t"));
                                }
                            }
                    );

                } else if (data.getStringExtra("dcn").equals(hostActivity.getString(R.string.tc_rsv_progress_note))) {
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ((EditText)findViewById(R.id.progress_edit)).setText(data.getStringExtra("t"));
                                }
                            }
                    );
                }

            }

            if (
                    requestCode == CUSTOMER_REQUEST
            ) {
                // change the customer, pick the vehicle automatically if the customer owns exactly one
                if (!data.hasExtra("pid")) return;
                // After the customer is loaded, the vehicle is cleared to -2 unless the customer
                // owns exactly one vehicle. The group follows the customer's own group id.
                customerId = data.getLongExtra("pid",-2);
                ContentValues uc = UserDatabase.getUserValues(customerId,hostActivity,dbHelper);
                if (uc==null || uc.size()==0) return;
                updateCustomerView();
                ArrayList<HistoryRow> vehicles = VehicleDao.listByOwner(hostActivity, dbHelper,customerId);
                if (vehicles!=null && vehicles.size()==1) {
                    vehicleId = vehicles.get(0).getId();
                    updateVehicleView();
                } else {
                    vehicleId = -2;
                    updateVehicleView();
                }
                customerGroupId = uc.getAsLong(
                        hostActivity.getString(R.string.tc_user_group_id)
                );
                setCustomerGroup(customerGroupId);
            }

            if (requestCode == SERVICES_REQUEST) {
                if (data==null || !data.hasExtra("svi")) return;
                // The returned string replaces servicesText, and the list is rebuilt from it.
                servicesText = data.getStringExtra("svi");
                refreshServices();
            }
        }
    }

    /**
     * Runs on each return to the screen, including after every picker activity. That is why each
     * fill below only touches fields still at their unset markers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setTitle(
                getApplicationContext().
                        getResources().
                        getString(R.string.text_act_title_new_appointment)
        );
        // A stored reservation is reloaded from the database. A new one receives defaults for its
        // duration, end time, services and group.
        if (appointmentId != -1)
            loadAppointment(appointmentId);
        else {
            if (durationMinutes==-1) {
                // A default duration of "0" means one time slot. The end is computed as the start
                // plus that duration; addMinutes returns the end hour in element 0 and the minute
                // in element 1.
                if (ConfigStore.getConfigValue(hostActivity,hostActivity.getString(R.string.appCfg_defaultRsvDur)).equals("0"))
                    durationMinutes = Integer.parseInt(
                            ConfigStore.getConfigValue(hostActivity, getString(R.string.app_cfg_param_time_slot_size))
                    );
                else
                    durationMinutes = Integer.parseInt(
                            ConfigStore.getConfigValue(hostActivity, getString(R.string.appCfg_defaultRsvDur))
                    );
                endHour = DateUtils.addMinutes(hour,minute,durationMinutes)[0];
                endMinute = DateUtils.addMinutes(hour,minute,durationMinutes)[1];
            }
            // A new reservation starts with no services, so "?" becomes an empty string that can
            // be written on save.
            if (servicesText.equals("?")) servicesText = "";
            if (customerGroupId == -1) {
                // With no group chosen yet, the default group is looked up.
                customerGroupId = CuGroupQueries.findDefaultGroupId(getApplicationContext());
            }
            if(vehicleId == -2) {
                ((TextView)findViewById(R.id.vehicle_reg_no_tv)).setText("");
            }
            if(customerId == -2) {
                ((TextView)findViewById(R.id.customer_tv)).setText("");
            }
        }
        // Both paths end here, redrawing the group, services, duration, reminders, date and time,
        // employee, vehicle and customer.
        setCustomerGroup(customerGroupId);
        refreshServices();
        updateDurationView();
        // A reminder still at -2 here was set neither from the row nor from a default. It becomes
        // none, so the stored value is never the marker.
        if (this.reminderMinutes == REMINDER_FORCE_INIT) {
            reminderMinutes = REMINDER_NONE;
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, reminderMinutes)
            );
            updateReminderIcon();
        }

        if (this.smsReminderMinutes == REMINDER_FORCE_INIT) {
            smsReminderMinutes = REMINDER_NONE;
            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
                    RemindDialogHelper.describeReminder(hostActivity, smsReminderMinutes)
            );
            updateSmsReminderIcon();
        }

        updateDateTimeViews();
        updateEmployeeView();

        updateVehicleView();
        updateCustomerView();
    }

    /**
     * On the first resume only, when any reminder is active, the permissions are checked ahead of
     * the save. Later resumes skip the check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeReminderCheckDone && (reminderMinutes != REMINDER_NONE || smsReminderMinutes != REMINDER_NONE)) {
            resumeReminderCheckDone = true;
            ensureReminderPermissions();
        }
        if (adView != null)
        adView.resume();
    }

    @Override
    protected void onPause() {
        if (adView != null)
        adView.pause();
        super.onPause();
    }

    /**
     * Stops the timer thread, then, for a new reservation, clears the row-0 timer. The save path
     * copies the timer values into the new row before this runs. The database helper is closed
     * last, after the reset has used it.
     */
    @Override
    protected void onDestroy() {
        if (rtcDurationHelper!=null) rtcDurationHelper.stopThread();
        if (appointmentId==-1) resetRtcDuration();
        if (adView != null)
            adView.destroy();
        if (dbHelper!=null) dbHelper.close();
        super.onDestroy();

    }

    /**
     * When checkGrantResults returns 0 for any request other than 3894, a pending view is clicked
     * again and then cleared. For request 3894 with a non-zero result on API 33+, the app
     * notification settings open instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.checkGrantResults(this, new Handler(), requestCode, permissions, grantResults) == 0) {
            if (requestCode != 3894) {
                View pending = this.pendingClickView;
                if (pending != null) {
                    pending.performClick();
                    this.pendingClickView = null;
                    return;
                }
            }
        } else if (requestCode == 3894 && Build.VERSION.SDK_INT >= 33) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivityForResult(intent, 9999);
        }
    }

    /**
     * Maps each duration button id to minutes. An unknown id returns true without changing
     * anything. The end is the start plus the duration, and the views and the conflict check are
     * then refreshed.
     */
    Handler.Callback durationCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.btn_rsvDur_5min:
                    durationMinutes=5;
                    break;
                case R.id.btn_rsvDur_10min:
                    durationMinutes=10;
                    break;
                case R.id.btn_rsvDur_15min:
                    durationMinutes=15;
                    break;
                case R.id.btn_rsvDur_20min:
                    durationMinutes=20;
                    break;
                case R.id.btn_rsvDur_30min:
                    durationMinutes=30;
                    break;
                case R.id.btn_rsvDur_45min:
                    durationMinutes=45;
                    break;
                case R.id.btn_rsvDur_1h:
                    durationMinutes=60;
                    break;
                case R.id.btn_rsvDur_1h5:
                    durationMinutes=90;
                    break;
                case R.id.btn_rsvDur_2h:
                    durationMinutes=120;
                    break;
                case R.id.btn_rsvDur_2h5:
                    durationMinutes=150;
                    break;
                case R.id.btn_rsvDur_3h:
                    durationMinutes=180;
                    break;
                case R.id.btn_rsvDur_3h5:
                    durationMinutes=210;
                    break;
                case R.id.btn_rsvDur_4h:
                    durationMinutes=240;
                    break;
                case R.id.btn_rsvDur_4h5:
                    durationMinutes=270;
                    break;
                case R.id.btn_rsvDur_5h:
                    durationMinutes=300;
                    break;
                case R.id.btn_rsvDur_6h:
                    durationMinutes=360;
                    break;
                case R.id.btn_rsvDur_7h:
                    durationMinutes=420;
                    break;
                case R.id.btn_rsvDur_8h:
                    durationMinutes=480;
                    break;
                case R.id.btn_rsvDur_10h:
                    durationMinutes=600;
                    break;
                case R.id.btn_rsvDur_12h:
                    durationMinutes=720;
                    break;
                default:
                    return true;
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.SECOND,0);
            c.set(
                    Calendar.YEAR,
                    year
            );
            c.set(
                    Calendar.MONTH,
                    month
            );
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(
                    Calendar.HOUR_OF_DAY,
                    hour
            );
            c.set(
                    Calendar.MINUTE,
                    minute
            );
            // The day of the start is remembered so the add below can show whether the end crossed
            // midnight.
            int initialDay = c.get(Calendar.DAY_OF_MONTH);

            c.add(
                    Calendar.MINUTE,
                    durationMinutes
            );
            // an end past midnight is capped at 24:00
            if (initialDay == c.get(Calendar.DAY_OF_MONTH)) {
                endHour = c.get(Calendar.HOUR_OF_DAY);
                endMinute = c.get(Calendar.MINUTE);
            } else {
                // For example, a start at 23:00 with a 120-minute duration lands on the next day,
                // so the end becomes 24:00. A start at 22:00 with 60 minutes stays on the same day
                // and ends at 23:00.
                endHour = 24;
                endMinute = 0;
            }
            updateDateTimeViews();
            updateDurationView();
            new ConfigStore(hostActivity);
            ContentValues cv = ConfigStore.readAllConfig(hostActivity);
            if (
                    ReservationRepository.hasAbsenceConflict(
                            hostActivity,
                            dbHelper,
                            employeeId,
                            year,
                            month,
                            day,
                            hour,
                            minute,
                            durationMinutes,
                            customerGroupId,
                            appointmentId,
                            cv
                    )
            ) {
                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(false);
                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(0.7f);
            } else {
                ((ImageButton)findViewById(R.id.ok_btn)).setClickable(true);
                ((ImageButton)findViewById(R.id.ok_btn)).setAlpha(1f);
            }
            return true;
        }
    };

    /**
     * The group selector sends the chosen group id as a Long in msg.obj. setCustomerGroup ignores
     * ids it cannot load.
     */
    Handler.Callback groupCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long groupId = (Long) msg.obj;
            setCustomerGroup(groupId);
            return true;
        }
    };

    /**
     * Handles the customer action dialog for the user id in msg.obj. A user that cannot be loaded
     * stops it with false. Calls, SMS and e-mail use the phone or address stored on the user row.
     */
    Handler.Callback customerActionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long userId = (Long) msg.obj;
            ContentValues uc = UserDatabase.getUserValues(userId,hostActivity,dbHelper);
            if (uc==null) return false;
            String phone = uc.getAsString(hostActivity.getString(R.string.tc_user_tel_no));
            switch (msg.arg1) {
                case R.id.call_btn:
                case R.id.call_btn_ll:
                    // A number shorter than 4 characters after trimming counts as no number, and
                    // nothing is dialled.
                    if (phone.trim().length()<4) break;
                    PhoneActions.dialPhoneNumber(hostActivity, phone);
                    break;
                case R.id.sms_btn:
                case R.id.sms_btn_ll:
                case R.id.email_btn:
                case R.id.email_btn_ll:
                    // The message text comes from the configured template by replacing its
                    // placeholders with the date text, formatted duration and two name forms. The
                    // vehicle registration is added only with a vehicle, the employee name only
                    // with an employee, and the configured signature is always filled.
                    String msgText =
                        ConfigStore.getConfigValue(
                                hostActivity,
                                hostActivity.getString(R.string.appCfg_msgExtTemplate)
                        ).replace(
                                getApplicationContext().getString(R.string.smsPattern_date),
                                dateText
                        ).replace(
                            hostActivity.getString(R.string.smsPattern_duration),
                            DateUtils.formatDuration(hostActivity, durationMinutes)
                        ).replace(
                                hostActivity.getString(R.string.smsPattern_fname),
                                UserDatabase.getUserDisplayName(hostActivity, dbHelper, userId, 0)
                        ).replace(
                                hostActivity.getString(R.string.smsPattern_name),
                                UserDatabase.getUserDisplayName(hostActivity, dbHelper, userId, 1)
                        );
                    if (vehicleId>=0) {
                        ContentValues vc=VehicleDao.getValues(vehicleId, hostActivity, dbHelper);
                        if (vc!=null && vc.size()>0) {
                            msgText=
                            msgText.replace(
                                    hostActivity.getString(R.string.smsPattern_vehicle),
                                    vc.getAsString(
                                            getString(R.string.tc_veh_registration_no)
                                    )
                            );
                        }
                    }
                    if (employeeId>=0) {
                        msgText=
                        msgText.replace(
                            getApplicationContext().getString(R.string.smsPattern_employee),
                            EmployeeDao.getEmployeeNameById(getApplicationContext(), dbHelper, employeeId, 2)
                        );
                    }

                    msgText=
                    msgText.replace(
                            hostActivity.getString(R.string.smsPattern_signature),
                            ConfigStore.getConfigValue(
                                    hostActivity,
                                    hostActivity.getString(R.string.app_cfg_param_sms_sign)
                            )
                    );
                    // SMS needs a number of at least 4 characters and e-mail an address of at
                    // least 4. The e-mail goes through a chooser with the message/rfc822 type.
                    if (msg.arg1==R.id.sms_btn) {
                        if (phone.trim().length()<4) break;
                        PhoneActions.sendSms(hostActivity, phone, msgText);
                    } else if (msg.arg1==R.id.email_btn) {
                        String email = uc.getAsString(hostActivity.getString(R.string.tc_user_email));
                        if (email.trim().length()<4) break;
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                        emailIntent.setType("message/rfc822");
                        hostActivity.startActivity(
                                android.content.Intent.createChooser(
                                        emailIntent,
                                        hostActivity.getResources().getString(R.string.text_email)
                                )
                        );
                    }
                    break;
                case R.id.delete_btn:
                case R.id.delete_btn_ll:
                    // A customer who owns the chosen vehicle cannot be removed from the form while
                    // that vehicle stays selected; a hint is shown instead. Otherwise, after
                    // confirmation, only the form's customer is cleared.
                    if (vehicleId>=0) {
                        ContentValues vc = VehicleDao.getValues(vehicleId, hostActivity, dbHelper);
                        if (vc != null && vc.size() > 0) {
                            if (customerId==vc.getAsLong(getString(R.string.tc_veh_owner_id)).longValue()) {
                                ThemeUtils.showUsageHint(
                                        hostActivity,
                                        "",
                                        getString(R.string.text_VehicleHasOwnerEx),
                                        new Handler.Callback(){

                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                return false;
                                            }
                                        }
                                );
                                return true;
                            }
                        }
                    }
                    ConfirmDeleteDialog.show(
                            findViewById(R.id.delete_btn),
                            "?",
                            new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if(msg.arg1 == R.id.ok_btn) {
                                customerId = -2;
                                updateCustomerView();
                            }
                            return false;
                        }
                    });
                    break;
                case R.id.edit_btn:
                case R.id.edit_btn_ll:
                    // Opens the user editor for this user under ADD_USER_ACTIVITY_ID.
                    Intent intent = new Intent(
                            getApplicationContext(),
                            CreateUserActivity.class
                    );
                    intent.putExtra("user_db_id", userId);
                    startActivityForResult(
                            intent,
                            getApplicationContext().getResources().
                                    getInteger(R.integer.ADD_USER_ACTIVITY_ID)
                    );
                    break;
                case R.id.whatsapp_btn:
                case R.id.whatsapp_ll:
                    // The surname goes first, and the first name is added after a space only when
                    // the surname part is non-empty.
                    String fullName = "" + uc.getAsString(hostActivity.getString(R.string.tc_user_surname));
                    if (!fullName.isEmpty())
                        fullName += " " + uc.getAsString(hostActivity.getString(R.string.tc_user_name));
                    WhatsAppDialogHelper.showWhatsAppDialog(
                            hostActivity,
                            phone,
                            fullName
                    );
                    break;
                case R.id.cu_files_btn:
                case R.id.cu_files_ll:
                    // Opens the file list for this user with the parent type Codes.CODE_101,
                    // alongside the vehicle's CODE_107.
                    intent = new Intent(
                            hostActivity,
                            ActCuFiles.class
                    );
                    intent.putExtra("pid", userId);
                    intent.putExtra("pt", Codes.CODE_101);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };

    /**
     * The view id picks the branch: OK validates and saves, and cancel finishes with
     * RESULT_CANCELED. Validation runs in order: end after start, a group chosen and available,
     * reminder permissions, an employee, then the SMS service and its permissions. A failed check
     * hides the overlay and returns without saving; false and true both occur there, and the
     * callers here ignore the value.
     */
    public boolean saveAppointment(final View view) {
        Intent intent = new Intent();

        if (view.getId() == R.id.ok_btn) {


            // An end not after the start, for example 10:00 to 10:00 giving 0, turns the end time
            // red and stops the save.
            int d = DateUtils.minutesBetween(hour, minute, endHour, endMinute);
            if(d<=0) {
                ((TextView)findViewById(R.id.end_time_btn)).setTextColor(
                    ThemeUtils.getThemeColor(
                            hostActivity, R.attr.textColor_d1
                    )
                );
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                return false;
            }

            if (customerGroupId == -1) {
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                return false;
            }

            ContentValues cv = GroupRepository.loadGroupById(customerGroupId, hostActivity,dbHelper);
            // A group that cannot be loaded, or whose available column is 0, shows a timed
            // message, and nothing is saved.
            if(
                    cv == null ||
                    cv.
                            getAsInteger(
                                    getString(R.string.tc_cugrp_available)
                            ).intValue() == 0
            ) {
                ThemeUtils.showTimedMessage(
                        hostActivity,
                        getString(R.string.text_SelectedGroupIsDisabled)
                );
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                return true;
            }

            if (
                    (reminderMinutes != REMINDER_NONE || smsReminderMinutes != REMINDER_NONE) &&
                    1 == ensureReminderPermissions()
            ) {
                // Unlike the other checks, this path does not hide the overlay here.
                // ensureReminderPermissions hides it on every path that returns 1.
                return false;
            }


            // With no employee, the work-station dialog opens. The user has to press OK again
            // after choosing.
            if(employeeId == -1) {
                ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                SelectDialogs.showGroupSelectDialog(
                        hostActivity,
                        dbHelper, findViewById(R.id.employee_btn),
                        hostActivity.getString(R.string.text_WorkStations),
                        false,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.obj==null) return false;
                                employeeId = (Long)msg.obj;
                                updateEmployeeView();
                                return true;
                            }
                        }
                );
                return false;
            }

            // An SMS reminder needs the separate SMS service package. Without its permissions,
            // that package's ItemsListAct is started with "po" and the current theme index as
            // "thi", and the save stops.
            if (
                    PhoneActions.isSmsCapable(hostActivity) &&
                    ( smsReminderMinutes != REMINDER_NONE )
            ) {
                SmsReminderSender sender = new SmsReminderSender();
                if (!SmsReminderSender.isSmsServiceInstalled(hostActivity)) {
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    SmsReminderSender.showSmsLibRequired(hostActivity);
                                }
                            }
                    );
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                    return true;
                }
                if (!SmsReminderSender.hasSmsPermissions(hostActivity)) {
                    Intent in = new Intent();
                    in.setClassName(
                            hostActivity.getString(R.string.libsms_pkg),
                            hostActivity.getString(R.string.libsms_pkg) + ".ItemsListAct"
                    );
                    in.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    in.putExtra("po", true);
                    in.putExtra("thi", ThemeUtils.getThemeIndex(hostActivity));
                    hostActivity.startActivity(in);
                    ((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
                    return true;
                }
            }

            // Any duration under 5, including the unset -1, is replaced by one time slot. The
            // saved* comparison further down sees this replaced value.
            if (durationMinutes<5) {
                durationMinutes = Integer.parseInt(
                        ConfigStore.getConfigValue(hostActivity, getString(R.string.app_cfg_param_time_slot_size))
                );
            }

            String tableName =
                    getApplicationContext().
                            getResources().
                            getString(R.string.db_tbl_reservation);
            ContentValues values = new ContentValues();
            Calendar c = Calendar.getInstance();

            // The new date goes back to the caller as y/m/d only when the date or time was changed
            // here.
            if(dateChanged) {
                intent.putExtra("y", year);
                intent.putExtra("m", month);
                intent.putExtra("d", day);
            }

            values.clear();

            // The form's "no vehicle" (-2) is stored as -1L, which loadAppointment reads back as
            // none.
            if (this.vehicleId >= 0) {
                values.put(
                        hostActivity.getString(R.string.tc_rsv_vehicle_id),
                        vehicleId
                );
            } else {
                values.put(
                        hostActivity.getString(R.string.tc_rsv_vehicle_id),
                        -1L
                );
            }
            values.put(getResources().getString(R.string.tc_rsv_emp_id), employeeId);
            values.put(getResources().getString(R.string.tc_rsv_year), year);
            values.put(getResources().getString(R.string.tc_rsv_month), month);
            values.put(getResources().getString(R.string.tc_rsv_day), day);
            values.put(getResources().getString(R.string.tc_rsv_hour), hour);
            values.put(getResources().getString(R.string.tc_rsv_minute), minute);

            values.put(getResources().getString(R.string.tc_rsv_end_hour), endHour);
            values.put(getResources().getString(R.string.tc_rsv_end_minute), endMinute);
            values.put(getResources().getString(R.string.tc_rsv_duration),-1);

            values.put(getResources().getString(R.string.tc_rsv_title),titleEdit.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_rsv_note),noteEdit.getText().toString().trim());
            values.put(getResources().getString(R.string.tc_rsv_grp_id), new Long(customerGroupId));
            values.put(getResources().getString(R.string.tc_rsv_reminder_mode), reminderMinutes);
            values.put(getResources().getString(R.string.tc_rsv_sms_reminder_mode), smsReminderMinutes);
            values.put(
                    getResources().getString(R.string.tc_rsv_progress_note),
                    ((EditText)findViewById(R.id.progress_edit)).getText().toString().trim()
            );
            // The persons list holds at most the one customer id as text, or an empty string.
            if (customerId >=0) {
                values.put(getResources().getString(R.string.tc_rsv_persons_list),customerId + "");
            } else {
                values.put(getResources().getString(R.string.tc_rsv_persons_list),"");
            }

            // Services are written only once loaded. A still-unloaded "?" leaves the stored column
            // untouched on update.
            if (!servicesText.equals("?")) {
                values.put(
                        getResources().getString(R.string.tc_rsv_srvcs),
                        servicesText
                );
            }

            // A changed date or time writes the state as APPOINTMENT_STATE_OK, which takes an
            // in-cache reservation out of that state.
            if (dateChanged) {
                values.put(
                        getApplicationContext().
                                getResources().
                                getString(R.string.tc_rsv_state),
                        new Integer(
                                (int) getApplicationContext().
                                        getResources().
                                        getInteger(R.integer.APPOINTMENT_STATE_OK)
                        )
                );
            }

            if(appointmentId != -1)
            {
                // The notifier calls bracket the update: mode 2 is called before the row is
                // rewritten and mode 1 after. They run only for a changed date, or a changed
                // employee, and never for an in-cache reservation. savedEmployeeId is non-null
                // here, because onStart calls loadAppointment for every stored reservation.
                if (dateChanged && !inCache) {
                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            appointmentId,
                            2,
                            hostActivity,
                            dbHelper
                    );
                }
                if (savedEmployeeId.longValue()!=employeeId && !inCache) {
                    ReservationNotifier.onReservationEvent(
                            appointmentId,
                            2,
                            hostActivity,
                            dbHelper
                    );
                }
                ReservationDb.updateReservation(appointmentId, values, hostActivity, dbHelper);

                if (dateChanged && !inCache) {
                    ReservationSmsSender.sendCreatedOrCancelledSms(
                            appointmentId,
                            1,
                            hostActivity,
                            dbHelper
                    );
                }
                if (savedEmployeeId.longValue()!=employeeId && !inCache) {
                    ReservationNotifier.onReservationEvent(
                            appointmentId,
                            1,
                            hostActivity,
                            dbHelper
                    );
                }
            }
            else {
                // A new reservation takes over the timer start and duration collected in row 0.
                // Row 0 is then zeroed for the next new reservation.
                ContentValues cv_ = ReservationDb.getReservationValues(rtcId, hostActivity,dbHelper);
                if(cv_!=null && cv_.size()>0) {
                    values.put(
                            getString(R.string.tc_rsv_rtc_start_ts),
                            cv_.getAsLong(getString(R.string.tc_rsv_rtc_start_ts))
                    );
                    values.put(
                            getString(R.string.tc_rsv_rtc_duration_ms),
                            cv_.getAsLong(getString(R.string.tc_rsv_rtc_duration_ms))
                    );
                    resetRtcDuration();
                }
                values.put(
                        getApplicationContext().
                                getResources().
                                getString(R.string.tc_rsv_state),
                        new Integer(
                                (int) getApplicationContext().
                                        getResources().
                                        getInteger(R.integer.APPOINTMENT_STATE_OK)
                        )
                );

                if(employeeId==-1) {
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                // After the insert, both DbTimestamps stamps are touched and the web-calendar
                // update time is recorded. The SMS notifier is then called with mode 1 for the new
                // row id.
                long rowId = ReservationDb.insertReservation(values, hostActivity, dbHelper);
                DbTimestamps.touchNtbcp(hostActivity, dbHelper);
                DbTimestamps.touchWebcal(hostActivity, dbHelper);
                app.support.ReminderScheduler rs = new app.support.ReminderScheduler();
                rs.saveLastWebCalUpdate(
                        hostActivity,
                        System.currentTimeMillis(),
                        2
                );
                ReservationSmsSender.sendCreatedOrCancelledSms(
                        rowId,
                        1,
                        hostActivity,
                        dbHelper
                );
            }

            // A chosen vehicle that has no owner is assigned the chosen customer. A vehicle that
            // already has an owner keeps it.
            if(vehicleId>=0 && customerId >=0 ) {
                values.clear();
                ContentValues vc = VehicleDao.getValues(vehicleId,hostActivity, dbHelper);
                if(vc!=null && vc.size()>0) {
                   long ownerId = vc.getAsLong(getString(R.string.tc_veh_owner_id));
                   if (ownerId<0) {
                       vc.clear();
                       vc.put(
                               getString(R.string.tc_veh_owner_id),
                               customerId
                       );
                       VehicleDao.updateById(vehicleId,vc,hostActivity,dbHelper);
                   }
                }
            }

            // For a stored reservation, any difference from the first-load snapshot in date,
            // start, duration, group or in-cache state records a web-calendar update time. For
            // example, a savedHour of 9 against an hour of 10 triggers it; an employee change
            // alone does not.
            if (
                    appointmentId>=0 &&
                    ( (savedYear!=null && savedYear.intValue() != year) ||
                            (savedMonth!=null && savedMonth.intValue() != month) ||
                            (savedDay!=null && savedDay.intValue() != day) ||
                            (savedHour!=null && savedHour.intValue() != hour) ||
                            (savedMinute!=null && savedMinute.intValue() != minute) ||
                            (savedDuration!=null && savedDuration.intValue() != durationMinutes) ||
                            (savedGroupId!=null && savedGroupId.longValue() != customerGroupId) ||
                            (savedInCache!=null && savedInCache.booleanValue() != inCache)
                    )
            ) {
                new app.support.ReminderScheduler().saveLastWebCalUpdate(
                        hostActivity,
                        System.currentTimeMillis(),
                        2
                );
            }

            // Reminders are rescheduled after every successful save, new or updated, before the
            // screen finishes with RESULT_OK.
            ReminderScheduler rs3 = new ReminderScheduler();
            rs3.rescheduleAll(getApplicationContext(), dbHelper);
            setResult(RESULT_OK, intent);
            finish();
        }

        if (view.getId() == R.id.cancel_btn) {

            // A cancel reports -1 for both the appointment id and the user id.
            intent.putExtra("appointment_db_id", (long) -1);
            intent.putExtra("user_id", (long) -1);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        return true;
    }

    /**
     * The first-load snapshot used by saveAppointment. These stay null until loadAppointment runs,
     * so for a new reservation they remain null.
     */
    private Integer savedYear = null;
    private Integer savedMonth = null;
    private Integer savedDay = null;
    private Integer savedHour = null;
    private Integer savedMinute = null;
    private Integer savedDuration = null;
    private Boolean savedInCache = null;
    private Long savedGroupId = null;
    private Long savedEmployeeId = null;


    /**
     * The reminder dialog sends the minutes in arg1 and the label in obj. A message without a
     * label is ignored and leaves the reminder unchanged.
     */
    Handler.Callback reminderCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj==null) return true;
            reminderMinutes = msg.arg1;
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText((String) msg.obj);
            updateReminderIcon();
            return true;
        }
    };

    Handler.Callback smsReminderCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj==null) return true;
            smsReminderMinutes = msg.arg1;
            ((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText((String) msg.obj);
            updateSmsReminderIcon();
            return true;
        }
    };

    /**
     * Acts only on the dialog's OK, and only for a stored reservation that is not in cache. The
     * SMS notifier is called with mode 2 before the row is deleted, then reminders are rescheduled
     * and the screen finishes with RESULT_OK.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != R.id.ok_btn) return false;
            if (appointmentId == -1 || inCache) return false;
            ReservationSmsSender.sendCreatedOrCancelledSms(
                    appointmentId,
                    2,
                    hostActivity,
                    dbHelper
            );
            ReservationDb.deleteReservation(appointmentId, hostActivity, dbHelper);
            ReminderScheduler rs = new ReminderScheduler();
            rs.rescheduleAll(getApplicationContext(),dbHelper);
            setResult(RESULT_OK);
            finish();
            return false;
        }
    };

}
