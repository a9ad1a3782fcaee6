/*
 * Checks the settings screen: that its values are stored and read back, that each set-up button
 * starts an activity that builds, and a backup and restore round trip. Screens it starts are built
 * from the started Intent, and their results go back to the settings screen with receiveResult.
 * Backup files go to a temporary folder chosen through FileManagerActivity. The database is then
 * changed and restored from the archive picked in the same file manager.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.VehicleDao;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen that the main menu opens. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {
    /**
     * TemporaryFolder gives each test an empty folder and deletes it afterwards, so archives from
     * earlier runs never add to the count.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void settingsChangedAreStoredAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // fromMainMenu returns the Intent the main menu's settings item starts, so the screen is
        // built exactly as the menu opens it.
        Intent open = MainScreenDriver.fromMainMenu(R.id.app_opt_settings);
        assertEquals(AppConfigActivity.class.getName(), open.getComponent().getClassName());

        AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class, open).setup().get();
        CheckBox useGsm = cfg.findViewById(R.id.use_gsm_cb);
        // The asserts are written relative to the starting state, so the test holds whichever
        // default the use-GSM box has.
        boolean before = useGsm.isChecked();
        useGsm.performClick();
        ((CheckBox) cfg.findViewById(R.id.ntbcp_cb)).performClick();
        cfg.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
        assertTrue(cfg.isFinishing());

        // Use-GSM is kept in the config table as "Y" or "N", while ntbcp is a boolean in the
        // package-named shared preferences, default false.
        assertEquals(before ? "N" : "Y", ConfigStore.getConfigValue(app, app.getString(R.string.app_cfg_param_useGsm)));
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("ntbcp", false));
        // A second instance built from the same Intent shows that both boxes are filled from
        // storage, not carried over in memory.
        AppConfigActivity again = Robolectric.buildActivity(AppConfigActivity.class, open).setup().get();
        assertEquals(!before, ((CheckBox) again.findViewById(R.id.use_gsm_cb)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ntbcp_cb)).isChecked());
    }

    /** Every set-up screen opens from its settings button, with the Intent the button starts. */
    @Test
    public void eachSetUpButtonOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        int[] buttons = {R.id.employees_btn, R.id.groups_btn, R.id.grp_items_btn, R.id.grp_order_btn,
                R.id.themes_btn, R.id.msg_templates_btn, R.id.sms_on_create_btn, R.id.sms_on_cancel_btn,
                R.id.sms_employee_btn, R.id.files_btn, R.id.sms_log_btn, R.id.bt_sync_btn,
                R.id.webcal_btn, R.id.purchases_btn, R.id.history_btn};
        for (int id : buttons) {
            cfg.findViewById(id).performClick();
            // getNextStartedActivity removes the Intent it returns, so each pass reads only the
            // Intent its own click started.
            Intent open = shadowOf(cfg).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            // The class name is the failure message, so a failing assert names the screen that did
            // not open.
            assertTrue(open.getComponent().getClassName(),
                    screen.findViewById(android.R.id.content) != null && !screen.isFinishing());
        }
    }

    /**
     * The folder chosen in the file manager becomes the backup folder; a backup made there is
     * picked in the file manager and restored, which brings a deleted vehicle back.
     */
    @Test
    public void backupMadeInTheChosenFolderIsRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.Local_CUSTOM_BLACK);
        new ConfigStore(app).initializeDatabase("en");
        String bcpPathKey = app.getString(R.string.app_cfg_param_bcp_path);
        File dir = tmp.newFolder("bcp");
        AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class).setup().get();

        cfg.findViewById(R.id.files_btn).performClick();
        Intent choose = shadowOf(cfg).getNextStartedActivity();
        // The chooser's Intent is copied with the backup path key set to the temporary folder, so
        // OK returns that folder as the choice.
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(choose).putExtra(bcpPathKey, dir.getPath())).setup().get();
        fm.findViewById(R.id.ok_btn).performClick();
        shadowOf(cfg).receiveResult(choose, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
        assertEquals(dir.getPath(), ConfigStore.getConfigValue(app, bcpPathKey));

        cfg.findViewById(R.id.backup_btn).performClick();
        File[] archives = dir.listFiles((d, name) -> name.endsWith(app.getString(R.string.text_bcp_zipFileSuffix)));
        // Exactly one archive with the backup suffix must appear, and it becomes the file restored
        // later.
        assertEquals(1, archives.length);

        DatabaseHelper db = new DatabaseHelper(app);
        int vehicles = VehicleDao.listSummaries(cfg, db).size();
        // This relies on initializeDatabase having created a vehicle with id 1; otherwise the
        // count check below fails.
        VehicleDao.deleteById(1L, cfg, db);
        assertEquals(vehicles - 1, VehicleDao.listSummaries(cfg, db).size());

        cfg.findViewById(R.id.restore_btn).performClick();
        Intent pick = shadowOf(cfg).getNextStartedActivity();
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        ((View) MainScreenDriver.withText(picker.findViewById(R.id.data_rows), archives[0].getName()).getParent()).performClick();
        shadowOf(cfg).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(vehicles, VehicleDao.listSummaries(cfg, db).size());
        db.close();
    }
}
