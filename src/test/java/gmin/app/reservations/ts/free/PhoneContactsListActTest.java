/*
 * Tests the customer list's import from the phone book. Each test starts on a fresh database with
 * contact permissions granted, and AsyncTasks run inline. The import button's Intent opens the
 * contacts list, whose OK button saves the selected contacts as customers. Results are checked as
 * the change in the customer count against the count taken in setUp.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.UserDao;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsListActTest {
    private Application app;
    /**
     * The number of customers a fresh database already holds, so the tests assert on how many were
     * added, not on a total.
     */
    private int customers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // Both permissions are granted up front, so the import screen can query contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Runs each AsyncTask at once on the calling thread, so contact loading has finished by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        customers = UserDao.listUsers(app, new DatabaseHelper(app)).length;
    }

    /** The customers' import button opens the phone book list. */
    private PhoneContactsListAct openImport() {
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(app, CustomersActivity.class)).setup().get();
        list.findViewById(R.id.import_btn).performClick();
        // The contacts screen is built from the Intent the import button started, not from a
        // hand-made one.
        PhoneContactsListAct contacts = Robolectric.buildActivity(PhoneContactsListAct.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs what the load posted back to the main thread, such as filling the rows and hiding
        // the progress view.
        shadowOf(Looper.getMainLooper()).idle();
        return contacts;
    }

    private void save(PhoneContactsListAct contacts) {
        contacts.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With an empty phone book the list shows and saves nothing. */
    @Test
    public void importWithEmptyPhoneBookListsAndSavesNothing() {
        PhoneContactsListAct contacts = openImport();
        // With no cursor registered for RawContacts, the query yields nothing and no row is added,
        // not even the select-all row.
        assertEquals(0, ((LinearLayout) contacts.findViewById(R.id.data_rows_ll)).getChildCount());
        // GONE shows that loading ended even though nothing was listed.
        assertEquals(View.GONE, contacts.findViewById(R.id.running_circle_progress_rl).getVisibility());
        save(contacts);
        assertEquals(customers, UserDao.listUsers(app, new DatabaseHelper(app)).length);
    }

    /** The select-all box ticks every contact, and saving imports those contacts and nothing else. */
    @Test
    public void selectAllImportsOnlyTheContacts() {
        RoboCursor phoneBook = new RoboCursor();
        // Only an id and a display name are supplied; the import works from these two columns.
        phoneBook.setColumnNames(Arrays.asList(RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY));
        phoneBook.setResults(new Object[][] { { 31, "Ann Lee" }, { 32, "Bob Ray" } });
        shadowOf(app.getContentResolver()).setCursor(RawContacts.CONTENT_URI, phoneBook);
        PhoneContactsListAct contacts = openImport();
        LinearLayout rows = contacts.findViewById(R.id.data_rows_ll);
        // One row per contact plus one more; row 0 holds the select-all box as its first child,
        // which the next line ticks.
        assertEquals(3, rows.getChildCount());
        ((CheckBox) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).setChecked(true);
        save(contacts);
        // Two contacts ticked through select-all add exactly two customers.
        assertEquals(customers + 2, UserDao.listUsers(app, new DatabaseHelper(app)).length);
    }
}
