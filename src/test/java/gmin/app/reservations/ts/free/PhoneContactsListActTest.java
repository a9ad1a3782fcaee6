package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsListActTest {

    /** The customers' import opens the phone book list; with an empty phone book it lists and saves nothing. */
    @Test
    public void importWithEmptyPhoneBookListsAndSavesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(app, CustomersActivity.class)).setup().get();
        int customers = UserDao.listUsers(app, new DatabaseHelper(app)).length;
        list.findViewById(R.id.import_btn).performClick();

        PhoneContactsListAct contacts = Robolectric.buildActivity(PhoneContactsListAct.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayout) contacts.findViewById(R.id.data_rows_ll)).getChildCount());
        assertEquals(View.GONE, contacts.findViewById(R.id.running_circle_progress_rl).getVisibility());

        contacts.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(customers, UserDao.listUsers(app, new DatabaseHelper(app)).length);
    }
}
