/*
 * Exercises the vehicle list and the vehicle editor on a database rebuilt before each test. The
 * list opens the editor for a new vehicle from its add button and for an existing one from a row's
 * header. Results are handed back with receiveResult before resume, after which the list must show
 * the change. Other tests delete ticked rows through a confirmation dialog, keep the editor open
 * when the registration number is missing, and check that a vehicle reopened by id alone keeps its
 * stored owner.
 */
package gmin.app.reservations.ts.free.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.MainScreenDriver;
import gmin.app.reservations.ts.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The vehicle list, opened from the main menu, and a vehicle added from it. */
@RunWith(RobolectricTestRunner.class)
public class ActVehiclesListTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
    }


    @Test
    public void vehicleAddedFromTheListIsSavedListedAndOpensAgain() {
        // The main menu option app_opt_employee is expected to open the vehicle list, as the
        // assertion pins.
        Intent open = MainScreenDriver.fromMainMenu(R.id.app_opt_employee);
        assertEquals(ActVehiclesList.class.getName(), open.getComponent().getClassName());
        ActivityController<ActVehiclesList> listCtl = Robolectric.buildActivity(ActVehiclesList.class, open).setup();
        ActVehiclesList list = listCtl.get();

        list.findViewById(R.id.main_add_round_btn).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(ActVehicle.class.getName(), add.getComponent().getClassName());
        // The list stays paused while the editor is in front.
        listCtl.pause();
        ActVehicle vehicle = Robolectric.buildActivity(ActVehicle.class, add).setup().get();
        ((EditText) vehicle.findViewById(R.id.reg_no_et)).setText("WX 1234");
        ((EditText) vehicle.findViewById(R.id.make_model_et)).setText("Skoda Fabia");
        ((EditText) vehicle.findViewById(R.id.prod_year_et)).setText("2015");
        ((EditText) vehicle.findViewById(R.id.note_et)).setText("new battery fitted");
        vehicle.findViewById(R.id.ok_btn).performClick();
        assertTrue(vehicle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vehicle).getResultCode());

        // The list gets RESULT_OK with no data intent, and after resume it must show the new row
        // by its registration number.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        listCtl.resume();
        View row = MainScreenDriver.rowTitled(list.findViewById(R.id.rows_recycler_view), "WX 1234");
        assertNotNull(row);

        // Tapping the row header starts the editor for that vehicle, and the reopened editor must
        // show the saved make, year and note.
        row.findViewById(R.id.row_hdr_ll).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        ActVehicle again = Robolectric.buildActivity(ActVehicle.class, edit).setup().get();
        assertEquals("Skoda Fabia", ((EditText) again.findViewById(R.id.make_model_et)).getText().toString());
        assertEquals("2015", ((EditText) again.findViewById(R.id.prod_year_et)).getText().toString());
        assertEquals("new battery fitted", ((EditText) again.findViewById(R.id.note_et)).getText().toString());
    }

    /** Two ticked vehicles are deleted once the delete button's dialog is confirmed. */
    @Test
    public void tickedVehiclesAreDeletedAfterTheConfirmation() {
        ActVehiclesList list = Robolectric.buildActivity(ActVehiclesList.class,
                new Intent(app, ActVehiclesList.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rows_recycler_view);
        // Count before deleting. Ticking the first two bound rows needs at least two vehicles in
        // the initial data, and afterwards both the table and the adapter must hold two fewer.
        int before = rows.getAdapter().getItemCount();
        for (int i = 0; i < 2; i++)
            ((CheckBox) MainScreenDriver.boundRow(rows, i).findViewById(R.id.row_cb)).setChecked(true);
        list.findViewById(R.id.top_right_btn).performClick();
        // The delete button only asks for confirmation. The deletion happens after the dialog's OK
        // and a looper drain.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(before - 2, VehicleDao.listSummaries(list, db).size());
        assertEquals(before - 2, rows.getAdapter().getItemCount());
        db.close();
    }

    @Test
    public void aVehicleWithoutRegistrationNumberIsNotSaved() {
        // The oid extra is -2 here. With only a make entered and no registration number, OK keeps
        // the editor open.
        ActVehicle vehicle = Robolectric.buildActivity(ActVehicle.class,
                new Intent(app, ActVehicle.class).putExtra("oid", -2L)).setup().get();
        ((EditText) vehicle.findViewById(R.id.make_model_et)).setText("Skoda Fabia");
        vehicle.findViewById(R.id.ok_btn).performClick();
        assertFalse(vehicle.isFinishing());
    }

    /** An existing vehicle opened by its id alone and saved keeps its stored owner. */
    @Test
    public void vehicleOpenedByIdAndSavedKeepsItsOwner() {
        // Creates a vehicle through the editor with oid 7, then finds its id among the vehicles
        // listed for owner 7.
        ActVehicle created = Robolectric.buildActivity(ActVehicle.class,
                new Intent(app, ActVehicle.class).putExtra("oid", 7L)).setup().get();
        ((EditText) created.findViewById(R.id.reg_no_et)).setText("KR 555");
        created.findViewById(R.id.ok_btn).performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        long vehicleId = ((HistoryRow) VehicleDao.listByOwner(created, db, 7L).get(0)).getId();

        // Opened with only the id extra and no oid, so saving has to take the owner from the
        // stored row rather than from the intent.
        ActVehicle opened = Robolectric.buildActivity(ActVehicle.class,
                new Intent(app, ActVehicle.class).putExtra("id", vehicleId)).setup().get();
        opened.findViewById(R.id.ok_btn).performClick();
        assertTrue(opened.isFinishing());
        // The owner column must still read 7 after the save.
        assertEquals(Long.valueOf(7L), VehicleDao.getValues(vehicleId, app, db)
                .getAsLong(app.getString(R.string.tc_veh_owner_id)));
        db.close();
    }
}
