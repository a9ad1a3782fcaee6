/*
 * Tests the employees schedule and the screens it opens: EditEmployeeAct to add, show or delete an
 * employee, and SetDayPeriodAct to set one weekday's work period. Results are checked in the
 * database through EmployeeDao, DayPeriodDb and AbsenceRepository. They are also checked in the
 * schedule's name bar and row list, which hold one child per stored employee. Every test seeds the
 * English database first, so the employees, periods and hours it reads come from that seed data.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.support.AbsenceRepository;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DayPeriodDb;
import app.support.EmployeeDao;
import app.support.HistoryRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmployeesScheduleTest {
    private Context ctx;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // One helper instance serves all the DAO calls of a test.
        db = new DatabaseHelper(ctx);
    }

    private long employeeNamed(String name) {
        // Returns the id whose stored name equals the argument exactly, or -1 when there is none;
        // the cast of the returned map is unchecked.
        for (Map.Entry<Long, String> e : ((Map<Long, String>) EmployeeDao.getEmployeeNameMap(ctx, db)).entrySet())
            if (name.equals(e.getValue())) return e.getKey();
        return -1;
    }

    /**
     * The schedule's add button opens the employee screen; the employee typed there is stored with
     * a working period on each weekday over the configured hours, and shows as a row of the
     * schedule on return.
     */
    @Test
    public void employeeAddedFromTheScheduleIsStoredAndShownThere() {
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class,
                new Intent(ctx, EmployeesSchedule.class)).setup().get();
        schedule.findViewById(R.id.new_btn).performClick();
        Intent add = shadowOf(schedule).getNextStartedActivity();
        assertEquals(EditEmployeeAct.class.getName(), add.getComponent().getClassName());

        EditEmployeeAct edit = Robolectric.buildActivity(EditEmployeeAct.class, add).setup().get();
        // A new employee has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.delete_btn).getVisibility());
        ((EditText) edit.findViewById(R.id.name)).setText("  Chair 4 ");
        ((EditText) edit.findViewById(R.id.note)).setText("by the window");
        edit.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The padded "  Chair 4 " is found as "Chair 4", so the name is trimmed before it is
        // stored.
        long id = employeeNamed("Chair 4");
        assertTrue(id > 0);
        assertEquals("by the window", EmployeeDao.getEmployeeValues(id, ctx, db).getAsString(ctx.getString(R.string.tc_emp_note)));
        // Calendar.SUNDAY to SATURDAY are 1 to 7, so this checks the periods of all seven days.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            ContentValues p = DayPeriodDb.getValuesByEmployeeAndDay(id, day, ctx, db);
            // A new employee works 9 to 17 with the day enabled on every day, the hours from the
            // seeded configuration.
            assertEquals(9, (int) p.getAsInteger(ctx.getString(R.string.tc_dp_from_hour24)));
            assertEquals(17, (int) p.getAsInteger(ctx.getString(R.string.tc_dp_to_hour24)));
            assertEquals(1, (int) p.getAsInteger(ctx.getString(R.string.tc_dp_day_enabled)));
        }

        // Delivering the editor's result makes the schedule rebuild its rows from the database.
        shadowOf(schedule).receiveResult(add, Activity.RESULT_OK, null);
        LinearLayout names = schedule.findViewById(R.id.empl_left_bar_ll);
        assertNotNull(MainScreenDriver.withText(names, "Chair 4"));
        int employees = EmployeeDao.listEmployeeRecords(ctx, db).size();
        // Both the name bar and the row list match the stored count, so the new employee added
        // exactly one row to each.
        assertEquals(employees, names.getChildCount());
        assertEquals(employees, ((LinearLayout) schedule.findViewById(R.id.schedule_rows_tl)).getChildCount());
    }

    /**
     * A tap on an employee's Monday cell opens that day's period; the start time picked there and
     * the day switched off are stored for that employee and day only.
     */
    @Test
    public void workPeriodPickedForADayIsStoredAndReadBack() {
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class,
                new Intent(ctx, EmployeesSchedule.class)).setup().get();
        long first = ((HistoryRow) EmployeeDao.listEmployeeRecords(ctx, db).get(0)).getId();
        LinearLayout row = (LinearLayout) ((LinearLayout) schedule.findViewById(R.id.schedule_rows_tl)).getChildAt(0);
        row.getChildAt(0).performClick(); // Monday, the first column
        // The cell tap starts SetDayPeriodAct with the employee id in "e" and the Calendar weekday
        // constant in "d".
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(SetDayPeriodAct.class.getName(), open.getComponent().getClassName());
        assertEquals(first, open.getLongExtra("e", -1));
        assertEquals(Calendar.MONDAY, open.getIntExtra("d", -1));

        SetDayPeriodAct period = Robolectric.buildActivity(SetDayPeriodAct.class, open).setup().get();
        period.findViewById(R.id.from_btn).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picker has separate hour and minute lists; 10 and 30 give a start of 10:30.
        MainScreenDriver.withText(picker.findViewById(R.id.hr_ll), "10").performClick();
        MainScreenDriver.withText(picker.findViewById(R.id.mins_ll), "30").performClick();
        picker.findViewById(R.id.dlg_ok_btn).performClick();
        // The start is stored as soon as the picker's OK is clicked, before the screen's own OK.
        // The end stays at 17.
        shadowOf(Looper.getMainLooper()).idle();

        ContentValues monday = DayPeriodDb.getValuesByEmployeeAndDay(first, Calendar.MONDAY, ctx, db);
        assertEquals(10, (int) monday.getAsInteger(ctx.getString(R.string.tc_dp_from_hour24)));
        assertEquals(30, (int) monday.getAsInteger(ctx.getString(R.string.tc_dp_from_mins)));
        assertEquals(17, (int) monday.getAsInteger(ctx.getString(R.string.tc_dp_to_hour24)));
        assertTrue(((Button) period.findViewById(R.id.from_btn)).getText().toString().startsWith("10"));

        ((CheckBox) period.findViewById(R.id.enabled_cb)).setChecked(false);
        assertEquals(0, (int) DayPeriodDb.getValuesByEmployeeAndDay(first, Calendar.MONDAY, ctx, db)
                .getAsInteger(ctx.getString(R.string.tc_dp_day_enabled)));
        ContentValues tuesday = DayPeriodDb.getValuesByEmployeeAndDay(first, Calendar.TUESDAY, ctx, db);
        assertEquals(9, (int) tuesday.getAsInteger(ctx.getString(R.string.tc_dp_from_hour24)));
        assertEquals(1, (int) tuesday.getAsInteger(ctx.getString(R.string.tc_dp_day_enabled)));

        // The screen's own OK then only ends it with RESULT_OK, since the values are already
        // stored.
        period.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(period).getResultCode());
    }

    /**
     * Deleting an employee, once confirmed, removes it with its periods and absences; the last
     * employee left cannot be deleted.
     */
    @Test
    public void deletedEmployeeTakesItsPeriodsAndAbsencesButTheLastOneStays() {
        ArrayList<HistoryRow> all = EmployeeDao.listEmployeeRecords(ctx, db);
        long gone = all.get(0).getId();
        ContentValues absence = new ContentValues();
        absence.put(ctx.getString(R.string.tc_absence_employee_id), gone);
        absence.put(ctx.getString(R.string.tc_absence_from_ts), 1000L);
        absence.put(ctx.getString(R.string.tc_absence_to_ts), 2000L);
        // This absence lets the test show that deleting the employee also removes its absences.
        AbsenceRepository.insertAbsence(absence, ctx, db);

        EditEmployeeAct edit = Robolectric.buildActivity(EditEmployeeAct.class,
                new Intent(ctx, EditEmployeeAct.class).putExtra("e", gone)).setup().get();
        // An existing employee opens with its stored name in the name field.
        assertEquals(all.get(0).getValues().getAsString(ctx.getString(R.string.tc_emp_name)),
                ((EditText) edit.findViewById(R.id.name)).getText().toString());
        edit.findViewById(R.id.delete_btn).performClick();
        // Deleting asks for confirmation in a dialog. The idle after its OK runs the work the
        // confirmation queued.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(edit.isFinishing());
        // After deletion the employee lookup returns empty values, the absence list is empty and
        // the day-period lookup returns null.
        assertEquals(0, EmployeeDao.getEmployeeValues(gone, ctx, db).size());
        assertEquals(0, AbsenceRepository.getAbsencesForEmployee(gone, ctx, db).size());
        assertNull(DayPeriodDb.getValuesByEmployeeAndDay(gone, Calendar.MONDAY, ctx, db));

        // Every employee except the first, already deleted, and the last is removed directly
        // through the DAO, so exactly one employee remains.
        for (int i = 1; i < all.size() - 1; i++)
            EmployeeDao.deleteById(all.get(i).getId(), edit, db);
        long last = all.get(all.size() - 1).getId();
        EditEmployeeAct lastEdit = Robolectric.buildActivity(EditEmployeeAct.class,
                new Intent(ctx, EditEmployeeAct.class).putExtra("e", last)).setup().get();
        lastEdit.findViewById(R.id.delete_btn).performClick();
        // Deleting the last employee is refused: the screen stays open and one stored employee
        // remains.
        assertFalse(lastEdit.isFinishing());
        assertEquals(1, EmployeeDao.listEmployeeRecords(ctx, db).size());
    }
}
