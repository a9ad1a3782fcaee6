/*
 * Robolectric tests of the customer list that add, filter, edit, delete and pick customers.
 * Customers are created through CreateUserActivity, built from the Intent the list's add button
 * started, and checked in the store through UserDao. The list does not reload by itself, so after
 * each change the tests call onActivityResult with request code 102 before reading rows. Rows are
 * matched by the content description "cu_" plus the database id on each row's second child.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.ConfigStore;
import app.support.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {

    private Context ctx;
    private CustomersActivity list;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The English seed database must exist before the list is built, because the list reads
        // customers while it is set up.
        new ConfigStore(ctx).initializeDatabase("en");
        list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(ctx, CustomersActivity.class)).setup().get();
    }

    /** Builds the editor from the Intent that the list started last. */
    private CreateUserActivity nextEditor() {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateUserActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured Intent gives the editor exactly the extras the list put
        // there, as a real launch would.
        return Robolectric.buildActivity(CreateUserActivity.class, next).setup().get();
    }

    private long addCustomer(String surname, String name, String tel) {
        // Each click queues one started Intent on the list, and nextEditor consumes it.
        list.findViewById(R.id.add_new_btn).performClick();
        CreateUserActivity editor = nextEditor();
        ((EditText) editor.findViewById(R.id.first_name)).setText(surname);
        ((EditText) editor.findViewById(R.id.name)).setText(name);
        ((EditText) editor.findViewById(R.id.tel_no)).setText(tel);
        editor.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor returns the stored customer's id in "user_db_id"; -1 here marks a missing
        // extra.
        return shadowOf(editor).getResultIntent().getLongExtra("user_db_id", -1);
    }

    private static TextView rowOf(CustomersActivity screen, long id) {
        LinearLayout rows = screen.findViewById(R.id.customerRows_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // The second child of a row holds both the text and the "cu_<id>" description.
            // Matching on the id keeps the lookup exact when two customers share a name.
            TextView tv = (TextView) row.getChildAt(1);
            if (("cu_" + id).contentEquals(tv.getContentDescription())) return tv;
        }
        // A null result means no row is shown for that id, which the filter and delete checks rely
        // on.
        return null;
    }

    /** A customer saved through the create screen is listed, and the filter finds it by name. */
    @Test
    public void customerSavedThroughCreateScreenIsFoundByTheFilter() {
        long other = addCustomer("Nowak", "Anna", "5550111");
        long id = addCustomer("Kowalski", "Jan", "5550100");
        // This hands the list the result the editor would deliver, so it rebuilds its rows from
        // the database before the filter is used.
        list.onActivityResult(102, Activity.RESULT_OK, null);

        ContentValues stored = UserDao.getUserValues(ctx, id);
        assertEquals("5550100", stored.getAsString(ctx.getString(R.string.tc_user_tel_no)));

        ((EditText) list.findViewById(R.id.cu_filter_input)).setText("kowal");
        // Row text is surname, then name, then the phone number after "  /  ".
        assertEquals("Kowalski Jan  /  5550100", rowOf(list, id).getText().toString());
        assertNull(rowOf(list, other));
    }

    /** Opens the row's popup and clicks its edit action. */
    private CreateUserActivity editFromRow(long id) {
        ((LinearLayout) rowOf(list, id).getParent()).performClick();
        // A row click opens a popup window rather than an activity; its edit button is what starts
        // the editor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.edit_btn).performClick();
        return nextEditor();
    }

    /** The row's edit action loads the customer, saves the change, and its delete removes it. */
    @Test
    public void customerEditedThenDeleted() {
        long id = addCustomer("Kowalski", "Jan", "5550100");
        list.onActivityResult(102, Activity.RESULT_OK, null);

        CreateUserActivity editor = editFromRow(id);
        EditText tel = editor.findViewById(R.id.tel_no);
        // The editor opened from a row is filled with the stored customer, so the phone number
        // shows the saved 5550100.
        assertEquals("5550100", tel.getText().toString());
        tel.setText("5550199");
        editor.findViewById(R.id.ok_btn).performClick();
        // The change is in the store as soon as OK is clicked, before the list reloads.
        assertEquals("5550199", UserDao.getUserValues(ctx, id).getAsString(ctx.getString(R.string.tc_user_tel_no)));
        list.onActivityResult(102, Activity.RESULT_OK, null);

        editor = editFromRow(id);
        editor.findViewById(R.id.delete_btn).performClick();
        // Deleting asks for confirmation in a dialog. The idle lets the work queued by that
        // confirmation run before the store is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserDao.getUserValues(ctx, id));
        // A deleted customer is reported with id -1; the default of 0 passed here would show if
        // the extra were missing.
        assertEquals(-1, shadowOf(editor).getResultIntent().getLongExtra("user_db_id", 0));
        list.onActivityResult(102, Activity.RESULT_OK, null);
        assertNull(rowOf(list, id));
    }

    /** In pick mode, as the booking and vehicle screens open it, a row returns its customer's id. */
    @Test
    public void pickModeReturnsTheTappedCustomer() {
        long id = addCustomer("Kowalski", "Jan", "5550100");
        // The "ppm" extra set to true switches the list to pick mode. The import button is then
        // hidden, and a row tap ends the screen with the id in "pid" instead of opening the popup.
        CustomersActivity pick = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(ctx, CustomersActivity.class).putExtra("ppm", Boolean.TRUE)).setup().get();
        assertEquals(android.view.View.GONE, pick.findViewById(R.id.import_btn).getVisibility());
        ((LinearLayout) rowOf(pick, id).getParent()).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(id, shadowOf(pick).getResultIntent().getLongExtra("pid", -1));
    }
}
