/*
 * Round-trip test of BackupManager. It sets up the config database, inserts one vehicle row,
 * writes a backup archive into the configured backup directory, deletes the row and restores the
 * archive. The row must come back under the same id with its registration and brand intact.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

import gmin.app.reservations.ts.free.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backup archive of the app's data, and its restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void dataDeletedAfterABackupComesBackWithItsRestore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The set-up must run before the backup path is read from config.
        new ConfigStore(a).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(a);
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.tc_veh_owner_id), -1L);
        v.put(a.getString(R.string.tc_veh_type), VehicleDao.rowCount);
        v.put(a.getString(R.string.tc_veh_registration_no), "WX 1234");
        v.put(a.getString(R.string.tc_veh_brand_type), "Skoda Fabia");
        long id = VehicleDao.insert(v, a, db);

        // The backup directory comes from config and is created, since it may not exist yet.
        String dir = ConfigStore.getConfigValue(a, a.getString(R.string.app_cfg_param_bcp_path));
        new File(dir).mkdirs();
        String zip = BackupManager.createBackup(dir, a, db, false);
        assertTrue(new File(zip).exists());

        VehicleDao.deleteById(id, a, db);
        // Deleting first proves that the data read back later comes from the archive.
        assertNull(VehicleDao.getValues(id, a, db));

        // The restore reads the archive through a file Uri and must report success.
        assertTrue(BackupManager.restoreBackup(false, BackupManager.MODE_DECRYPT, Uri.fromFile(new File(zip)), a, db));
        ContentValues back = VehicleDao.getValues(id, a, db);
        assertNotNull(back);
        assertEquals("WX 1234", back.getAsString(a.getString(R.string.tc_veh_registration_no)));
        assertEquals("Skoda Fabia", back.getAsString(a.getString(R.string.tc_veh_brand_type)));
        // Closes the helper opened by this test.
        db.close();
    }
}
