/*
 * Tests LicenseChecker against the SharedPreferences file named after the package, which
 * Robolectric clears between tests. Fresh preferences report every paid feature as inactive. The
 * ad setting alone grants no access. A css purchase time 182 days old grants access, and one 184
 * days old does not.
 */
package app.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.ts.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void freshPreferencesHoldNoPaidKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(LicenseChecker.isCssActive(ctx));
        assertFalse(LicenseChecker.isAdbSubscribed(ctx));
        assertFalse(LicenseChecker.isNtbcpActive(ctx));
        assertFalse(LicenseChecker.isWebcalActive(ctx));
        // With no stored key, the css key counts as expired.
        assertTrue(new LicenseChecker().isExpired(LicenseChecker.getCssKey(), 0));
    }

    @Test
    public void withoutPurchaseTheStoredAdSettingKeepsAdsOn() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The ad setting is stored with no purchase time beside it.
        prefs(ctx).edit().putLong(ctx.getString(R.string.FCMRC_CMTX_7013), 1).commit();
        assertFalse(LicenseChecker.hasAccess(ctx));
    }

    @Test
    public void cssPurchaseGivesAccessFor183Days() {
        Context ctx = RuntimeEnvironment.getApplication();
        prefs(ctx).edit().putLong(ctx.getString(R.string.FCMRC_CMTX_7013), 1)
                .putLong(LicenseChecker.getCssKey(), System.currentTimeMillis() - 182 * DAY).commit();
        assertTrue(LicenseChecker.hasAccess(ctx));

        // Overwrites the same key with a time 184 days back, which must end access.
        prefs(ctx).edit().putLong(LicenseChecker.getCssKey(), System.currentTimeMillis() - 184 * DAY).commit();
        assertFalse(LicenseChecker.hasAccess(ctx));
    }
}
