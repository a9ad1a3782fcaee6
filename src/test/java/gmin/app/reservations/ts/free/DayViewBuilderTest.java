/*
 * Checks how the main screen's day grid places bookings and shades out-of-service time.
 * MainScreenDriver opens CsAppMl21Activity on a date, stores bookings and absences, reloads the
 * grid and finds the resulting views. Offsets and heights are asserted as multiples of one slot
 * row's height plus or minus the bottom margin. Both come from dimension resources, so the checks
 * follow the screen size fixed by the qualifiers.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grid's rules: where a booking is drawn, and which parts of a day are shaded as out of service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DayViewBuilderTest {

    /**
     * The driver holds the open screen. Each test stores its data through it and must call reload
     * before looking up views, or the grid still shows the old data.
     */
    private final MainScreenDriver d = new MainScreenDriver();
    private CsAppMl21Activity main;
    private int row;
    private int margin;

    /** The main screen from Monday 7 Jan 2030: 15-minute slots shown from 9:00. */
    @Before
    public void openMainScreen() {
        main = d.openOn(2030, 0, 7);
        // This is the pixel height of one 15-minute slot row; the booking and band sizes below are
        // multiples of it.
        row = main.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        margin = main.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
    }

    /** The out-of-service band at the top of a day column without bookings. */
    private ViewGroup.LayoutParams topBand(long employeeId, int day) {
        // The second child of a day column is the RelativeLayout that holds bookings and bands.
        RelativeLayout column = (RelativeLayout) d.column(employeeId, day).getChildAt(1);
        for (int i = 0; i < column.getChildCount(); i++)
            if (column.getChildAt(i).getClass() == View.class) return column.getChildAt(i).getLayoutParams();
        return null;
    }

    /** A booking at 7:30 widens the hour column to start at 7:00 and sits in the row labelled 7:30, as tall as its 45 minutes. */
    @Test
    public void bookingIsDrawnInTheRowOfItsStartAndAsLongAsItLasts() {
        // 7:30 to 8:15 is 45 minutes, which is three 15-minute rows.
        long id = d.addBooking(2, 2030, 0, 8, 7, 30, 8, 15);
        d.reload();

        LinearLayout hours = main.findViewById(R.id.hours);
        // With the hour column starting at 7:00 as child 0, the labels 7:15 and 7:30 fall at
        // children 1 and 2.
        assertEquals("7:15", ((TextView) hours.getChildAt(1)).getText().toString());
        assertEquals("7:30", ((TextView) hours.getChildAt(2)).getText().toString());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) d.booking(id).getLayoutParams();
        // 7:30 is two rows below 7:00, so the top is 2 × row + margin. The height is 3 × row −
        // margin, leaving the gap below the booking.
        assertEquals(2 * row + margin, lp.topMargin);
        assertEquals(3 * row - margin, lp.height);
        assertEquals(8, MainScreenDriver.columnOf(d.booking(id)).employeeIndex);
    }

    /** Overlapping bookings of one employee stand side by side; a later one goes back to the first free place. */
    @Test
    public void overlappingBookingsStandSideBySide() {
        long first = d.addBooking(1, 2030, 0, 7, 10, 0, 11, 0);
        long overlapping = d.addBooking(1, 2030, 0, 7, 10, 30, 11, 0);
        long after = d.addBooking(1, 2030, 0, 7, 11, 0, 11, 30);
        d.reload();

        // Different parents mean the overlapping 10:30 booking got its own place beside the first.
        assertNotSame(d.booking(first).getParent(), d.booking(overlapping).getParent());
        // The 11:00 booking starts when the first one ends, so it goes back into the first place.
        assertSame(d.booking(first).getParent(), d.booking(after).getParent());
        // All three bookings stay in the same day column of that employee.
        assertSame(MainScreenDriver.columnOf(d.booking(first)), MainScreenDriver.columnOf(d.booking(overlapping)));
    }

    /**
     * On Saturday the third employee does not work and the first works 10:00 to 14:00; on Tuesday the
     * second is absent: a day off is shaded whole, a working day only before its start.
     */
    @Test
    public void dayOutsideTheWorkPeriodIsShadedWhole() {
        d.addAbsence(2, 2030, 0, 8);
        d.reload();

        // The height of the whole Saturday column's content is the reference for a fully shaded
        // day.
        int wholeDay = d.column(3, 12).getChildAt(1).getLayoutParams().height;
        assertEquals(wholeDay, topBand(3, 12).height);
        assertEquals(wholeDay, topBand(2, 8).height);
        // The day is shown from 9:00 and the first employee starts at 10:00 on Saturday: four
        // 15-minute rows, less the margin.
        assertEquals(4 * row - margin, topBand(1, 12).height);
        // On Tuesday the first employee's band has zero height, so nothing before the work start
        // is shaded.
        assertEquals(0, topBand(1, 8).height);
    }
}
