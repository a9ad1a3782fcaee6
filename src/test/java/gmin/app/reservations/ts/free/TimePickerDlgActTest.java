/*
 * Checks the time picker's result. Hour and minute buttons are tapped and OK is pressed. The
 * result carries the chosen time, the starting time passed in as "h" and "m" under "fh" and "fm",
 * and the caller's "svi" index unchanged.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDlgActTest {

    /** Opened with a start time (nothing in the app starts it yet), the picker answers the tapped time with the old one and the asker's index. */
    @Test
    public void tappedTimeComesBackWithTheStartingTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimePickerDlgAct.class)
                .putExtra("h", 10).putExtra("m", 0).putExtra("svi", 3);
        TimePickerDlgAct picker = Robolectric.buildActivity(TimePickerDlgAct.class, intent).setup().get();

        ((LinearLayout) picker.findViewById(R.id.hr_ll)).getChildAt(1 + 14).performClick();
        ((LinearLayout) picker.findViewById(R.id.mins_ll)).getChildAt(1 + 6).performClick();
        picker.findViewById(R.id.dlg_ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(14, result.getIntExtra("h", -1));
        assertEquals(30, result.getIntExtra("m", -1));
        assertEquals(10, result.getIntExtra("fh", -1));
        assertEquals(0, result.getIntExtra("fm", -1));
        assertEquals(3, result.getIntExtra("svi", -1));
    }
}
