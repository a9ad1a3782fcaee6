/*
 * Follows a vehicle into its timeline and adds an entry there. Vehicle 1 from the initialised data
 * supplies the header title. The timeline's add button yields one intent that is used twice: once
 * for an editor that is cancelled and once for an editor that saves. The saved result is handed
 * back by hand before resume, and the new row must then be listed with its note.
 */
package gmin.app.reservations.ts.free.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.MainScreenDriver;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.vehicles.ActVehicle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A vehicle's timeline, opened from the vehicle screen, and an entry added to it. */
@RunWith(RobolectricTestRunner.class)
public class ActTimeLineTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
    }

    @Test
    public void entryAddedOnAVehiclesTimelineIsSavedAndShown() {
        DatabaseHelper db = new DatabaseHelper(app);
        String regNo = VehicleDao.getRegistrationNo(1L, app, db); // a vehicle of the start's data
        db.close();
        ActVehicle vehicle = Robolectric.buildActivity(ActVehicle.class,
                new Intent(app, ActVehicle.class).putExtra("id", 1L)).setup().get();
        vehicle.findViewById(R.id.timeline_btn).performClick();
        Intent open = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(ActTimeLine.class.getName(), open.getComponent().getClassName());

        ActivityController<ActTimeLine> tlCtl = Robolectric.buildActivity(ActTimeLine.class, open).setup();
        ActTimeLine timeline = tlCtl.get();
        // Guards against an empty registration number, which would let the header check pass
        // against a blank title.
        assertFalse(regNo.isEmpty());
        assertEquals(regNo, ((TextView) timeline.findViewById(R.id.hdr_title_tv)).getText().toString());
        timeline.findViewById(R.id.add_new_btn).performClick();
        Intent add = shadowOf(timeline).getNextStartedActivity();
        // Paused while the editor is in front, and resumed once the result is delivered.
        tlCtl.pause();

        ActTimeLineEntryEdit cancelled = Robolectric.buildActivity(ActTimeLineEntryEdit.class, add).setup().get();
        // Cancel must finish the editor with RESULT_CANCELED. The same add intent is then reused
        // for a fresh editor.
        cancelled.findViewById(R.id.cancel_btn).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        ActTimeLineEntryEdit edit = Robolectric.buildActivity(ActTimeLineEntryEdit.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.title_et)).setText("Brakes replaced");
        ((EditText) edit.findViewById(R.id.note_et)).setText("front discs");
        edit.findViewById(R.id.ok_btn).performClick();
        assertTrue(edit.isFinishing());

        // Delivers the saving editor's result intent to the timeline, which must list the new row
        // after resume.
        shadowOf(timeline).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        tlCtl.resume();
        RecyclerView rows = timeline.findViewById(R.id.rows_recycler_view);
        View row = MainScreenDriver.rowTitled(rows, "Brakes replaced");
        assertNotNull(row);
        assertEquals("front discs", ((TextView) row.findViewById(R.id.row_desc_tv)).getText().toString());
    }
}
