/*
 * Tests the reservation search opened on one customer. A customer is stored in the default group
 * with bookings inside and outside a saved date range, plus a booking under another customer id.
 * The search is opened with "cid" set to the customer. It must show the customer's name and list
 * only her booking inside the range.
 */
package gmin.app.reservations.ts.free;

import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.at;
import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.UserDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchReservationActivityTest {

    /** Opened on a customer, the search lists her bookings of the date range and no one else's. */
    @Test
    public void listsTheCustomersBookingsInTheRange() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // AsyncTasks run at once on the calling thread, so the search results are ready after
        // setup and one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The boundaries cover 10 March 00:00 to 20 March 23:56; the 25 March booking falls
        // outside them.
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 10, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 20, 23, 56));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Phone and email are stored as empty strings; only the names and the group matter to the
        // search.
        ContentValues cu = new ContentValues();
        cu.put(ctx.getString(R.string.tc_user_surname), "Kowalski");
        cu.put(ctx.getString(R.string.tc_user_name), "Jan");
        cu.put(ctx.getString(R.string.tc_user_tel_no), "");
        cu.put(ctx.getString(R.string.tc_user_email), "");
        cu.put(ctx.getString(R.string.tc_user_group_id), CuGroupQueries.findDefaultGroupId(ctx));
        // The returned id is the customer's key, used both for the bookings and for the Intent's
        // "cid".
        long id = UserDatabase.insertUser(cu, host, new DatabaseHelper(ctx));
        book(host, 2031, Calendar.MARCH, 12, "Wheel alignment", id);
        // id + 1000 puts this booking under a different customer id, though it falls in range.
        book(host, 2031, Calendar.MARCH, 13, "Tyre swap", id + 1000);
        book(host, 2031, Calendar.MARCH, 25, "Later visit", id);

        SearchReservationActivity search = Robolectric.buildActivity(SearchReservationActivity.class,
                new Intent(ctx, SearchReservationActivity.class).putExtra("cid", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The customer field shows the surname first, then the first name, separated by one space.
        assertEquals("Kowalski Jan", ((EditText) search.findViewById(R.id.customer_edit)).getText().toString());
        List<String> shown = new ArrayList<>();
        // Every TextView under text_rows_ll is read, so a title anywhere in a row counts as shown.
        for (TextView t : MainScreenDriver.findAll(search.findViewById(R.id.text_rows_ll), TextView.class, new ArrayList<>()))
            shown.add(t.getText().toString());
        assertTrue(shown.toString(), shown.contains("Wheel alignment"));
        assertFalse(shown.toString(), shown.contains("Tyre swap") || shown.contains("Later visit"));
    }
}
