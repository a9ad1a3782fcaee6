/*
 * Checks the customer editor, opened for a new customer in setUp and filled through its text
 * fields and popups. save presses OK and returns the new customer id from the result Intent. The
 * tests then either read the stored row back through UserDao and CuGroupQueries, or reopen the
 * editor on that id to use the options popup. Dialling is checked by registering a resolvable dial
 * activity and reading the Intent the editor starts.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    private Application app;
    private CreateUserActivity editor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // An id of -1 under "user_db_id" opens the editor for a new customer rather than an
        // existing one.
        editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("user_db_id", -1)).setup().get();
    }

    /**
     * The surname goes into the first_name field. The new id comes back under "user_db_id", and -1
     * means no id was returned.
     */
    private long save(String surname, String tel) {
        ((EditText) editor.findViewById(R.id.first_name)).setText(surname);
        ((EditText) editor.findViewById(R.id.tel_no)).setText(tel);
        editor.findViewById(R.id.ok_btn).performClick();
        return shadowOf(editor).getResultIntent().getLongExtra("user_db_id", -1);
    }

    /** The group picked in the group popup is shown on its button and saved with the customer. */
    @Test
    public void groupPickedInPopupIsSavedWithTheCustomer() {
        Button groupBtn = editor.findViewById(R.id.customer_group_sel_btn);
        String before = groupBtn.getText().toString();
        groupBtn.performClick();
        LinearLayout items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.items_list_ll);
        // The loop stops at the first group whose text differs from the button. With only one
        // group, other stays null and the click below throws.
        Button other = null;
        for (int i = 0; i < items.getChildCount() && other == null; i++) {
            if (!before.contentEquals(((Button) items.getChildAt(i)).getText())) other = (Button) items.getChildAt(i);
        }
        other.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other.getText().toString(), groupBtn.getText().toString());
        assertNotEquals(before, groupBtn.getText().toString());

        long id = save("Kowalski", "");
        // The stored group id is mapped back to its name, so the check compares names as shown on
        // the button.
        long groupId = UserDao.getUserValues(app, id).getAsLong(app.getString(R.string.tc_user_group_id));
        assertEquals(other.getText().toString(), CuGroupQueries.loadGroupValues(app, groupId)
                .getAsString(app.getString(R.string.tc_cugrp_name)));
    }

    /** A saved customer's options popup dials the stored number. */
    @Test
    public void optionsPopupCallDialsTheCustomer() {
        // Use-GSM is set to "Y" before the editor is reopened, and the test expects the call row
        // to be visible with it on.
        ConfigStore.setConfigValue(app, app.getString(R.string.app_cfg_param_useGsm), "Y");
        long id = save("Kowalski", "5550100");
        editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("user_db_id", id)).setup().get();
        // A dial activity is registered for exactly this tel: Intent so the package manager
        // resolves it, and the editor can start it.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.applicationInfo.packageName = "com.example.dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.DIAL", Uri.parse("tel:5550100")), dialer);

        editor.findViewById(R.id.callsms_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.call_btn_ll).getVisibility());
        popup.findViewById(R.id.call_btn).performClick();

        Intent dial = shadowOf(editor).getNextStartedActivity();
        // The number saved with the customer becomes the tel: data of the started Intent.
        assertEquals("tel:5550100", dial.getDataString());
    }
}
