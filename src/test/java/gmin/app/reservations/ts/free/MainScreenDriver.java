/*
 * Scripts the main booking screen from outside for other tests. A fresh database is initialized,
 * the activity is opened on a date, and bookings and absences are stored through the app's own
 * data classes. The driver then clicks and long-presses grid views and reads back the Intents the
 * screen starts. AsyncTasks are routed to a paused executor, so background work runs only when
 * settle() drains it, together with the main looper. The driver must be built before open() for
 * this routing to apply. open() must run before anything that uses main or controller.
 */
package gmin.app.reservations.ts.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.AbsenceRepository;
import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.ReservationDb;

import gmin.app.reservations.ts.free.shape.EmployeeDayLinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the main screen as a user does, for the tests of the start, the grid and bookings: the
 * grid's loader task runs on a paused executor that settle() drains with the main looper.
 */
public final class MainScreenDriver {
    final Application app = RuntimeEnvironment.getApplication();
    final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * Holds AsyncTask work queued instead of running it, so tests decide when loading happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Null until open() runs. reload() and returnResult() pause and resume through it.
     */
    ActivityController<CsAppMl21Activity> controller;
    CsAppMl21Activity main;

    MainScreenDriver() {
        // Sends every AsyncTask in the process to the paused executor, so this must happen before
        // any activity starts loading.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** A fresh install's database, and the main screen opened on the given day. */
    CsAppMl21Activity openOn(int year, int month, int day) {
        new ConfigStore(app).initializeDatabase("en");
        return open(new Intent(app, CsAppMl21Activity.class)
                .putExtra("y", year).putExtra("m", month).putExtra("d", day));
    }

    CsAppMl21Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume. Its loader tasks are only
        // queued at this point, which is why settle() follows.
        controller = Robolectric.buildActivity(CsAppMl21Activity.class, intent).setup();
        main = controller.get();
        settle();
        return main;
    }

