/*
 * Exercises a customer's file list: taking a photo, a photo whose copy fails, a scanned document,
 * and the scanner screen without its module. Setup stores one customer directly, opens that
 * customer in the editor and replays the files button's intent into ActCuFiles. The backup path is
 * set to a temporary folder, so photo files land in it. Helpers open the create menu and click one
 * of its buttons, and give the RecyclerView a fixed size so it creates row views that can be read
 * and clicked.
 */
package gmin.app.reservations.ts.free.cufiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Codes;
import app.support.ConfigStore;
import app.support.CuFileStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.UserDatabase;

import gmin.app.reservations.ts.free.CreateUserActivity;
import gmin.app.reservations.ts.free.PhotoViewAct;
import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActCuFilesTest {

    /**
     * Fresh for each test; its root becomes the backup path, and the photo folder sits under it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActCuFiles files;
    private long customerId;

    /** Opens a saved customer's files the way the customer screen does. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read first in a static cache, and each test here has its
        // own external storage folder: forget the last test's roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        new ConfigStore(app).initializeDatabase("en");
        // Photos are later found under this folder's root plus the photo folder name.
        ConfigStore.setConfigValue(app, app.getString(R.string.app_cfg_param_bcp_path), tmp.getRoot().getPath());
        // Built but not set up: it serves only as the context for inserting the customer.
        CreateUserActivity editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class)).get();
        ContentValues cu = new ContentValues();
        cu.put(app.getString(R.string.tc_user_surname), "Kowalski");
        cu.put(app.getString(R.string.tc_user_name), "Jan");
        // Phone and e-mail are stored as empty values, not left out.
        cu.put(app.getString(R.string.tc_user_tel_no), "");
        cu.put(app.getString(R.string.tc_user_email), "");
        cu.put(app.getString(R.string.tc_user_group_id), CuGroupQueries.findDefaultGroupId(app));
        // The customer row is inserted straight into the database, so the editor below can open it
        // by id.
        customerId = UserDatabase.insertUser(cu, editor, new DatabaseHelper(app));

        editor = Robolectric.buildActivity(CreateUserActivity.class,
                new Intent(app, CreateUserActivity.class).putExtra("user_db_id", customerId)).setup().get();
        // The files button starts ActCuFiles; that intent is taken and built with the full
        // lifecycle.
        editor.findViewById(R.id.ci_files_btn).performClick();
        files = Robolectric.buildActivity(ActCuFiles.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    private void choose(int button) {
        files.findViewById(R.id.create_btn).performClick();
        // The create button opens a popup menu. The chosen button is clicked there and the main
        // looper is run so its action completes.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without measure and layout a RecyclerView creates no child views, and getChildAt would
     * return null; 1080 by 1920 pixels gives room for the rows read here.
     */
    private static void layOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
    }

    /** A photo taken from the create menu is copied to the photo folder and listed as the customer's file. */
    @Test
    public void photoTakenIsListedAmongTheCustomersFiles() throws Exception {
        // The header shows the surname, then the name, of the customer stored in setup.
        assertEquals("Kowalski Jan", ((TextView) files.findViewById(R.id.hdr_label)).getText().toString());
        // Reporting a camera and granting its permission lets the photo button go on to start the
        // capture intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        choose(R.id.raw_photo_btn);
        Intent camera = shadowOf(files).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT) instanceof Uri);
        // the camera writes its picture to the file behind that Uri
        Files.write(new File(files.photoPath).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // photoPath is the file behind the Uri sent to the camera, and four bytes were written
        // there. Null result data is enough, since the output location was given in EXTRA_OUTPUT.
        shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);

        RecyclerView rows = files.findViewById(R.id.rows_recycler_view);
        layOut(rows);
        // Only the new photo is listed, since the customer was created with no files.
        assertEquals(1, rows.getAdapter().getItemCount());
        String title = ((TextView) rows.getChildAt(0).findViewById(R.id.title_tv)).getText().toString();
        // The stored name begins with "photo-", and the row shows that name as its title.
        assertTrue(title.startsWith("photo-"));
        // The copy sits in the photo folder under the test folder and holds the four bytes written
        // above.
        assertTrue(new File(tmp.getRoot(), app.getString(R.string.photo_dir) + "/" + title).length() == 4);
        // A file record exists whose parent is this customer under parent type Codes.CODE_101.
        assertTrue(CuFileStore.existsForParent(Codes.CODE_101, customerId, app, new DatabaseHelper(app)));

        // its row opens the photo viewer on that file
        rows.getChildAt(0).findViewById(R.id.row_hdr_ll).performClick();
        // The header click changes the row, so it is laid out again before its edit icon is
        // clicked.
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.row_edit_ico).performClick();
        PhotoViewAct viewer = Robolectric.buildActivity(PhotoViewAct.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
        // The viewer shows the title and a path ending in that file name.
        assertTrue(((TextView) viewer.findViewById(R.id.file_path_tv)).getText().toString().endsWith("/" + title));
    }

    /** A photo that cannot be copied to the photo folder is not listed, and the taken picture is kept. */
    @Test
    public void photoThatCannotBeCopiedIsNotListedAndIsKept() throws Exception {
        // A plain file is created with the photo folder's name, so no folder can be made there and
        // the copy must fail.
        tmp.newFile(app.getString(R.string.photo_dir));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        choose(R.id.raw_photo_btn);
        Intent camera = shadowOf(files).getNextStartedActivity();
        File taken = new File(files.photoPath);
        Files.write(taken.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // With the copy failed, the result is still taken without an exception, no record is made,
        // and the picture at photoPath is left in place.
        shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);

        assertFalse(CuFileStore.existsForParent(Codes.CODE_101, customerId, app, new DatabaseHelper(app)));
        assertTrue(taken.exists());
    }

    /** A document saved by the scanner is listed when it returns, and opens in the PDF viewer. */
    @Test
    public void scannedDocumentOpensInThePdfViewer() {
        choose(R.id.doc_scan_btn);
        // The scanner screen itself is not built here. A matching record is inserted directly, and
        // then the scan intent's result is delivered.
        Intent scan = shadowOf(files).getNextStartedActivity();
        ContentValues doc = new ContentValues();
        doc.put(app.getString(R.string.tc_cufile_pid), customerId);
        doc.put(app.getString(R.string.tc_cufile_fname), "invoice.pdf");
        doc.put(app.getString(R.string.tc_cufile_title), "invoice.pdf");
        // Parent type CODE_101 together with pid ties the record to this customer, the same pair
        // the photo test's existence check reads.
        doc.put(app.getString(R.string.tc_cufile_p_type), Codes.CODE_101);
        // With this file type the row's edit icon opens PdfViewer, as asserted below.
        doc.put(app.getString(R.string.tc_cufile_f_type), Codes.STATE_2);
        doc.put(app.getString(R.string.tc_cufile_ts), System.currentTimeMillis());
        CuFileStore.insert(doc, files, new DatabaseHelper(app));
        shadowOf(files).receiveResult(scan, Activity.RESULT_OK, null);

        RecyclerView rows = files.findViewById(R.id.rows_recycler_view);
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.row_hdr_ll).performClick();
        layOut(rows);
        rows.getChildAt(0).findViewById(R.id.row_edit_ico).performClick();
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), open.getComponent().getClassName());
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, open).setup().get();
        assertEquals("invoice.pdf", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
    }

    /** With no scanner module the scanner screen stays open, sets no result and stores nothing. */
    @Test
    public void scannerWithoutModuleStoresNothing() {
        choose(R.id.doc_scan_btn);
        Intent scan = shadowOf(files).getNextStartedActivity();
        ActDocScanner scanner = Robolectric.buildActivity(ActDocScanner.class, scan).setup().get();
        // Runs the scanner's posted work, so anything it would do on start has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(CuFileStore.existsForParent(Codes.CODE_101, customerId, app, new DatabaseHelper(app)));
    }
}
