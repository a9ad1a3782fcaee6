/*
 * Exercises the appointment add and edit screen end to end under Robolectric. Each test first
 * opens the main grid on a fixed day through the shared MainScreenDriver. It reaches
 * AddAppointmentActivity from the grid's hour or item menu, fills the screen through its popups
 * and presses OK. It then hands the screen's result back to the main screen and checks both the
 * stored reservation row and the grid's booking buttons. Popup choices only take effect after the
 * main looper is idled, so every helper that clicks an entry idles before returning.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.support.CuGroupQueries;
import app.support.HistoryRow;
import app.support.ReservationDb;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.vehicles.ActVehicle;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A fixed 411 x 891 dp screen keeps the grid layout from depending on the default device,
 * including the button heights that editingABookingChangesTheGrid compares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AddAppointmentActivityTest {

    /**
     * The driver holds the application and database used by every helper below; `main` is replaced
     * before each test.
     */
    private final MainScreenDriver d = new MainScreenDriver();
    private CsAppMl21Activity main;

    @Before
    public void openMainScreen() {
        // Every test starts on the grid opened with arguments 2030, 0, 7; a booking added from the
        // hour column takes this day, which is why the first test expects stored day 7.
        main = d.openOn(2030, 0, 7);
    }

    /**
     * Opens the popup list behind the given button and clicks the entry whose text equals label.
     * It reads the latest popup window, so it must run right after its opener, before any other
     * popup appears.
     */
    private void pick(int openerId, AddAppointmentActivity add, String label) {
        add.findViewById(openerId).performClick();
        MainScreenDriver.withText(shadowOf(d.app).getLatestPopupWindow().getContentView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-press an hour of the hour column and choose "add". */
    private Intent addAt(String hour) {
        // A long click on the hour's label opens the hour menu. The Intent returned by clicking
        // "add" is reused twice: to build the add screen, and to match the result in returnResult.
        MainScreenDriver.withText(main.findViewById(R.id.hours), hour).performLongClick();
        return d.click(d.popupView(R.id.hour_menu_add));
    }

    private void ok(AddAppointmentActivity add) {
        add.findViewById(R.id.ok_btn).performClick();
        // Advances the looper clock by 100 ms instead of a plain idle, so tasks that the OK
        // handler posts with a short delay also run before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Column names are string resources, so callers resolve them through main.getString, as
     * value() does.
     */
    private ContentValues stored(long id) {
        return ReservationDb.getReservationValues(id, main, d.db);
    }

    /**
     * getAsInteger returns null for a missing column, so unboxing it fails the test with a
     * NullPointerException rather than an assertion message.
     */
    private int value(ContentValues cv, int column) {
        return cv.getAsInteger(main.getString(column));
    }

    /** Add at 11:00 from the hour column, pick an employee and 45 minutes: it is stored and shown in that employee's column. */
    @Test
    public void bookingMadeOnTheAddScreenIsShownOnTheGrid() {
        Intent toAdd = addAt("11:00");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.title_edit)).setText("Brake check");
        // An employee must be chosen before OK; anAbsentEmployeeCannotBeBooked shows OK staying
        // unclickable without a valid one.
        pick(R.id.employee_btn_ll, add, "WS-2");
        add.findViewById(R.id.rsv_duration_btn_ll).performClick();
        d.popupView(R.id.btn_rsvDur_45min).performClick();
        // Idles so the duration chosen in the popup reaches the screen before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ok(add);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Delivers the add screen's result to the main screen as its activity result, which is
        // what brings the new booking onto the grid.
        d.returnResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // This test stores only one booking, so the first ReservationButton in the days container
        // is the one just saved.
        ReservationButton shown = MainScreenDriver.find(main.findViewById(R.id.days_container), ReservationButton.class);
        ContentValues cv = stored(shown.getReservationId());
        assertEquals("Brake check", cv.getAsString(main.getString(R.string.tc_rsv_title)));
        assertEquals(7, value(cv, R.string.tc_rsv_day));
        assertEquals(11, value(cv, R.string.tc_rsv_hour));
        // Starting at 11:00 with a 45-minute duration ends at 11:45, hence end minute 45.
        assertEquals(45, value(cv, R.string.tc_rsv_end_minute));
        assertEquals(2, MainScreenDriver.columnOf(shown).date);
        assertEquals(7, MainScreenDriver.columnOf(shown).employeeIndex);
    }

    /** Edited from the grid's item menu, a booking given another employee and an hour moves column and grows. */
    @Test
    public void editingABookingChangesTheGrid() {
        // Seeds the booking straight into the database; reload redraws the grid so d.booking(id)
        // can find its button.
        long id = d.addBooking(1, 2030, 0, 7, 10, 0, 10, 30);
        d.reload();
        // The height is read before the edit so the longer booking can be compared with it
        // afterwards.
        int shortHeight = d.booking(id).getLayoutParams().height;
        d.booking(id).performLongClick();
        Intent toEdit = d.click(d.popupView(R.id.hour_item_menu_edit));
        AddAppointmentActivity edit = Robolectric.buildActivity(AddAppointmentActivity.class, toEdit).setup().get();
        pick(R.id.employee_btn_ll, edit, "WS-3");
        edit.findViewById(R.id.rsv_duration_btn_ll).performClick();
        d.popupView(R.id.btn_rsvDur_1h).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ok(edit);

        d.returnResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Picking "WS-3" is expected to store employee id 3.
        assertEquals(3, (long) stored(id).getAsLong(main.getString(R.string.tc_rsv_emp_id)));
        assertEquals(11, value(stored(id), R.string.tc_rsv_end_hour));
        assertEquals(3, MainScreenDriver.columnOf(d.booking(id)).date);
        assertTrue(d.booking(id).getLayoutParams().height > shortHeight);
    }

    /** Services ticked in ServiceSelectAct come back to the add screen and are stored with the booking. */
    @Test
    public void servicesPickedForABookingAreStored() {
        Intent toAdd = addAt("9:30");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, toAdd).setup().get();
        add.findViewById(R.id.add_srvc_iv).performClick();
        // Clicking the add-services icon only records the started intent; the test builds
        // ServiceSelectAct from it itself.
        Intent toServices = shadowOf(add).getNextStartedActivity();
        ServiceSelectAct services = Robolectric.buildActivity(ServiceSelectAct.class, toServices).setup().get();
        // Ticks the first service checkbox in the list rows.
        MainScreenDriver.find(services.findViewById(R.id.text_rows_ll), CheckBox.class).performClick();
        services.findViewById(R.id.ok_btn).performClick();
        // The "svi" extra is kept so the stored column can later be compared with exactly what the
        // service screen returned.
        String picked = shadowOf(services).getResultIntent().getStringExtra("svi");
        // Hands the services back to the add screen; a non-empty service row list shows they
        // arrived.
        shadowOf(add).receiveResult(toServices, Activity.RESULT_OK, shadowOf(services).getResultIntent());
        assertTrue(((LinearLayout) add.findViewById(R.id.rsv_srvcs_ll)).getChildCount() > 0);

        pick(R.id.employee_btn_ll, add, "WS-1");
        ok(add);
        d.returnResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ReservationButton shown = MainScreenDriver.find(main.findViewById(R.id.days_container), ReservationButton.class);
        // Guards against both sides being empty, which would make the final comparison pass
        // without any service.
        assertFalse(picked.isEmpty());
        assertEquals(picked, stored(shown.getReservationId()).getAsString(main.getString(R.string.tc_rsv_srvcs)));
    }

    /** A new start time picked in the time picker moves the end along, keeping the booking's length. */
    @Test
    public void movingTheStartKeepsTheLength() {
        Intent toAdd = addAt("11:00");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, toAdd).setup().get();
        pick(R.id.employee_btn_ll, add, "WS-1");
        add.findViewById(R.id.begin_time_btn_rl).performClick();
        ((LinearLayout) d.popupView(R.id.hr_ll)).getChildAt(1 + 14).performClick();
        d.popupView(R.id.dlg_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ok(add);

        d.returnResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ContentValues cv = stored(MainScreenDriver.find(main.findViewById(R.id.days_container), ReservationButton.class).getReservationId());
        assertEquals(14, value(cv, R.string.tc_rsv_hour));
        assertEquals(14, value(cv, R.string.tc_rsv_end_hour));
        // The new booking's default span from 11:00 ends at 11:15, so moving the start three hours
        // to 14:00 must end it at 14:15.
        assertEquals(15, value(cv, R.string.tc_rsv_end_minute));
    }

    /** Added from an absent employee's column, a booking cannot be saved; another employee can take it. */
    @Test
    public void anAbsentEmployeeCannotBeBooked() {
        // Marks employee 2 absent on day 8; holdColumn then long-presses that employee's column on
        // day 8.
        d.addAbsence(2, 2030, 0, 8);

        d.reload();
        d.holdColumn(2, 8, 8);
        Intent toAdd = d.click(d.popupView(R.id.hour_menu_add));
        // The menu passes the column's employee to the add screen in the "eid" extra.
        assertEquals(2L, toAdd.getLongExtra("eid", -1));
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, toAdd).setup().get();
        // With the absent employee preselected the OK button is not clickable; choosing another
        // employee makes it clickable again.
        assertFalse(add.findViewById(R.id.ok_btn).isClickable());
        pick(R.id.employee_btn_ll, add, "WS-1");
        assertTrue(add.findViewById(R.id.ok_btn).isClickable());
    }

    /** A vehicle without an owner, picked after the customer, leaves that customer on the stored booking. */
    @Test
    public void anOwnerlessVehicleKeepsTheChosenCustomer() {
        ContentValues cu = new ContentValues();
        cu.put(main.getString(R.string.tc_user_surname), "Nowak");
        cu.put(main.getString(R.string.tc_user_name), "Anna");
        cu.put(main.getString(R.string.tc_user_tel_no), "");
        cu.put(main.getString(R.string.tc_user_email), "");
        cu.put(main.getString(R.string.tc_user_group_id), CuGroupQueries.findDefaultGroupId(main));
        // Empty phone and email with the default group are enough for insertUser to create the
        // customer.
        long customer = UserDatabase.insertUser(cu, main, d.db);
        ActVehicle vehicle = Robolectric.buildActivity(ActVehicle.class).setup().get();
        ((EditText) vehicle.findViewById(R.id.reg_no_et)).setText("PO 7788");
        vehicle.findViewById(R.id.ok_btn).performClick();
        // The vehicle is saved with only a registration number and no customer; listByOwner with
        // -1 reads it back, and it is the only vehicle present.
        long vehicleId = ((HistoryRow) VehicleDao.listByOwner(vehicle, d.db, -1).get(0)).getId();

        Intent toAdd = addAt("11:00");
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, toAdd).setup().get();
        pick(R.id.employee_btn_ll, add, "WS-1");
        add.findViewById(R.id.vehicle_owner_edit_ll).performClick();
        // The customer picker's result is given as a "pid" extra before the vehicle is chosen;
        // this order is the case under test.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("pid", customer));
        add.findViewById(R.id.vehicle_edit_ll).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("id", vehicleId));
        ok(add);

        d.returnResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ContentValues cv = stored(MainScreenDriver.find(main.findViewById(R.id.days_container), ReservationButton.class).getReservationId());
        // The persons list must still hold the customer's id as text after the ownerless vehicle
        // was applied.
        assertEquals("" + customer, cv.getAsString(main.getString(R.string.tc_rsv_persons_list)));
    }

    /** A reminder at 08:00 the day before shows the eight o'clock icon. */
    @Test
    public void theDayBeforeAtEightReminderShowsTheEightOClockIcon() {
        AddAppointmentActivity add = Robolectric.buildActivity(AddAppointmentActivity.class, addAt("11:00")).setup().get();
        add.findViewById(R.id.rsv_rmdmins_btn_ll).performClick();
        // Picks the day-before-at-eight reminder; the icon is checked through the resource id it
        // was created from.
        d.popupView(R.id.rmd_1d8).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView icon = add.findViewById(R.id.rsv_rmdmins_btn_ico);
        assertEquals(R.drawable.thm_ic_clock2_8am, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
