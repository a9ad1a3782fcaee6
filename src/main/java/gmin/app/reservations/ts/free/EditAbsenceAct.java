/*
 * Lets the user create or edit one absence of an employee, with a from day, a to day and a
 * description, and delete an existing one. onCreate reads the intent extras (employee id "ei",
 * absence id "ai", preset day "y", "m", "d"), wires the date, delete, cancel and OK buttons, and
 * loads an ad only when LicenseChecker denies access. onStart then calls loadAbsence once to fill
 * the screen. The two static calendars are the shared state: loadAbsence fills them, the date
 * pickers change their day, and the OK handler fixes their times and writes them through
 * AbsenceRepository, inserting when no absence id was given and updating otherwise.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.AdView;

import app.dialog.ViewConfig;
import app.support.AbsenceRepository;
import app.support.AdRequestBuilder;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.ThemeUtils;
import app.support.EmployeeDao;
import app.support.FooterMenu;
import app.support.LicenseChecker;
import app.support.MonthCalendarPicker;

import java.util.Calendar;
import java.util.Locale;

public class EditAbsenceAct extends ComponentActivity {

    ComponentActivity activity =this;
    DatabaseHelper dbHelper;
    ConfigStore configStore;

    Handler handler = new Handler();
    EmployeeAbsencesAct.LoadTask absence = null;

    /**
     * -1 means the extra was not given; absenceId decides between edit mode (load, update, delete)
     * and new mode (insert for employeeId).
     */
    private long employeeId = -1;
    private long absenceId = -1;

    /**
     * Static, so every instance of this class shares them; each onCreate replaces them with fresh
     * calendars at the current time, which loadAbsence then overwrites.
     */
    private static Calendar fromCalendar;
    private static Calendar toCalendar;

    /**
     * Preset day from the intent; month goes straight into Calendar.MONTH, so it is zero-based. It
     * is applied only to a new absence, and only when all three are set.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;

    private boolean absenceLoaded = false;

    private FooterMenu adLoader;
    private AdView adView;

    /**
     * Runs when the delete dialog closes; only a message whose arg1 is the OK button id deletes
     * the row and ends with RESULT_OK, and any other reply leaves the screen open.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == R.id.ok_btn ) {
                if (absenceId != -1) {
                    AbsenceRepository.deleteAbsence(absenceId, activity, dbHelper);
                    setResult(RESULT_OK);
                    finish();
                }
            }
            return false;
        }
    };

    /**
     * This runs from onStart once per activity instance, so returning to the activity keeps
     * unsaved date and descr changes.
     */
    private void loadAbsence(){

        ContentValues cvAbsence;
        long empId = -1;

        // Edit mode: the stored employee, from, to and description replace the defaults; a missing
        // row stops loading and leaves the name and date buttons with their layout text.
        if (absenceId != -1) {

            cvAbsence = AbsenceRepository.getAbsenceValues(absenceId, activity, dbHelper);
            if (cvAbsence == null)
                return;

            empId = cvAbsence.getAsLong(activity.getString(R.string.tc_absence_employee_id));
            fromCalendar.setTimeInMillis( (cvAbsence.getAsLong(activity.getString(R.string.tc_absence_from_ts))));
            toCalendar.setTimeInMillis( (cvAbsence.getAsLong(activity.getString(R.string.tc_absence_to_ts))));

            ((EditText)activity.findViewById(R.id.descr)).setText((cvAbsence.getAsString(activity.getString(R.string.tc_absence_descr))));
        }
        else if (employeeId != -1){
            // New absence: from starts at 00:01:00 and to at 23:00:00 of today, or of the intent's
            // day when y, m and d are all given; the OK handler later moves the to time to 23:59.
            empId = employeeId;
            fromCalendar.set(Calendar.SECOND, 0);
            fromCalendar.set(Calendar.MINUTE, 1);
            fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
            toCalendar.set(Calendar.SECOND, 0);
            toCalendar.set(Calendar.MINUTE, 0);
            toCalendar.set(Calendar.HOUR_OF_DAY, 23);
            if (year != -1 && month != -1 && day != -1) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, day);
            }
        }
        else{
            activity.setResult(RESULT_CANCELED);
            finish();
        }

        // The employee row supplies the name shown at the top; if it is missing, loading stops
        // before the date buttons are labelled.
        ContentValues cvEmployee = EmployeeDao.getEmployeeValues(empId, activity, dbHelper);
        if (cvEmployee == null)
            return;


        // The preset day is read again from the intent, so the fields match it.
        year = getIntent().getIntExtra("y", -1);
        month = getIntent().getIntExtra("m", -1);
        day = getIntent().getIntExtra("d", -1);

        String employee_name = cvEmployee.getAsString(activity.getString(R.string.tc_emp_name));

        ((TextView)findViewById(R.id.name)).setText(employee_name);

        setDateButton(R.id.from_btn, fromCalendar);
        setDateButton(R.id.to_btn, toCalendar);
    }

    private void setDateButton(int btnButton, Calendar cal){

        // The label is the first two letters of the locale's abbreviated weekday, capitalised as
        // "Tu" from "tue", then two spaces, the day of month without a leading zero, the
        // abbreviated month and the four-digit year.
        String curLabel = String.format(Locale.getDefault(), "%ta", cal, cal).substring(0, 1).toUpperCase();

        // A one-letter weekday abbreviation gets no second letter, since substring(1, 2) would be
        // out of range.
        if (String.format(Locale.getDefault(), "%ta", cal, cal).length() > 1){
            curLabel += String.format(Locale.getDefault(), "%ta", cal, cal).substring(1, 2).toLowerCase();
        }
        curLabel += ",  " + String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);



        View w = activity.findViewById(btnButton);
        // Only a Button gets the label; an id that is missing or not a Button is left unchanged.
        if (w instanceof Button )
            ((Button)w).setText(curLabel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again because the window size and cut-outs can change with the
        // configuration.
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyActivityTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_absence_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        //AD
        if (!LicenseChecker.hasAccess(activity)) {
            // Ads load only for users without access; adView stays null otherwise, which the null
            // checks in onPause, onResume and onDestroy rely on.
            AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
            adView = findViewById(R.id.adView);
            adView.loadAd(adRequestBuilder.buildAdRequest(activity));
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        configStore = new ConfigStore(activity);
        dbHelper = new DatabaseHelper(activity);

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // Every extra defaults to -1, which the rest of the class treats as not given.
        employeeId = getIntent().getLongExtra("ei", -1);
        absenceId = getIntent().getLongExtra("ai", -1);
        year = getIntent().getIntExtra("y", -1);
        month = getIntent().getIntExtra("m", -1);
        day = getIntent().getIntExtra("d", -1);

        Button btnFrom = findViewById(R.id.from_btn);
        btnFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current from day and reports back through the callback
                // below; only year, month and day are changed, so the time of day set earlier
                // stays.
                new MonthCalendarPicker().show(activity
                        , fromCalendar.get(Calendar.YEAR)
                        , fromCalendar.get(Calendar.MONTH)
                        , fromCalendar.get(Calendar.DAY_OF_MONTH)
                        , R.id.from_btn
                        , new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // The picked day arrives in the top, right and bottom values of
                                // the ViewConfig; the calendar and label change only when at least
                                // one of them differs from the width, spacing and height values it
                                // carries.
                                if (message != null && message.obj != null && message.obj instanceof ViewConfig){
                                    ((ViewConfig) message.obj).getLeft();
                                    int y = ((ViewConfig) message.obj).getTop();
                                    int m = ((ViewConfig) message.obj).getRight();
                                    int d = ((ViewConfig) message.obj).getBottom();
                                    if ((y != ((ViewConfig) message.obj).getWidth())
                                            || (m != ((ViewConfig) message.obj).getSpacing())
                                            || (d != ((ViewConfig) message.obj).getHeight())
                                    ){

                                        fromCalendar.set(Calendar.YEAR, y);
                                        fromCalendar.set(Calendar.MONTH, m);
                                        fromCalendar.set(Calendar.DAY_OF_MONTH, d);

                                        setDateButton(R.id.from_btn, fromCalendar);
                                    }
                                }
                                return false;
                            }
                        }
                        , findViewById(R.id.from_btn));
            }
        });

        Button btnTo = findViewById(R.id.to_btn);
        btnTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the from picker, acting on toCalendar and the to button.
                new MonthCalendarPicker().show(activity
                    , toCalendar.get(Calendar.YEAR)
                    , toCalendar.get(Calendar.MONTH)
                    , toCalendar.get(Calendar.DAY_OF_MONTH)
                    , R.id.to_btn
                    , new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message != null && message.obj != null && message.obj instanceof ViewConfig){
                                ((ViewConfig) message.obj).getLeft();
                                int y = ((ViewConfig) message.obj).getTop();
                                int m = ((ViewConfig) message.obj).getRight();
                                int d = ((ViewConfig) message.obj).getBottom();
                                if ((y != ((ViewConfig) message.obj).getWidth())
                                        || (m != ((ViewConfig) message.obj).getSpacing())
                                        || (d != ((ViewConfig) message.obj).getHeight())
                                ){

                                    toCalendar.set(Calendar.YEAR, y);
                                    toCalendar.set(Calendar.MONTH, m);
                                    toCalendar.set(Calendar.DAY_OF_MONTH, d);

                                    setDateButton(R.id.to_btn, toCalendar);
                                }
                            }
                            return false;
                        }
                    }
                    , findViewById(R.id.to_btn));
                }
        });


        // Deleting is offered only for an existing absence.
        if (absenceId != -1) {
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setVisibility(View.VISIBLE);
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialogHelper.showDeleteDialog(v, "", "", deleteCallback, false);
                }
            });
        }
        else {
            ((ImageButton) activity.findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        }

        ((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A to day earlier than the from day is ignored with no message and the screen
                // stays open. The check uses the times before they are fixed below, so a new
                // absence with the same day picked for both passes, from at 00:01 and to at 23:00.
                if (toCalendar.getTimeInMillis() < fromCalendar.getTimeInMillis())
                    return;

                // Every saved absence spans whole days: from at 00:01:00 and to at 23:59:00,
                // whatever times the calendars held.
                fromCalendar.set(Calendar.SECOND, 0);
                fromCalendar.set(Calendar.MINUTE, 1);
                fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
                toCalendar.set(Calendar.SECOND, 0);
                toCalendar.set(Calendar.MINUTE, 59);
                toCalendar.set(Calendar.HOUR_OF_DAY, 23);
                ContentValues cv = new ContentValues();
                cv.put(activity.getString(R.string.tc_absence_from_ts), fromCalendar.getTimeInMillis());
                cv.put(activity.getString(R.string.tc_absence_from_ts), fromCalendar.getTimeInMillis());
                cv.put(activity.getString(R.string.tc_absence_to_ts), toCalendar.getTimeInMillis());
                if (((EditText) activity.findViewById(R.id.descr)).getText().toString() != null) {
                    // The description is stored trimmed of surrounding whitespace.
                    cv.put(activity.getString(R.string.tc_absence_descr)
                            , (((EditText) activity.findViewById(R.id.descr)).getText().toString()).trim()
                    );
                }

                // An update keeps the stored employee; only an insert needs the employee id from
                // the intent.
                if (absenceId != -1) {
                    AbsenceRepository.updateAbsence(absenceId, cv, activity, dbHelper);
                }
                else{
                    cv.put(activity.getString(R.string.tc_absence_employee_id), employeeId);
                    AbsenceRepository.insertAbsence(cv, activity, dbHelper);
                }

                setResult(RESULT_OK);
                finish();
            }
        });

        adLoader = new FooterMenu();
        adLoader.setUpMenu(activity);
    }

    @Override
    protected void onDestroy() {

        // The ad view and the database helper are released before the superclass call.
        if (adView != null) {
            adView.destroy();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading happens only on the first start, so unsaved edits survive the screen becoming
        // visible again.
        if (!absenceLoaded) {
            absenceLoaded = true;
            loadAbsence();
        }
    }
}
