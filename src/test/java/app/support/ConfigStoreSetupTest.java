/*
 * Robolectric tests for ConfigStore's set-up and its read paths. After initializeDatabase, a
 * setting written with setConfigValue must read back the same through getConfigValue,
 * readConfigValue and readAllConfig, and it must survive a second set-up. A write never adds an
 * unknown key. Reading before any set-up gives null or an empty set. A language-only locale still
 * gets every default.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import gmin.app.reservations.ts.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreSetupTest {

    @Test
    public void startSetUpStoresAndReadsASettingThatTheNextStartKeeps() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigStore store = new ConfigStore(ctx);
        // The set-up reports success with an empty language argument.
        assertTrue(store.initializeDatabase(""));

        String key = ctx.getString(R.string.app_cfg_param_sms_sign);
        ConfigStore.setConfigValue(ctx, key, "Shop 7");
        assertEquals("Shop 7", ConfigStore.getConfigValue(ctx, key));
        assertEquals("Shop 7", store.readConfigValue(key));
        // readAllConfig returns every setting as ContentValues keyed by parameter name.
        assertEquals("Shop 7", ConfigStore.readAllConfig(ctx).getAsString(key));

        // the next start sets up again and keeps what is stored
        assertTrue(new ConfigStore(ctx).initializeDatabase(""));
        assertEquals("Shop 7", ConfigStore.getConfigValue(ctx, key));
    }

    @Test
    public void unknownSettingReadsAsNullAndIsNeverInserted() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("");
        // Only keys made by the set-up exist, so writing an unknown one stores nothing and it
        // reads back null.
        ConfigStore.setConfigValue(ctx, "no_such_param", "x");
        assertNull(ConfigStore.getConfigValue(ctx, "no_such_param"));
    }

    @Test
    public void withoutSetUpTheSettingsReadEmpty() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so with no set-up in this test nothing
        // is stored yet.
        assertNull(ConfigStore.getConfigValue(ctx, ctx.getString(R.string.app_cfg_param_sms_sign)));
        assertEquals(0, ConfigStore.readAllConfig(ctx).size());
    }

    /** Under a language-only locale, which has no currency, the set-up still stores every default. */
    @Test
    @Config(qualifiers = "en")
    public void languageOnlyLocaleStillGetsEveryDefault() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(new ConfigStore(ctx).initializeDatabase("en"));
        // The payment-unit default is the text of the text_defaultPayUnit resource.
        assertEquals(ctx.getString(R.string.text_defaultPayUnit),
                ConfigStore.getConfigValue(ctx, ctx.getString(R.string.appCfg_paymentUnits)));
        // The company-name default is stored as an empty string, not left out.
        assertEquals("", ConfigStore.getConfigValue(ctx, ctx.getString(R.string.appCfg_webCal_coName)));
    }
}
