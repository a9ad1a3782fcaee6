/*
 * Checks the main booking grid, opened on 7 January 2030 with one 10:00–10:30 booking of employee
 * 1. Tests act through the driver: they long-press bookings, date labels or columns, pick popup
 * items and feed returned results back. Then they read the stored booking through ReservationDb
 * and locate its button on the grid. One test gathers every Intent the screen starts and builds
 * each target activity, collecting failures instead of stopping at the first. The others cover the
 * footer, the cache strip, date navigation, the day/week switch and moving a whole day.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.schedule.views.DateView;
import app.support.CellButton;
import app.support.DateUtils;
import app.support.ReservationDb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CsAppMl21ActivityTest {

    private final MainScreenDriver d = new MainScreenDriver();
    private CsAppMl21Activity main;
    private long bookingId;

    /** The main screen on Monday 7 Jan 2030, with a booking of the first employee at 10:00. */
    @Before
    public void openMainScreenWithABooking() {
        main = d.openOn(2030, 0, 7);
        // Employee 1, 7 January 2030, 10:00 to 10:30. The reload makes the grid show the new row.
        bookingId = d.addBooking(1, 2030, 0, 7, 10, 0, 10, 30);
        d.reload();
    }

    /** Each screen the main screen's menus and buttons start opens from the Intent it builds. */
    @Test
    public void everyScreenStartedFromTheMainScreenOpens() throws Exception {
        // Six menu items, four search buttons, the add button, edit, move all, copy all and the
        // day/week switch add up to the 15 checked at the end.
        List<Intent> started = new ArrayList<>();
        for (int id : new int[]{R.id.app_opt_customers, R.id.app_opt_save2file, R.id.app_opt_grpmsg,
                R.id.app_opt_tasks, R.id.app_opt_employee, R.id.app_opt_settings}) {
            main.findViewById(R.id.menu_btn).performClick();
            started.add(d.click(d.popupView(id)));
        }
        for (int id : new int[]{R.id.searchbycustomer_btn, R.id.searchbyemployee_btn,
                R.id.searchbygroup_btn, R.id.searchbytext_btn}) {
            main.findViewById(R.id.menu_btn).performClick();
            // The search item opens a second popup, and the search buttons are read from that
            // popup.
            d.click(d.popupView(R.id.app_opt_search));
            started.add(d.click(d.popupView(id)));
        }
        started.add(d.click(main.findViewById(R.id.main_add_round_btn)));
        d.booking(bookingId).performLongClick();
        started.add(d.click(d.popupView(R.id.hour_item_menu_edit)));
        for (int id : new int[]{R.id.move_all_btn, R.id.copy_all_btn}) {
            MainScreenDriver.find(main.findViewById(R.id.days_header), DateView.class).performLongClick();
            started.add(d.click(d.popupView(id)));
        }
        main.findViewById(R.id.menu_btn).performClick();
        started.add(d.click(d.popupView(R.id.app_opt_dayWeekSwitch)));

        List<String> failed = new ArrayList<>();
        for (Intent intent : started) {
            String cls = intent.getComponent().getClassName();
            try {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                // A screen whose content view has no children counts as failed even when setup
                // threw nothing.
                if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0)
                    failed.add(cls + ": no content");
            } catch (Throwable t) {
                // Throwables are caught and recorded, so one broken screen does not hide the
                // others; the final message lists them all.
                failed.add(cls + ": " + t);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        assertEquals(15, started.size());
    }

    /** A tapped booking shows its day, time and length in the footer. */
    @Test
    public void tappedBookingIsDescribedInTheFooter() {
        d.click(d.booking(bookingId));
        assertEquals(View.VISIBLE, main.findViewById(R.id.listview_footerA).getVisibility());
        String when = ((TextView) main.findViewById(R.id.fotter_hour_tv)).getText().toString();
        assertTrue(when, when.contains("10:00"));
        // The expected length text comes from the same formatter, 30 minutes for 10:00 to 10:30,
        // so wording changes do not break the test.
        assertEquals(DateUtils.formatDuration(main, 30),
                ((TextView) main.findViewById(R.id.fotter_dur_tv)).getText().toString());
    }

    /** A booking moved to the cache strip leaves the grid; put from there into another column and hour, it is shown there. */
    @Test
    public void bookingMovedThroughTheCacheLandsWhereItIsPut() {
        d.booking(bookingId).performLongClick();
        d.click(d.popupView(R.id.hour_item_menu_move2cache));
        // Once the booking is in the cache, the grid no longer has a button for its id.
        assertNull(d.booking(bookingId));
        ViewGroup cache = main.findViewById(R.id.cache_layout);
        assertEquals(bookingId, ((ReservationButton) cache.getChildAt(0)).getReservationId());

        // Holding employee 2's column on 8 January at this point leads to 14:00, according to the
        // stored hour checked below.
        d.holdColumn(2, 8, 20);
        d.click(d.popupView(R.id.hour_menu_put_from_cache));

        // Putting a booking from the cache empties the strip, because it held only this one
        // booking.
        assertEquals(0, cache.getChildCount());
        ContentValues cv = ReservationDb.getReservationValues(bookingId, main, d.db);
        assertEquals(8, (int) cv.getAsInteger(main.getString(R.string.tc_rsv_day)));
        assertEquals(14, (int) cv.getAsInteger(main.getString(R.string.tc_rsv_hour)));
        assertEquals(2, MainScreenDriver.columnOf(d.booking(bookingId)).date);
    }

    /** A booking of February, put from the cache strip into a January day, is stored in January. */
    @Test
    public void bookingPutFromTheCacheIntoJanuaryIsStoredInJanuary() {
        // Month 1 is February, so this booking is on 4 February 2030. Four right arrows of 7 days
        // each move from 7 January to 4 February, where the booking is visible.
        long february = d.addBooking(1, 2030, 1, 4, 10, 0, 10, 30);
        for (int i = 0; i < 4; i++) d.click(main.findViewById(R.id.date_arr_right));
        d.booking(february).performLongClick();
        d.click(d.popupView(R.id.hour_item_menu_move2cache));
        // Four left arrows return the grid to 7 January before the booking is put back.
        for (int i = 0; i < 4; i++) d.click(main.findViewById(R.id.date_arr_left));

        d.holdColumn(2, 8, 20);
        d.click(d.popupView(R.id.hour_menu_put_from_cache));

        ContentValues cv = ReservationDb.getReservationValues(february, main, d.db);
        // The stored month must become 0 (January) and not stay February.
        assertEquals(0, (int) cv.getAsInteger(main.getString(R.string.tc_rsv_month)));
        assertEquals(8, (int) cv.getAsInteger(main.getString(R.string.tc_rsv_day)));
        assertEquals(2, MainScreenDriver.columnOf(d.booking(february)).date);
    }

    /** The date button's month picker and the arrows change the days the grid shows. */
    @Test
    public void dateButtonAndArrowsChangeTheShownDays() {
        main.findViewById(R.id.date_buttonH).performClick();
        for (CellButton day : MainScreenDriver.findAll(d.popupView(R.id.month_days_table), CellButton.class, new ArrayList<>()))
            if ("21".equals(day.getText().toString()) && day.hasOnClickListeners()) day.performClick();
        d.settle();
        assertTrue(((TextView) main.findViewById(R.id.date_buttonH)).getText().toString().contains("21 Jan 2030"));
        // column(employee, day) finds employee 1's column for 21 January. Its employeeIndex field
        // holds the day.
        assertEquals(21, d.column(1, 21).employeeIndex);

        d.click(main.findViewById(R.id.date_arr_right));
        // The right arrow moves the week view 7 days, from 21 to 28 January, so day 21's column
        // disappears.
        assertTrue(((TextView) main.findViewById(R.id.date_buttonH)).getText().toString().contains("28 Jan 2030"));
        assertNull(d.column(1, 21));
        assertNotNull(d.column(1, 28));
    }

    /** The day/week switch restarts the main screen on the same day, showing 14 days instead of 7. */
    @Test
    public void viewLengthSwitchShowsTwoWeeks() {
        assertEquals(7, ((ViewGroup) main.findViewById(R.id.days_header)).getChildCount());
        main.findViewById(R.id.menu_btn).performClick();
        // The switch finishes the current activity and returns the Intent that restarts it.
        Intent restart = d.click(d.popupView(R.id.app_opt_dayWeekSwitch));
        assertTrue(main.isFinishing());

        CsAppMl21Activity twoWeeks = d.open(restart);
        assertEquals(14, ((ViewGroup) twoWeeks.findViewById(R.id.days_header)).getChildCount());
        assertTrue(((TextView) twoWeeks.findViewById(R.id.date_buttonH)).getText().toString().contains("7 Jan 2030"));
    }

    /** "Move all" on an employee's date label: the day picked moves that day's bookings, and the grid follows. */
    @Test
    public void movingADayThroughTheDatePickerMovesItsBookings() {
        // The first date label belongs to employee 1 on 7 January, the day that holds the booking.
        MainScreenDriver.find(main.findViewById(R.id.days_header), DateView.class).performLongClick();
        Intent toPicker = d.click(d.popupView(R.id.move_all_btn));
        DatePickerAct picker = Robolectric.buildActivity(DatePickerAct.class, toPicker).setup().get();
        for (CellButton day : MainScreenDriver.findAll(picker.findViewById(R.id.month_days_table), CellButton.class, new ArrayList<>()))
            if ("9".equals(day.getText().toString()) && day.hasOnClickListeners()) day.performClick();

        // The picker's result is passed back through the driver, which delivers it to the main
        // screen and refreshes the grid.
        d.returnResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ContentValues moved = ReservationDb.getReservationValues(bookingId, main, d.db);
        assertEquals(9, (int) moved.getAsInteger(main.getString(R.string.tc_rsv_day)));
        assertTrue(((TextView) main.findViewById(R.id.date_buttonH)).getText().toString().contains("9 Jan 2030"));
        assertEquals(1, MainScreenDriver.columnOf(d.booking(bookingId)).date);
        // The moved booking stays with employee 1 (the date field) and is now shown under day 9
        // (the employeeIndex field).
        assertEquals(9, MainScreenDriver.columnOf(d.booking(bookingId)).employeeIndex);
    }
}
