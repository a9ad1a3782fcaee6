/*
 * Checks that the history screen reached from the to-do list's menu shows only entries inside its
 * time window. Two task entries with the same title are written straight into the history table,
 * three and thirty days back, and only the first should be listed. The screen is reached by
 * clicking the menu button and then the history option in the latest popup window. The main looper
 * is drained before the started intent is read.
 */
package gmin.app.reservations.ts.free.timeline_rsv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryTable;

import gmin.app.reservations.ts.free.MainScreenDriver;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.tdl.ToDoTasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history timeline that the to-do list's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ActTimeLineRsvTest {

    @Test
    public void listsTheHistoryEntriesOfTheLastAndNextTwentyDays() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(app);
        // Milliseconds per day. The long literal keeps the arithmetic in long, since 30 days is
        // 2,592,000,000 ms, beyond the int range.
        long day = 24 * 3600 * 1000L;
        for (long at : new long[] {System.currentTimeMillis() - 3 * day, System.currentTimeMillis() - 30 * day}) {
            ContentValues entry = new ContentValues();
            entry.put(app.getString(R.string.tc_hist_rsv_from_ts), -1L); // a task's entry
            // Due and completion time are both set to the same instant.
            entry.put(app.getString(R.string.tc_hist_td_due_ts), at);
            entry.put(app.getString(R.string.tc_hist_complete_ts), at);
            entry.put(app.getString(R.string.tc_hist_title), "Order brake pads");
            HistoryTable.insert(entry, app, db);
        }
        db.close();

        ToDoTasksActivity tasks = Robolectric.buildActivity(ToDoTasksActivity.class,
                new Intent(app, ToDoTasksActivity.class)).setup().get();
        tasks.findViewById(R.id.menu_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.act_opt_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(tasks).getNextStartedActivity();
        assertEquals(ActTimeLineRsv.class.getName(), open.getComponent().getClassName());

        ActTimeLineRsv timeline = Robolectric.buildActivity(ActTimeLineRsv.class, open).setup().get();
        RecyclerView rows = timeline.findViewById(R.id.rows_recycler_view);
        // Only the entry three days back falls within twenty days, so the one thirty days back
        // must be left out.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Order brake pads", ((TextView) MainScreenDriver.boundRow(rows, 0).findViewById(R.id.row_title_tv)).getText().toString());
    }
}
