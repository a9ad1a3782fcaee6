/*
 * Tests the absence grid opened from the employees schedule, together with EditAbsenceAct. The
 * grid has one row per employee and one cell per shown day. Cells of working days have click
 * listeners, and absent days carry a content description starting with "as_". Absences are either
 * saved through EditAbsenceAct after a cell tap or inserted directly through AbsenceRepository,
 * then read back from the database and from the grid. The grid loads in an AsyncTask, so setUp
 * runs such tasks in place, and each test idles the main looper after opening or returning to the
 * grid.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.AbsenceRepository;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.HistoryRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EmployeeAbsencesActTest {
    private Context ctx;
    private DatabaseHelper db;
    /**
     * This is the id of the first listed employee, whose cells form row 0 of the grid.
     */
    private long firstEmployee;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        db = new DatabaseHelper(ctx);
        // The seed data must contain at least one employee, or get(0) throws.
        firstEmployee = ((HistoryRow) EmployeeDao.listEmployeeRecords(ctx, db).get(0)).getId();
        // without the sample absences, the grid shows only what a test stores
        db.getWritableDatabase().delete(ctx.getString(R.string.tbl_absence_cal), null, null);
        // the grid loads in an AsyncTask; run it in place so its posted views are there on idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The grid is opened the way a user opens it, through the schedule's absences button, so it
     * gets the Intent the schedule builds.
     */
    private EmployeeAbsencesAct openFromTheSchedule() {
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class,
                new Intent(ctx, EmployeesSchedule.class)).setup().get();
        schedule.findViewById(R.id.absences_btn).performClick();
        Intent open = shadowOf(schedule).getNextStartedActivity();
        EmployeeAbsencesAct act = Robolectric.buildActivity(EmployeeAbsencesAct.class, open).setup().get();
        // Idling runs the views the loading task posted; before it, the rows are empty.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static LinearLayout row(Activity act, int employee) {
        // The child index is the employee's position in the list, so index 0 is firstEmployee.
        return (LinearLayout) ((LinearLayout) act.findViewById(R.id.schedule_rows_tl)).getChildAt(employee);
    }

    /**
     * A tap on a free working day of an employee opens a new absence for that day; saved, it is
     * stored as the whole day and the grid shows that cell as absent, which then opens the
     * stored absence.
     */
    @Test
    public void absenceSavedForADayIsShownInTheGrid() {
        EmployeeAbsencesAct act = openFromTheSchedule();
        LinearLayout cells = row(act, 0);
        int k = 0;
        while (!cells.getChildAt(k).hasOnClickListeners()) k++;
        cells.getChildAt(k).performClick();
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(EditAbsenceAct.class.getName(), add.getComponent().getClassName());
        // The new-absence Intent carries the employee id in "ei" and the tapped day of the month
        // in "d".
        assertEquals(firstEmployee, add.getLongExtra("ei", 0));

        EditAbsenceAct edit = Robolectric.buildActivity(EditAbsenceAct.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.descr)).setText("dentist ");
        edit.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Exactly one absence is stored, because setUp removed the sample ones.
        ArrayList<ContentValues> stored = AbsenceRepository.getAbsencesForEmployee(firstEmployee, ctx, db);
        assertEquals(1, stored.size());
        // The trailing space typed in "dentist " is trimmed before storing.
        assertEquals("dentist", stored.get(0).getAsString(ctx.getString(R.string.tc_absence_descr)));
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.setTimeInMillis(stored.get(0).getAsLong(ctx.getString(R.string.tc_absence_from_ts)));
        to.setTimeInMillis(stored.get(0).getAsLong(ctx.getString(R.string.tc_absence_to_ts)));
        assertEquals(add.getIntExtra("d", -1), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(add.getIntExtra("d", -1), to.get(Calendar.DAY_OF_MONTH));
        // A whole day is stored from 0:01 to 23:59 of the tapped day, not from midnight to
        // midnight.
        assertEquals(0, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, from.get(Calendar.MINUTE));
        assertEquals(23, to.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, to.get(Calendar.MINUTE));

        // Delivering the editor's result makes the grid reload; the idle then runs the reload's
        // posted views.
        shadowOf(act).receiveResult(add, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = row(act, 0).getChildAt(k);
        // The reloaded cell is marked absent. Tapping it opens the stored absence, with its id in
        // "ai", instead of a new one.
        assertEquals("as_0", cell.getContentDescription());
        cell.performClick();
        Intent edited = shadowOf(act).getNextStartedActivity();
        assertEquals(EditAbsenceAct.class.getName(), edited.getComponent().getClassName());
        assertTrue(edited.getLongExtra("ai", -1) > 0);
    }

    /**
     * An absence that began before the shown days and ends after them marks every working day of
     * its employee, and no day of another employee.
     */
    @Test
    public void absenceSpanningTheWholeRangeMarksEveryWorkingDayOfItsEmployeeOnly() {
        // Five days back and sixty days ahead reach past both ends of the 31 days the grid shows.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 60);
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_absence_employee_id), firstEmployee);
        cv.put(ctx.getString(R.string.tc_absence_from_ts), from.getTimeInMillis());
        cv.put(ctx.getString(R.string.tc_absence_to_ts), to.getTimeInMillis());
        AbsenceRepository.insertAbsence(cv, ctx, db);

        EmployeeAbsencesAct act = openFromTheSchedule();
        int workdays = 0;
        for (int k = 0; k < row(act, 0).getChildCount(); k++) {
            // Working days are taken from the second employee's row and checked in the first's.
            // The second row must have no descriptions at all, since the absence belongs only to
            // the first employee.
            boolean working = row(act, 1).getChildAt(k).hasOnClickListeners();
            assertNull(row(act, 1).getChildAt(k).getContentDescription());
            if (working) {
                workdays++;
                assertTrue(String.valueOf(row(act, 0).getChildAt(k).getContentDescription()).startsWith("as_"));
            }
        }
        // Each row has 31 cells. More than 20 marked days shows the absence covered the range
        // rather than a few cells.
        assertEquals(31, row(act, 0).getChildCount());
        assertTrue(workdays > 20);
    }

    /** A day picked on the date button moves the grid to start on that day. */
    @Test
    public void dayPickedOnTheDateButtonStartsTheGrid() {
        EmployeeAbsencesAct act = openFromTheSchedule();
        Calendar picked = Calendar.getInstance();
        // The test picks the 15th, or the 16th when today is the 15th, so the picked day always
        // differs from today and the grid has to move.
        picked.set(Calendar.DAY_OF_MONTH, picked.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        act.findViewById(R.id.date_buttonH).performClick();
        // The date button opens the picker as a popup window, not an activity, so its day cells
        // are taken from the popup's content view.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MainScreenDriver.withText(picker.findViewById(R.id.month_days_table), "" + picked.get(Calendar.DAY_OF_MONTH)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout firstHeader = (LinearLayout) ((LinearLayout) act.findViewById(R.id.date_buttons_ll)).getChildAt(0);
        // %te gives the day without a leading zero and %tb the abbreviated month name in the
        // default locale, as in "16 Mar".
        assertEquals(String.format(Locale.getDefault(), "%te %tb", picked, picked),
                ((TextView) firstHeader.getChildAt(0)).getText().toString());
    }

    /**
     * In an absence opened for editing, an end picked before the start is refused and nothing is
     * stored; a valid range then replaces the stored one, as whole days.
     */
    @Test
    public void editedAbsenceKeepsItsEndAfterItsStart() {
        Calendar from = Calendar.getInstance();
        // The stored absence runs from 10 March 2024 0:01 to 12 March 23:59, the whole-day form
        // the editor itself stores. Calendar.set keeps the current milliseconds.
        from.set(2024, Calendar.MARCH, 10, 0, 1, 0);
        Calendar to = Calendar.getInstance();
        to.set(2024, Calendar.MARCH, 12, 23, 59, 0);
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_absence_employee_id), firstEmployee);
        cv.put(ctx.getString(R.string.tc_absence_from_ts), from.getTimeInMillis());
        cv.put(ctx.getString(R.string.tc_absence_to_ts), to.getTimeInMillis());
        long id = AbsenceRepository.insertAbsence(cv, ctx, db);

        EditAbsenceAct edit = Robolectric.buildActivity(EditAbsenceAct.class,
                new Intent(ctx, EditAbsenceAct.class).putExtra("ai", id)).setup().get();
        // A delete button is shown only when an existing absence is opened.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_btn).getVisibility());
        edit.findViewById(R.id.from_btn).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Moving the start to the 20th puts it after the stored end on the 12th.
        MainScreenDriver.withText(picker.findViewById(R.id.month_days_table), "20").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.ok_btn).performClick();
        // OK is refused in that state: the screen stays open and the stored end is unchanged.
        assertFalse(edit.isFinishing());
        assertEquals(to.getTimeInMillis(), (long) AbsenceRepository.getAbsenceValues(id, ctx, db)
                .getAsLong(ctx.getString(R.string.tc_absence_to_ts)));
        // The start is compared in whole minutes, so seconds and milliseconds do not affect the
        // check.
        assertEquals(from.getTimeInMillis() / 60000, AbsenceRepository.getAbsenceValues(id, ctx, db)
                .getAsLong(ctx.getString(R.string.tc_absence_from_ts)) / 60000);

        edit.findViewById(R.id.to_btn).performClick();
        picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // An end on the 25th comes after the new start on the 20th, so the range is now valid and
        // OK saves it.
        MainScreenDriver.withText(picker.findViewById(R.id.month_days_table), "25").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.ok_btn).performClick();
        assertTrue(edit.isFinishing());
        Calendar f = Calendar.getInstance(), t = Calendar.getInstance();
        f.setTimeInMillis(AbsenceRepository.getAbsenceValues(id, ctx, db).getAsLong(ctx.getString(R.string.tc_absence_from_ts)));
        t.setTimeInMillis(AbsenceRepository.getAbsenceValues(id, ctx, db).getAsLong(ctx.getString(R.string.tc_absence_to_ts)));
        assertEquals(20, f.get(Calendar.DAY_OF_MONTH));
        assertEquals(25, t.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, t.get(Calendar.MONTH));
        // The saved end is in the same month and at hour 23, the end of that day.
        assertEquals(23, t.get(Calendar.HOUR_OF_DAY));
    }
}
