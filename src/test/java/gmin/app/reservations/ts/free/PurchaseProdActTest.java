/*
 * Opens the purchase screen where billing has no store to reach. It checks that no product is
 * listed and no product key is stored in the package-named preferences. It also checks that both
 * license checks report inactive.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;

import app.support.LicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseProdActTest {

    /** Play Billing finds no Play Store here: the screen lists no product and nothing counts as bought. */
    @Test
    public void withoutPlayStoreTheScreenStaysUnpaid() {
        PurchaseProdAct act = Robolectric.buildActivity(PurchaseProdAct.class).setup().get();
        // Runs the billing callbacks posted during setup before the list and the preferences are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((LinearLayout) act.findViewById(R.id.sku_list)).getChildCount());
        // Bought products would appear as keys in preferences named after the package; each key
        // from listKeys must be absent.
        SharedPreferences prefs = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        for (Object sku : new LicenseChecker().listKeys())
            assertFalse((String) sku, prefs.contains((String) sku));
        assertFalse(LicenseChecker.isCssActive(act));
        assertFalse(LicenseChecker.isNtbcpActive(act));
    }
}
