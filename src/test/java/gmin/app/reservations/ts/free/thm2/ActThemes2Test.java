/*
 * Checks the theme chooser, where a tabbed pager selects a theme and OK stores the choice through
 * ThemeUtils and returns it to the caller. open builds the chooser and drains the main looper so
 * the pager and tabs are in place before use. The first test then opens another screen and
 * compares its header colour with colours resolved from two theme styles. The second test starts
 * from a saved theme and expects the no-change code.
 */
package gmin.app.reservations.ts.free.thm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.EmployeesSchedule;
import gmin.app.reservations.ts.free.R;

import app.support.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActThemes2Test {

    private static ActThemes2 open(Context ctx) {
        ActThemes2 act = Robolectric.buildActivity(ActThemes2.class, new Intent(ctx, ActThemes2.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * The theme shown on the chooser's page when OK is pressed is stored, reported to the caller,
     * and applied by the next screen that opens.
     */
    @Test
    public void chosenThemeIsStoredAndAppliedToTheNextScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        ActThemes2 act = open(ctx);
        TabLayout tabs = act.findViewById(R.id.tablayout);
        // Seven themes, with the tab at index 2 labelled by text_uiTheme2_name.
        assertEquals(7, tabs.getTabCount());
        assertEquals(ctx.getString(R.string.text_uiTheme2_name), tabs.getTabAt(2).getText().toString());

        ((ViewPager2) act.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.ok_btn).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The idx extra holds the chosen index. The default of -9 makes a missing extra fail the
        // check rather than pass it.
        assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("idx", -9));
        assertEquals(2, ThemeUtils.getThemeIndex(ctx));

        EmployeesSchedule next = Robolectric.buildActivity(EmployeesSchedule.class,
                new Intent(ctx, EmployeesSchedule.class)).setup().get();
        // Resolves the header colour from both styles directly. Checking that the two differ
        // ensures the final comparison can tell the chosen theme from the other one.
        int graphite = ThemeUtils.getThemeColor(new ContextThemeWrapper(ctx, R.style.Local_CUSTOM_GRAPHITE), R.attr.actHdrAndStatusBarBgColor);
        int lightBlue = ThemeUtils.getThemeColor(new ContextThemeWrapper(ctx, R.style.Local_CUSTOM_LIGHT_BLUE), R.attr.actHdrAndStatusBarBgColor);
        assertNotEquals(lightBlue, graphite);
        assertEquals(graphite, ThemeUtils.getThemeColor(next, R.attr.actHdrAndStatusBarBgColor));
    }

    /** OK on the page of the theme already in use reports no change (-1). */
    @Test
    public void keepingTheCurrentThemeReportsNoChange() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Saves 5 before the chooser opens, so page 5 is the theme already in use.
        ThemeUtils.saveNextTheme(ctx, 5);
        ActThemes2 act = open(ctx);
        ((ViewPager2) act.findViewById(R.id.viewpager)).setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.ok_btn).performClick();
        // The result is -1 rather than 5, and the stored index stays 5.
        assertEquals(-1, shadowOf(act).getResultIntent().getIntExtra("idx", -9));
        assertEquals(5, ThemeUtils.getThemeIndex(ctx));
    }
}
