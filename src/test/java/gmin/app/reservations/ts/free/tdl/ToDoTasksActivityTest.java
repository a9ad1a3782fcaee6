/*
 * Exercises the to-do list screen and the task editor on a database rebuilt before each test.
 * Tests drive activities by clicking their views and hand a finished editor's result back to the
 * list with receiveResult, because each activity is built on its own. The list reloads in the
 * background and posts a new adapter. reloaded is therefore the sync point after every change: a
 * test passes the adapter it last saw and waits for a different one.
 */
package gmin.app.reservations.ts.free.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.TodoTaskDao;

import gmin.app.reservations.ts.free.MainScreenDriver;
import gmin.app.reservations.ts.free.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The to-do list, opened from the main menu, and a task created from it. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTasksActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Rebuilds the database in English before every test, so each one starts from the same
        // initial data, including task 1.
        new ConfigStore(app).initializeDatabase("en");
    }


    /** Waits for the list's background reload to post a new adapter, and lays its rows out. */
    private static RecyclerView.Adapter reloaded(RecyclerView rows, RecyclerView.Adapter old) throws InterruptedException {
        // Polls every 20 ms, advancing the main looper by the same 20 ms, up to 250 times (about
        // five seconds), until an adapter other than old is set. With old null, any adapter ends
        // the wait. On timeout it returns whatever is set, possibly old or null, and the caller's
        // checks fail.
        for (int wait = 0; wait < 250 && (rows.getAdapter() == null || rows.getAdapter() == old); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // An extra 100 ms of looper time lets the new adapter's rows be bound before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.getAdapter();
    }

    @Test
    public void taskCreatedFromTheListIsSavedAndListed() throws Exception {
        // fromMainMenu yields the intent that the main menu's tasks option starts, and the
        // assertion pins that intent to this screen.
        Intent open = MainScreenDriver.fromMainMenu(R.id.app_opt_tasks);
        assertEquals(ToDoTasksActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ToDoTasksActivity> listCtl = Robolectric.buildActivity(ToDoTasksActivity.class, open).setup();
        ToDoTasksActivity list = listCtl.get();
        RecyclerView rows = list.findViewById(R.id.rows_recycler_view);
        // The first adapter is kept so the reload after the new task can be told apart from it.
        RecyclerView.Adapter first = reloaded(rows, null);

        list.findViewById(R.id.create_btn).performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateTaskActivity.class.getName(), create.getComponent().getClassName());
        // The list is paused while the editor is in front, and the resume below is what lets it
        // reload.
        listCtl.pause();

        CreateTaskActivity task = Robolectric.buildActivity(CreateTaskActivity.class, create).setup().get();
        ((EditText) task.findViewById(R.id.title_et)).setText("Order brake pads");
        ((EditText) task.findViewById(R.id.desc_text)).setText("two sets");
        task.findViewById(R.id.ok_btn).performClick();
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());

        // Hands the editor's result intent back to the list by hand, since the two activities are
        // built separately.
        shadowOf(list).receiveResult(create, Activity.RESULT_OK, shadowOf(task).getResultIntent());
        listCtl.resume();
        reloaded(rows, first);
        View row = MainScreenDriver.rowTitled(rows, "Order brake pads");
        assertNotNull(row);
        assertEquals("two sets", ((TextView) row.findViewById(R.id.row_desc_tv)).getText().toString());
    }

    /** A row's box marks the start's first task done, with the time, and unticked open again. */
    @Test
    public void tickingARowMarksItsTaskDoneAndUntickingOpensIt() throws Exception {
        ToDoTasksActivity list = Robolectric.buildActivity(ToDoTasksActivity.class,
                new Intent(app, ToDoTasksActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rows_recycler_view);
        RecyclerView.Adapter shown = reloaded(rows, null);
        // The title that the initial data gives task 1: the localized Task text followed by -1.
        String title = app.getString(R.string.text_Task) + "-1";
        DatabaseHelper db = new DatabaseHelper(app);
        long before = System.currentTimeMillis();
        // Ticks and then unticks the same row, checking after each step the stored done flag, the
        // done timestamp and the strike-through on the shown title.
        for (boolean done : new boolean[] { true, false }) {
            View row = MainScreenDriver.rowTitled(rows, title);
            ((CheckBox) row.findViewById(R.id.row_cb)).setChecked(done);
            // Each toggle causes a reload, so the next row lookup waits for an adapter other than
            // the one last seen.
            shown = reloaded(rows, shown);
            ContentValues task = TodoTaskDao.loadTodoTaskValues(1L, app, db);
            assertEquals(done ? 1 : 0, (int) task.getAsInteger(app.getString(R.string.tc_todotask_done)));
            long doneTs = task.getAsLong(app.getString(R.string.tc_todotask_done_ts));
            // Marking a task done stamps a time no earlier than the test's start, and unmarking it
            // resets the stamp to -1.
            assertTrue(done ? doneTs >= before : doneTs == -1);
            TextView shownTitle = MainScreenDriver.rowTitled(rows, title).findViewById(R.id.row_title_tv);
            assertEquals(done, (shownTitle.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
        db.close();
    }

    @Test
    public void aTaskWithoutTitleIsNotSaved() {
        CreateTaskActivity task = Robolectric.buildActivity(CreateTaskActivity.class,
                new Intent(app, CreateTaskActivity.class)).setup().get();
        // With no title entered, OK leaves the editor open.
        task.findViewById(R.id.ok_btn).performClick();
        assertFalse(task.isFinishing());
    }
}
