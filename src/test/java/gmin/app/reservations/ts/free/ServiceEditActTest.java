/*
 * Covers adding, validating and updating services, and the service picker that offers them. Each
 * test starts from a freshly initialized database. Helpers pick a duration from the editor's
 * popup, look a stored service up by name through ServiceDao, and find a picker row's checkbox
 * from its name. Results travel between screens as intents: the picker starts the editor, the
 * editor stores the service and finishes with RESULT_OK, and the picker is fed that result and
 * returns the checked services as an "svi" string.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.ReservationDb;
import app.support.ServiceDao;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServiceEditActTest {
    /**
     * Shared by the helpers and set again before every test.
     */
    private Context ctx;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        db = new DatabaseHelper(ctx);
    }

    /**
     * The duration button opens a popup window, and the chosen button is clicked in its content
     * view. The looper is idled so the choice reaches the editor before OK is pressed.
     */
    private void pickDuration(Activity edit, int buttonId) {
        edit.findViewById(R.id.duration_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans all stored services for an exact name match and gives null when none matches, so
     * callers that read getId straight away assume the save went through.
     */
    private HistoryRow serviceNamed(Activity act, String name) {
        for (HistoryRow r : ServiceDao.getAllServices(act, db))
            if (name.equals(r.getValues().getAsString(ctx.getString(R.string.tc_srvc_name)))) return r;
        return null;
    }

    /**
     * In each row the checkbox is the first child of the row two levels above the name's text
     * view; this walks up from the text to that box.
     */
    private CheckBox pickerBox(Activity picker, String name) {
        View text = MainScreenDriver.withText(picker.findViewById(R.id.text_rows_ll), name);
        return (CheckBox) ((LinearLayout) text.getParent().getParent()).getChildAt(0);
    }

    /**
     * The service picker's add button opens a new service; saved with a name, a duration and a
     * price, it is stored and offered in the picker, which returns it when checked.
     */
    @Test
    public void serviceAddedFromThePickerIsStoredAndOffered() {
        // An empty "svi" extra opens the picker with nothing chosen.
        ServiceSelectAct picker = Robolectric.buildActivity(ServiceSelectAct.class,
                new Intent(ctx, ServiceSelectAct.class).putExtra("svi", "")).setup().get();
        picker.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(ServiceEditAct.class.getName(), add.getComponent().getClassName());

        ServiceEditAct edit = Robolectric.buildActivity(ServiceEditAct.class, add).setup().get();
        // A new service has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.delete_btn).getVisibility());
        ((EditText) edit.findViewById(R.id.item_name)).setText("Beard trim ");
        ((EditText) edit.findViewById(R.id.item_descr)).setText("with hot towel");
        ((EditText) edit.findViewById(R.id.price_et)).setText("12,50");
        // Without a duration the editor refuses to save, as the next test shows.
        pickDuration(edit, R.id.btn_rsvDur_45min);
        edit.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The name was typed with a trailing space and is looked up without it, so the editor
        // trims the name before storing it.
        HistoryRow stored = serviceNamed(edit, "Beard trim");
        assertNotNull(stored);
        assertEquals(45, (int) stored.getValues().getAsInteger(ctx.getString(R.string.tc_srvc_def_dur_mins)));
        // The price "12,50" was typed with a comma as the decimal separator and is stored as 12.5.
        assertEquals(12.5, stored.getValues().getAsDouble(ctx.getString(R.string.tc_srvc_price)), 1e-9);

        // Hands the editor's result to the picker, which must then list the new service among its
        // rows.
        shadowOf(picker).receiveResult(add, Activity.RESULT_OK, null);
        View name = MainScreenDriver.withText(picker.findViewById(R.id.text_rows_ll), "Beard trim");
        assertNotNull(name);
        LinearLayout row = (LinearLayout) name.getParent().getParent();
        ((CheckBox) row.getChildAt(0)).setChecked(true);
        picker.findViewById(R.id.ok_btn).performClick();
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("svi");
        ArrayList<?> items = ReservationDb.parseServiceItems(chosen);
        assertEquals(1, items.size());
        // The chosen string holds one item, and it begins with the new service's id followed by a
        // colon.
        assertTrue(chosen.startsWith(stored.getId() + ":"));
    }

    /**
     * A service is saved only with a name and a duration; a stored one opens with its values and
     * is updated in place.
     */
    @Test
    public void serviceNeedsANameAndADurationAndIsUpdatedInPlace() {
        // An id of -1 opens an empty editor for a new service.
        ServiceEditAct edit = Robolectric.buildActivity(ServiceEditAct.class,
                new Intent(ctx, ServiceEditAct.class).putExtra("id", -1L)).setup().get();
        int before = ServiceDao.getAllServices(edit, db).size();
        ((EditText) edit.findViewById(R.id.item_name)).setText("Wash");
        edit.findViewById(R.id.ok_btn).performClick();
        // A name alone is not enough: with no duration picked, the editor stays open.
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.item_name)).setText("");
        pickDuration(edit, R.id.btn_rsvDur_1h);
        edit.findViewById(R.id.ok_btn).performClick();
        // The one-hour duration is now set but the name is empty, so the save is refused again and
        // the count of stored services is unchanged.
        assertFalse(edit.isFinishing());
        assertEquals(before, ServiceDao.getAllServices(edit, db).size());

        ((EditText) edit.findViewById(R.id.item_name)).setText("Wash");
        // The duration picked above is kept, so a name plus one hour is accepted this time.
        edit.findViewById(R.id.ok_btn).performClick();
        long id = serviceNamed(edit, "Wash").getId();

        ServiceEditAct again = Robolectric.buildActivity(ServiceEditAct.class,
                new Intent(ctx, ServiceEditAct.class).putExtra("id", id)).setup().get();
        assertEquals("Wash", ((EditText) again.findViewById(R.id.item_name)).getText().toString());
        // No price was typed, so the stored service comes back with price 0.
        assertEquals("0", ((EditText) again.findViewById(R.id.price_et)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.delete_btn).getVisibility());
        ((EditText) again.findViewById(R.id.price_et)).setText("20");
        ((CheckBox) again.findViewById(R.id.isEnabled_cb)).setChecked(false);
        again.findViewById(R.id.ok_btn).performClick();
        ContentValues updated = ServiceDao.getServiceValues(id, ctx, db);
        assertEquals(20.0, updated.getAsDouble(ctx.getString(R.string.tc_srvc_price)), 1e-9);
        // The duration was not touched in this second editor, so the 60 minutes picked earlier
        // survive the update.
        assertEquals(60, (int) updated.getAsInteger(ctx.getString(R.string.tc_srvc_def_dur_mins)));
        assertEquals(0, (int) updated.getAsInteger(ctx.getString(R.string.tc_srvc_enabled)));
        // Exactly one more service than at the start shows that the update changed the stored row
        // rather than adding another.
        assertEquals(before + 1, ServiceDao.getAllServices(again, db).size());
    }

    /** A service checked and then unchecked in the picker stays unchecked when its rows are rebuilt. */
    @Test
    public void serviceUncheckedInThePickerStaysUncheckedAfterRebuild() {
        ServiceEditAct edit = Robolectric.buildActivity(ServiceEditAct.class,
                new Intent(ctx, ServiceEditAct.class).putExtra("id", -1L)).setup().get();
        ((EditText) edit.findViewById(R.id.item_name)).setText("Hair wash");
        ((CheckBox) edit.findViewById(R.id.isEnabled_cb)).setChecked(true);
        pickDuration(edit, R.id.btn_rsvDur_1h);
        edit.findViewById(R.id.ok_btn).performClick();

        ActivityController<ServiceSelectAct> ctl = Robolectric.buildActivity(ServiceSelectAct.class,
                new Intent(ctx, ServiceSelectAct.class).putExtra("svi", "")).setup();
        ServiceSelectAct picker = ctl.get();
        pickerBox(picker, "Hair wash").setChecked(true);
        pickerBox(picker, "Hair wash").setChecked(false);
        // Taking the picker through pause, stop, start and resume rebuilds its rows, which must
        // keep the latest checkbox state rather than an earlier one.
        ctl.pause().stop().start().resume();
        assertFalse(pickerBox(picker, "Hair wash").isChecked());
        picker.findViewById(R.id.ok_btn).performClick();
        // With nothing checked, the picker returns an empty "svi" string.
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("svi"));
    }
}
