/*
 * Follows a customer's group from the customer editor into the group editor and back. The group
 * button's text on a new customer is taken as the expected name, and the edit button's intent is
 * replayed in UpdateServantActivity. After renaming, the stored group is read using the
 * "servant_id" extra of that intent. The group editor's result is then fed back to the customer
 * editor.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import app.support.ConfigStore;
import app.support.CuGroupQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServantActivityTest {

    /** The customer screen's group edit opens the customer's group; its new name is stored and shown back. */
    @Test
    public void groupRenamedFromTheCustomerScreen() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        CreateUserActivity editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("user_db_id", -1)).setup().get();
        // A new customer starts in a group whose name the button already shows, and the group
        // editor must open with that same name.
        String name = ((Button) editor.findViewById(R.id.customer_group_sel_btn)).getText().toString();
        editor.findViewById(R.id.edit_cu_group_btn).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();

        UpdateServantActivity group = Robolectric.buildActivity(UpdateServantActivity.class, open).setup().get();
        EditText nameField = group.findViewById(R.id.cu_group_name);
        assertEquals(name, nameField.getText().toString());
        nameField.setText("Fleet customers");
        group.findViewById(R.id.ok_btn).performClick();

        // The group id is read from the intent the customer editor sent, so the check reads the
        // very group that was edited.
        long id = open.getLongExtra("servant_id", -1);
        assertEquals("Fleet customers", CuGroupQueries.loadGroupValues(app, id)
                .getAsString(app.getString(R.string.tc_cugrp_name)));
        // Passes the group editor's own result code and intent back, as the system would on
        // finishing; the button must then show the new name.
        shadowOf(editor).receiveResult(open, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        assertEquals("Fleet customers", ((Button) editor.findViewById(R.id.customer_group_sel_btn)).getText().toString());
    }
}
