/*
 * Opens DatePickerAct with the extras its callers pass and checks the result a tapped day
 * produces. The result carries the picked date, the asking view's id and the day the picker opened
 * on.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.support.CellButton;
import app.support.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatePickerActTest {

    /**
     * Searches the view tree depth-first for a CellButton with the given text that has a click
     * listener, and returns null when none matches. Requiring a listener skips cells that show the
     * same number but do not react to taps.
     */
    private static CellButton findDay(View v, String label) {
        if (v instanceof CellButton && label.equals(((CellButton) v).getText().toString()) && v.hasOnClickListeners())
            return (CellButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CellButton found = findDay(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** Opened as the screens open it, the picker answers a tapped day with that date and the asker's id. */
    @Test
    public void tappedDayComesBackWithTheAskersViewId() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The picker reads its settings from the database, so the seed data is created first.
        new ConfigStore(ctx).initializeDatabase("en");
        Intent intent = new Intent(ctx, DatePickerAct.class)
                .putExtra("svi", R.id.hdr_from_date_btn)
                .putExtra("y", 2024).putExtra("m", 2).putExtra("d", 10);
        DatePickerAct picker = Robolectric.buildActivity(DatePickerAct.class, intent).setup().get();

        // Tapping 21 rather than the opening day 10 lets the result's "d" and "fd" be told apart.
        CellButton day = findDay(picker.findViewById(R.id.month_days_table), "21");
        assertNotNull(day);
        day.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The asker's view id comes back unchanged, so a screen with several date buttons can tell
        // which one asked.
        assertEquals(R.id.hdr_from_date_btn, result.getIntExtra("svi", -1));
        assertEquals(2024, result.getIntExtra("y", -1));
        assertEquals(2, result.getIntExtra("m", -1));
        assertEquals(21, result.getIntExtra("d", -1));
        // "fd" returns the day the picker was opened on, 10, alongside the tapped day, 21.
        assertEquals(10, result.getIntExtra("fd", -1));
    }
}
