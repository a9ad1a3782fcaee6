/*
 * Edits one employee record, or creates one when the launching intent carries no id. onCreate
 * reads the id and wires the OK, delete and back buttons, and onStart fills the name and note
 * fields from the database. Saving either updates the existing row, or inserts a new row plus
 * seven default work-day periods built from the configured display hours. Deleting removes the
 * employee's absences, work periods and the employee row, and is refused when only one employee
 * exists. Each exit path sets a result code for the caller before finishing.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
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

import androidx.activity.ComponentActivity;

import java.util.Calendar;
import java.util.Map;

import app.support.AbsenceRepository;
import app.support.DatabaseHelper;
import app.support.DayPeriodDb;
import app.support.DeleteDialogHelper;
import app.support.ThemeUtils;
import app.support.EmployeeDao;
import app.support.FooterMenu;
import app.support.ConfigStore;

public class EditEmployeeAct extends ComponentActivity {

    private FooterMenu footerMenu;
    DatabaseHelper dbHelper;
    ComponentActivity activity = this;
    private ContentValues configValues = null;
    /**
     * Id of the employee being edited. -1 marks a new employee: saving then inserts instead of
     * updating, and the delete button is hidden.
     */
    long employeeId = -1;

    /**
     * Collects the trimmed name and note into one ContentValues map, writes it, then returns
     * RESULT_OK to the caller and closes the screen.
     */
    private void saveEmployee() {

        ContentValues values = new ContentValues();

        if (((EditText) findViewById(R.id.name)).getText() != null) {
            values.put(getString(R.string.tc_emp_name), ((EditText) findViewById(R.id.name)).getText().toString().trim());
        }
        if (((EditText) findViewById(R.id.note)).getText() != null) {
            values.put(getString(R.string.tc_emp_note), ((EditText) findViewById(R.id.note)).getText().toString().trim());
        }

        if (employeeId != -1) {
            //Update employee info
            EmployeeDao.updateEmployee(employeeId, values, activity, dbHelper);
        } else {
            // New employees get a default schedule from the configured show-from and show-to
            // hours. Only the text before ':' is parsed, so a value such as "08:30" gives hour 8,
            // and the minutes are always stored as 0.
            ConfigStore configStore = new ConfigStore(activity);
            String startAt = configStore.readConfigValue(getString(R.string.app_cfg_param_show_from_hour));
            String finishAt = configStore.readConfigValue(getString(R.string.app_cfg_param_show_to_hour));
            int h1 = Integer.parseInt(startAt.split(":")[0].trim());
            int h2 = Integer.parseInt(finishAt.split(":")[0].trim());
            //Insert employee info
            long newEmployeeId = EmployeeDao.insertEmployee(values, activity, dbHelper);

            // Builds one period row per weekday. Each row is enabled, spans h1:00 to h2:00 and is
            // linked to the id returned by the employee insert.
            int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                    Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            //insert default work days for new employee
            for (int i = 0; i < 7; i++) {
                int weekDay = days[i];
                // The map still holds the employee's name and note, and clearing it keeps those
                // keys out of every period row.
                values.clear();
                values.put(getString(R.string.tc_dp_calendar_day), weekDay);
                values.put(getString(R.string.tc_dp_employee_id), newEmployeeId);
                values.put(getString(R.string.tc_dp_from_hour24), h1);
                values.put(getString(R.string.tc_dp_from_mins), 0);
                values.put(getString(R.string.tc_dp_to_hour24), h2);
                values.put(getString(R.string.tc_dp_to_mins), 0);
                values.put(getString(R.string.tc_dp_day_enabled), 1);
                DayPeriodDb.insertPeriod(values, activity, dbHelper);

            }
        }
        setResult(RESULT_OK);
        this.finish();

    }

    /**
     * Only an existing employee is loaded; a new one keeps the empty fields from the layout.
     */
    private void populateFields() {

        ContentValues values;
        if (employeeId != -1) {
            values = EmployeeDao.getEmployeeValues(employeeId, activity, dbHelper);
            ((EditText) findViewById(R.id.name)).setText(values.getAsString(getString(R.string.tc_emp_name)));
            ((EditText) findViewById(R.id.note)).setText(values.getAsString(getString(R.string.tc_emp_note)));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_employee_act);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

        if (this.getIntent() != null) {
            // A missing extra "e" yields -1, so the screen opens in create mode.
            employeeId = this.getIntent().getLongExtra("e", -1L);
        }

        dbHelper = new DatabaseHelper(activity);
        configValues = ConfigStore.readAllConfig(this.getApplicationContext());

        //create OK button listener
        final ImageButton saveButton = (ImageButton) findViewById(R.id.ok_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmployee();
            }
        });

        //create delete button listener
        if (employeeId != -1) {
            final ImageButton deleteButton = (ImageButton) findViewById(R.id.delete_btn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<Long, String> employees =
                            EmployeeDao.getEmployeeNameMap(activity, dbHelper);
                    // At least one employee must remain. The confirmation dialog is therefore
                    // shown only when another employee exists; otherwise a timed message explains
                    // the refusal.
                    if (employees.size() > 1) {
                        //there is more than one employee
                        DeleteDialogHelper.showDeleteDialog(v, "?", "", deleteCallback, false);
                    } else {
                        String txt = getString(R.string.text_CanNotDeleteLastWorkStation);
                        ThemeUtils.showTimedMessage(activity, txt);
                    }
                }
            });
        } else {
            ((ImageButton) findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        }

        //create CANCEL button listener
        final ImageButton cancelButton = (ImageButton) findViewById(R.id.back_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        footerMenu = new FooterMenu();
        footerMenu.setUpMenu(activity);

    }

    /**
     * Receives the delete dialog's answer. arg1 carries the id of the pressed button, and only the
     * OK button triggers deletion.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.arg1;
            switch (what) {
                // Rows tied to the employee, first absences and then work periods, are removed
                // before the employee row itself. The result is then set and the screen closed.
                case R.id.ok_btn: {
                    if (employeeId == -1) return false;

                    //delete absences of the employee
                    AbsenceRepository.deleteForEmployee(employeeId, activity, dbHelper);

                    //delete work periods for employee
                    DayPeriodDb.deleteByEmployee(employeeId, activity, dbHelper);

                    //delete employee itself
                    EmployeeDao.deleteById(employeeId, activity, dbHelper);

                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }

                default: {
                    break;
                }
            }
            // Returning false lets the Handler continue its own handling of the message.
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the database helper opened in onCreate.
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

        // Runs on every start, so the fields are refilled from the database each time the screen
        // becomes visible again.
        populateFields();

    }


} //class
