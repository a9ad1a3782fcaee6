/*
 * Robolectric checks of the app's themes. One test starts the time picker with a stored theme
 * index and compares every UiTheme attribute on the activity's theme with the matching dialog
 * style, then checks the hour cells' colours and backgrounds. The other walks all seven themes and
 * their dialog variants: each attribute must resolve to a colour or to a resource that loads, and
 * only dialog variants may float. THEMES and DIALOG_THEMES pair up by index.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.TimePickerDlgAct;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {
    /**
     * Seven styles, in the same order as DIALOG_THEMES, so index k of one matches index k of the
     * other.
     */
    private static final int[] THEMES = {
            R.style.Local_CUSTOM_BLACK, R.style.Local_CUSTOM_DARK_BLUE, R.style.Local_CUSTOM_GRAPHITE,
            R.style.Local_CUSTOM_DARK_PURPLE, R.style.Local_CUSTOM_LIGHT_BLUE, R.style.Local_CUSTOM_LIGHT_BLUE2,
            R.style.Local_CUSTOM_LIGHT_BLUE3};
    private static final int[] DIALOG_THEMES = {
            R.style.Local_CUSTOM_BLACK_DLG, R.style.Local_CUSTOM_DARK_BLUE_DLG, R.style.Local_CUSTOM_GRAPHITE_DLG,
            R.style.Local_CUSTOM_DARK_PURPLE_DLG, R.style.Local_CUSTOM_LIGHT_BLUE_DLG,
            R.style.Local_CUSTOM_LIGHT_BLUE2_DLG, R.style.Local_CUSTOM_LIGHT_BLUE3_DLG};

    /**
     * The time picker applies the stored theme ("ati") through ThemeUtils as its floating dialog
     * theme; every attribute the code reads then gives that theme's value, and the picked hour
     * shows in the theme's "on" look while the others keep the "off" one.
     */
    @Test
    public void timePickerTakesTheStoredDialogTheme() {
        Context app = RuntimeEnvironment.getApplication();
        // Index 5 is the sixth entry of DIALOG_THEMES, Local_CUSTOM_LIGHT_BLUE2_DLG, the style the
        // test compares against below.
        app.getSharedPreferences("athp", Context.MODE_PRIVATE).edit().putInt("ati", 5).commit();
        // The picker starts at 10:30, so hour 10 is the picked hour checked later.
        Intent start = new Intent(app, TimePickerDlgAct.class)
                .putExtra("h", 10).putExtra("m", 30).putExtra("svi", 0).putExtra("tt", "From");

        TimePickerDlgAct act = Robolectric.buildActivity(TimePickerDlgAct.class, start).setup().get();
        // Runs main-looper work posted within 300 ms of start-up before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Context stored = new ContextThemeWrapper(app, R.style.Local_CUSTOM_LIGHT_BLUE2_DLG);
        TypedArray shown = act.getTheme().obtainStyledAttributes(R.styleable.UiTheme);
        TypedArray expected = stored.getTheme().obtainStyledAttributes(R.styleable.UiTheme);
        // Compares raw data per attribute, using the attribute's name as the failure message.
        for (int i = 0; i < R.styleable.UiTheme.length; i++) {
            TypedValue a = new TypedValue(), b = new TypedValue();
            // The activity's theme must define each attribute; the expected side is read without
            // an assert.
            assertTrue(shown.getValue(i, a));
            expected.getValue(i, b);
            assertEquals(app.getResources().getResourceEntryName(R.styleable.UiTheme[i]), b.data, a.data);
        }
        shown.recycle();
        expected.recycle();
        assertTrue(act.getWindow().isFloating());

        int on = ThemeUtils.getThemeColor(stored, R.attr.timepickerItemOnTextColor);
        int off = ThemeUtils.getThemeColor(stored, R.attr.timepickerItemOffTextColor);
        // If on and off were equal, the colour checks below could not tell the picked hour from
        // the others.
        assertNotEquals(on, off);
        LinearLayout hours = act.findViewById(R.id.hr_ll);
        // Hour h sits at child 1 + h, so hour 10 is child 11 and hour 9 is child 10.
        TextView ten = (TextView) hours.getChildAt(1 + 10), nine = (TextView) hours.getChildAt(1 + 9);
        assertEquals(on, ten.getCurrentTextColor());
        assertEquals(off, nine.getCurrentTextColor());
        // the picked hour's background is the theme's "on" drawable, unlike the others
        assertNotEquals(color(nine.getBackground()), color(ten.getBackground()));
        assertEquals(ThemeUtils.getThemeColor(stored, R.attr.thmAccentColor), color(ten.getBackground()));
    }

    private static int color(Drawable d) {
        // getCurrent picks the layer for the view's present state; a background that is not a
        // GradientDrawable makes the cast throw and fails the test.
        return ((GradientDrawable) d.getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Every theme, and its dialog variant, gives each attribute the code reads: colours as
     * colours, and drawables and colours behind references that load under that theme.
     */
    @Test
    public void everyThemeGivesEveryAttributeTheCodeReads() {
        Context app = RuntimeEnvironment.getApplication();
        // k runs 0 to 13: 0 to 6 map to THEMES and 7 to 13 to DIALOG_THEMES[k - 7], so k = 7 gives
        // the black dialog style.
        for (int k = 0; k < THEMES.length * 2; k++) {
            boolean dialog = k >= THEMES.length;
            int style = dialog ? DIALOG_THEMES[k - THEMES.length] : THEMES[k];
            Context c = new ContextThemeWrapper(app, style);
            TypedArray a = c.getTheme().obtainStyledAttributes(R.styleable.UiTheme);
            for (int i = 0; i < R.styleable.UiTheme.length; i++) {
                // Attribute and style names make up the failure message.
                String name = app.getResources().getResourceEntryName(R.styleable.UiTheme[i])
                        + " in " + app.getResources().getResourceEntryName(style);
                TypedValue v = new TypedValue();
                assertTrue(name, a.getValue(i, v));
                // Inline colour values need no loading, so they are skipped.
                if (v.type >= TypedValue.TYPE_FIRST_COLOR_INT && v.type <= TypedValue.TYPE_LAST_COLOR_INT)
                    continue;
                // Any other value is a reference whose type decides how it is loaded under this
                // theme.
                int res = a.getResourceId(i, 0);
                // A colour reference that cannot be resolved makes getColor throw, which fails the
                // test.
                if ("color".equals(app.getResources().getResourceTypeName(res)))
                    ContextCompat.getColor(c, res);
                else
                    assertNotNull(name, ContextCompat.getDrawable(c, res));
            }
            a.recycle();
            TypedValue floating = new TypedValue();
            c.getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true);
            // windowIsFloating must be set on dialog variants and not set on plain themes.
            assertEquals(dialog, floating.data != 0);
        }
    }
}
