/*
 * Tests BgWorkerDrive, the worker that uploads a backup zip to the DriveServer bound to the app's
 * Drive root URL, and tests when the main screen enqueues it. The worker is built with reflected
 * WorkerParameters and its doWork runs directly on this thread. With a signed-in account, one
 * archive holding the database file must arrive with a bearer token, and the pending-backup mark
 * must be cleared; without one, nothing arrives. The enqueue test installs a same-thread
 * WorkManager and expects work tagged with the worker's class name only after a purchase time is
 * stored.
 */
package gmin.app.reservations.ts.free.ntbcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DbTimestamps;
import app.support.LicenseChecker;

import gmin.app.reservations.ts.free.CsAppMl21Activity;

import gmin.app.reservations.ts.free.R;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class BgWorkerDriveTest {

    private Application app;
    private DriveServer drive;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // Binding the server to the resource URL sends the worker's requests to it; tearDown stops
        // it.
        drive = new DriveServer(app.getString(R.string.drive_rootUrl)).start();
    }

    @After
    public void tearDown() {
        // The signed-in account and the WorkManager delegate are process-wide statics, so they are
        // reset to keep them out of the next test.
        drive.stop();
        GoogleSignIn.setSignedInAccount(null);
        WorkManagerImpl.setDelegate(null);
    }

    /** The worker as WorkManager builds it: default parameters, whatever this version's are. */
    private ListenableWorker.Result runWorker() throws Exception {
        // The constructor's parameter list varies with the WorkManager version, so the first
        // public constructor is filled by parameter type.
        Constructor<?> c = WorkerParameters.class.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        Class<?>[] types = c.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Each known type gets a neutral value, such as an empty Data, an empty tag list,
            // zero, or an executor running on the calling thread. Any other parameter type stays
            // null.
            if (types[i] == UUID.class) args[i] = UUID.randomUUID();
            else if (types[i] == Data.class) args[i] = Data.EMPTY;
            else if (types[i] == Collection.class) args[i] = new ArrayList<String>();
            else if (types[i] == WorkerParameters.RuntimeExtras.class) args[i] = new WorkerParameters.RuntimeExtras();
            else if (types[i] == int.class) args[i] = 0;
            else if (types[i] == Executor.class) args[i] = (Executor) Runnable::run;
        }
        // doWork runs synchronously here, so the upload and the database update are finished when
        // it returns.
        return new BgWorkerDrive(app, (WorkerParameters) c.newInstance(args)).doWork();
    }

    @Test
    public void backupRunWithAnAccountLeavesTheArchiveAtDrive() throws Exception {
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("shop@example.com", "com.google")));
        DatabaseHelper db = new DatabaseHelper(app);
        // Marks a backup as pending; hasPendingNtbcp later shows whether the worker cleared the
        // mark.
        DbTimestamps.touchNtbcp(app, db);

        assertEquals(ListenableWorker.Result.success(), runWorker());

        Map<String, byte[]> files = drive.files();
        assertEquals(1, files.size());
        String name = files.keySet().iterator().next();
        // The file name doubles as the assertion message, so a failure shows what was actually
        // uploaded.
        assertTrue(name, name.startsWith("bcp-") && name.endsWith(app.getString(R.string.text_bcp_zipFileSuffix)));
        List<String> entries = new ArrayList<>();
        // The archive is unpacked in memory, and only its entry names are collected.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get(name)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                entries.add(e.getName());
        }
        assertTrue(entries.toString(), entries.contains(app.getString(R.string.text_bcp_DbDataFileName)));
        // The upload must carry an OAuth-style Authorization header obtained for the signed-in
        // account.
        assertTrue(drive.lastAuthorization().startsWith("Bearer "));
        assertFalse(DbTimestamps.hasPendingNtbcp(app, db));
        db.close();
    }

    /** The main screen, left with the backup ticked, starts the upload only once it is bought. */
    @Test
    public void leavingTheMainScreenStartsTheUploadOnlyWithItsPurchase() throws Exception {
        // Same-thread executors record the enqueue before getWorkInfosByTag is queried, so no
        // waiting is needed.
        Configuration cfg = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg,
                new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Ticks the backup option, and the touch below leaves a backup pending.
        prefs.edit().putBoolean("ntbcp", true).commit();
        DatabaseHelper db = new DatabaseHelper(app);
        DbTimestamps.touchNtbcp(app, db);
        db.close();

        assertFalse(leavingTheMainScreenStartsTheUpload());
        // Storing the current time under getNtbcp180Key counts as the purchase. Before this line,
        // the same exit must enqueue nothing.
        prefs.edit().putLong(LicenseChecker.getNtbcp180Key(), System.currentTimeMillis()).commit();
        assertTrue(leavingTheMainScreenStartsTheUpload());
    }

    private boolean leavingTheMainScreenStartsTheUpload() throws Exception {
        // A fresh main activity on each call; the back key is how the screen is left.
        CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // get() waits on the future. The first call found nothing, so a non-empty list after the
        // second call comes from that second exit.
        return !WorkManager.getInstance(app).getWorkInfosByTag(BgWorkerDrive.class.getName()).get().isEmpty();
    }

    @Test
    public void withoutAnAccountNothingIsUploaded() throws Exception {
        // No account is signed in, since tearDown cleared any, yet the worker still reports
        // success.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertTrue(drive.files().isEmpty());
    }
}
