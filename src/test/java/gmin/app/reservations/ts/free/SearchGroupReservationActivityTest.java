/*
 * Tests the group search opened on an employee. Two employees are taken from a fresh database, and
 * bookings are stored inside and outside a saved date range. The search is then opened with "m"
 * set to 1 and the employee's id as "cid". Only that employee's booking inside the range may be
 * listed.
 */
package gmin.app.reservations.ts.free;

import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.at;
import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.book;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchGroupReservationActivityTest {

    /** Opened from the schedule on an employee, it lists that employee's bookings of the date range. */
    @Test
    public void listsTheEmployeesBookingsInTheRange() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // AsyncTasks run inline, so the search has its results once setup and the main-looper idle
        // are done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The range runs from 10 March 00:00 to 20 March 23:56; the search reads these stored
        // boundaries, not Intent extras.
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 10, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 20, 23, 56));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Iterator<?> employees = EmployeeDao.getEmployeeNameMap(ctx, new DatabaseHelper(ctx)).keySet().iterator();
        // Takes the first two keys of the employee name map. The fresh database must hold at least
        // two employees, or next() throws.
        long anna = (Long) employees.next(), piotr = (Long) employees.next();
        long group = CuGroupQueries.findDefaultGroupId(ctx);
        // Booking 12 is Anna's and in range, 13 is the other employee's, and 25 is Anna's but
        // after the range end. So only the first should appear.
        book(host, 2031, Calendar.MARCH, 12, "Anna in range", -1, anna, group);
        book(host, 2031, Calendar.MARCH, 13, "Piotr in range", -1, piotr, group);
        book(host, 2031, Calendar.MARCH, 25, "Anna later", -1, anna, group);

        SearchGroupReservationActivity search = Robolectric.buildActivity(SearchGroupReservationActivity.class,
                new Intent(ctx, SearchGroupReservationActivity.class).putExtra("m", 1).putExtra("cid", anna))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        // Collects the text of every TextView under the results, so a match on any field of a row
        // counts.
        for (TextView t : MainScreenDriver.findAll(search.findViewById(R.id.text_rows_ll), TextView.class, new ArrayList<>()))
            shown.add(t.getText().toString());
        assertTrue(shown.toString(), shown.contains("Anna in range"));
        assertFalse(shown.toString(), shown.contains("Piotr in range") || shown.contains("Anna later"));
    }
}