    void settle() {
        // Each pass runs the queued background tasks and then 200 ms of main-looper work. Four
        // passes let a result posted to the main thread start further background work up to four
        // times over.
        for (int i = 0; i < 4; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    View popupView(int id) {
        // Popup menus are not dialogs; the latest PopupWindow the application shadow recorded
        // holds the menu's items.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The Intent that a fresh main screen's option menu starts for the given item. */
    public static Intent fromMainMenu(int item) {
        Application app = RuntimeEnvironment.getApplication();
        // Opens its own main screen with no date extras and no database initialization, separate
        // from any driver instance.
        CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
        main.findViewById(R.id.menu_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Runs the work the menu click posted, so the started Intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks v, lets the app act, and returns what the main screen started, if anything. */
    Intent click(View v) {
        // Returns null when the click started nothing.
        v.performClick();
        settle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Hands a started screen's result back to the main screen and resumes it. */
    void returnResult(Intent started, int resultCode, Intent data) {
        shadowOf(main).receiveResult(started, resultCode, data);
        // Pausing and resuming re-runs onResume so the screen reloads with the returned result.
        // settle() then lets that reload finish.
        controller.pause().resume();
        settle();
    }

    /**
     * A depth-first, pre-order walk that includes v itself. Results appear in layout order and are
     * appended to out, which is also returned.
     */
    static <T extends View> List<T> findAll(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                findAll(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The first match in pre-order, so the outermost or earliest view wins.
        List<T> all = findAll(root, type, new ArrayList<>());
        return all.isEmpty() ? null : all.get(0);
    }

    static TextView withText(View root, String text) {
        for (TextView v : findAll(root, TextView.class, new ArrayList<>()))
            if (text.equals(v.getText().toString())) return v;
        return null;
    }

    /** The row view that a list's adapter binds at the position. */
    public static View boundRow(RecyclerView rows, int position) {
        // Builds a new holder and binds it directly, without layout. The row is detached from the
        // list, but the listeners the adapter set on it are in place.
        RecyclerView.ViewHolder h = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(h, position);
        return h.itemView;
    }

    /** A list's row whose title reads the text, or null. */
    public static View rowTitled(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Binds every row until one matches, so each call creates fresh views rather than
            // returning ones already on screen.
            View row = boundRow(rows, i);
            if (title.equals(((TextView) row.findViewById(R.id.row_title_tv)).getText().toString()))
                return row;
        }
        return null;
    }

    /** The grid's button of a booking, or null. */
    ReservationButton booking(long id) {
        // Scans every ReservationButton under days_container and compares reservation ids.
        for (ReservationButton b : findAll(main.findViewById(R.id.days_container), ReservationButton.class, new ArrayList<>()))
            if (b.getReservationId() == id) return b;
        return null;
    }

    /** The day column a grid button sits in. */
    static EmployeeDayLinearLayout columnOf(View v) {
        while (!(v instanceof EmployeeDayLinearLayout)) v = (View) v.getParent();
        // The walk above needs v to sit inside a column. Past the top of the tree, getParent gives
        // no View and the walk fails with an exception instead of returning null.
        return (EmployeeDayLinearLayout) v;
    }

    /** The day column of an employee (its id) on a day of the month. */
    EmployeeDayLinearLayout column(long employeeId, int day) {
        for (EmployeeDayLinearLayout c : findAll(main.findViewById(R.id.days_container), EmployeeDayLinearLayout.class, new ArrayList<>()))
            if (c.date == employeeId && c.employeeIndex == day) return c;
        return null;
    }

    /**
     * Presses and holds an employee's day column at a slot row (0 is the grid's first hour), which
     * opens its menu. The press goes to the column's own listeners: a dispatched touch is taken by
     * the transparent full-height button (id 9999) that DayViewBuilder lays over the column.
     */
    void holdColumn(long employeeId, int day, int row) {
        EmployeeDayLinearLayout column = column(employeeId, day);
        // One slot row is one minimum item height. If that dimension were 40 px, row 3 would press
        // at y = 120.
        int height = app.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        shadowOf(column).getOnTouchListener().onTouch(column,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row * height, 0));
        column.performLongClick();
    }

    /** Stores a booking in the default group, as the app's data class writes it. */
    long addBooking(long employeeId, int year, int month, int day, int hour, int minute, int endHour, int endMinute) {
        // Column names come from string resources, so the values land where the app's own queries
        // look.
        ContentValues cv = new ContentValues();
        cv.put(app.getString(R.string.tc_rsv_emp_id), employeeId);
        cv.put(app.getString(R.string.tc_rsv_year), year);
        cv.put(app.getString(R.string.tc_rsv_month), month);
        cv.put(app.getString(R.string.tc_rsv_day), day);
        cv.put(app.getString(R.string.tc_rsv_hour), hour);
        cv.put(app.getString(R.string.tc_rsv_minute), minute);
        cv.put(app.getString(R.string.tc_rsv_end_hour), endHour);
        cv.put(app.getString(R.string.tc_rsv_end_minute), endMinute);
        cv.put(app.getString(R.string.tc_rsv_grp_id), CuGroupQueries.findDefaultGroupId(app));
        // Uses main as the context, so open() must have run first. Returns the new booking's id,
        // which booking() looks up in the grid.
        return ReservationDb.insertReservation(cv, main, db);
    }

    /** Stores an employee's absence over one whole day. */
    void addAbsence(long employeeId, int year, int month, int day) {
        Calendar from = Calendar.getInstance();
        // From 00:01:00 on the given day; month is zero-based, as Calendar uses it.
        from.set(year, month, day, 0, 1, 0);
        ContentValues cv = new ContentValues();
        cv.put(app.getString(R.string.tc_absence_employee_id), employeeId);
        cv.put(app.getString(R.string.tc_absence_from_ts), from.getTimeInMillis());
        // Ends 23 hours later, at 23:01 on the same day.
        cv.put(app.getString(R.string.tc_absence_to_ts), from.getTimeInMillis() + 23 * 3600_000L);
        AbsenceRepository.insertAbsence(cv, app, db);
    }

    /** Reloads the main screen as coming back to it does. */
    void reload() {
        // Same pause and resume as returnResult, without handing back a result.
        controller.pause().resume();
        settle();
    }
}
