/*
 * Checks that the person picker returns the phone number of the ticked person. The screen is built
 * with its extras, the first row box standing for a person is clicked, and OK sets the result. The
 * expected number is then read from the database using the box's timeMillis as the user id.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.schedule.views.TimedCheckBox;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.UserDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelPersonsActTest {

    /** Opened for phone numbers (nothing in the app starts it yet), the ticked person's number comes back. */
    @Test
    public void tickedPersonsNumberComesBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // The "svi" value 4 must come back unchanged in the result, as the last assertion checks.
        Intent intent = new Intent(ctx, SelPersonsAct.class).putExtra("ct", 1).putExtra("svi", 4).putExtra("idss", "");
        SelPersonsAct act = Robolectric.buildActivity(SelPersonsAct.class, intent).setup().get();

        TimedCheckBox person = null;
        for (TimedCheckBox box : MainScreenDriver.findAll(act.findViewById(R.id.data_rows_ll), TimedCheckBox.class, new ArrayList<>()))
            if (box.timeMillis >= 0 && person == null) person = box;
        person.performClick();
        act.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String phone = UserDatabase.getUserValues(person.timeMillis, ctx, new DatabaseHelper(ctx))
                .getAsString(ctx.getString(R.string.tc_user_tel_no));
        assertEquals(phone, shadowOf(act).getResultIntent().getStringExtra("iss"));
        assertEquals(4, shadowOf(act).getResultIntent().getIntExtra("svi", -1));
    }
}
