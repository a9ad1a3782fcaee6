/*
 * Round trip of ZipBackup. One file is zipped from a directory, then extracted in full and again
 * in info-only mode. Extraction also writes an info.dat that the source directory never held, and
 * info-only mode writes that file alone.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipBackupTest {

    @Test
    public void backupRestoresItsFilesAndInfoOnlyModeTakesInfoAlone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "bcp");
        dir.mkdirs();
        File db = new File(dir, "data.db");
        Files.write(db.toPath(), "rows".getBytes());

        ZipBackup.createBackup(dir.getPath(), "backup.zip", new String[] {"data.db"});
        File zip = new File(dir, "backup.zip");
        assertTrue(zip.exists());
        // Making the archive leaves no info.dat in the source directory.
        assertFalse(new File(dir, "info.dat").exists());

        File out = new File(ctx.getFilesDir(), "restored");
        // Mode 0 extracts everything, and the data file must keep its bytes.
        assertTrue(ZipBackup.extractZip(ctx, Uri.fromFile(zip), out.getPath(), 0));
        assertEquals("rows", new String(Files.readAllBytes(new File(out, "data.db").toPath())));
        assertTrue(new File(out, "info.dat").exists());

        File info = new File(ctx.getFilesDir(), "info");
        // MODE_INFO_ONLY writes info.dat and skips the data file.
        assertTrue(ZipBackup.extractZip(ctx, Uri.fromFile(zip), info.getPath(), ZipBackup.MODE_INFO_ONLY));
        assertTrue(new File(info, "info.dat").exists());
        assertFalse(new File(info, "data.db").exists());
    }
}
