/*
 * Runs a document scan for one parent record, copies the produced file into the photo directory
 * under the configured backup path, records it as a document cufile and opens PdfViewer on it.
 * onCreate reads "pid" and "pt", registers the result launcher, then obtains an IntentSender from
 * the z8.a_2 instance and launches it. The launcher callback does the copy, the record insert
 * through saveFileRecord and the viewer start. savedId carries the new record's id from
 * saveFileRecord into the viewer intent, so the copy must succeed before that intent is built. The
 * activity finishes with RESULT_OK after a stored scan and RESULT_CANCELED after a failed scan or
 * copy.
 */
package gmin.app.reservations.ts.free.cufiles;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import app.cloud.AuthHelper;

import app.dialog.Codes;

import gmin.app.reservations.ts.free.R;

import app.support.ConfigStore;
import app.support.CuFileStore;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.tasks.OnFailureListener;

public class ActDocScanner extends ComponentActivity {

    ComponentActivity   activity;
    long			    parentId;
    int			        parentType;
    /**
     * Id returned by CuFileStore.insert in saveFileRecord; read when the PdfViewer intent is
     * built.
     */
    long                savedId;

    public
    ActDocScanner() {
        super();
        activity = this;
    }

    /**
     * Builds the same directory as copyToPhotoDir, creating it if missing; returns null when the
     * backup path is unset or empty.
     */
    private String
    getPhotoDir(Context context) {
        // photo dir
        new ConfigStore(context);
        String bcpPath = ConfigStore.readAllConfig(context)
            .getAsString(context.getString(R.string.app_cfg_param_bcp_path));
        if (bcpPath == null)
            return null;
        if (bcpPath.equals(""))
            return null;
        String photoDir = bcpPath + "/" +
            context.getString(R.string.photo_dir);

        File dir = new File(photoDir);
        if (!dir.exists())
            dir.mkdir();

        return photoDir;
    }

    private void
        saveFileRecord(String path)
    {
        // A helper of its own is opened and closed around this single insert.
        DatabaseHelper dbHelper = new DatabaseHelper(activity);

        ContentValues values = new ContentValues();

        values.put(getString(R.string.tc_cufile_pid), parentId);
        // Both the file name and the title store the bare name that copyToPhotoDir passes in, not
        // a full path.
        values.put(getString(R.string.tc_cufile_fname), path);
        values.put(getString(R.string.tc_cufile_title), path);
        values.put(getString(R.string.tc_cufile_p_type), parentType);
        values.put(getString(R.string.tc_cufile_f_type), Codes.STATE_2); // doc
        values.put(getString(R.string.tc_cufile_ts), System.currentTimeMillis());

        savedId = CuFileStore.insert(values, activity, dbHelper);
        dbHelper.close();
    }

    /**
     * Returns the full destination path, or null when the backup path is missing or any step
     * throws. The name is the URI's last path segment, so ".../scan123.pdf" becomes "scan123.pdf".
     * The source is opened as a File on uri.getPath(), so the path must name a readable local
     * file.
     */
    private String
    copyToPhotoDir(Uri uri) {
        try {
            // destination path
            new ConfigStore(activity);
            String bcpPath = ConfigStore.readAllConfig(activity)
                .getAsString(getResources().getString(R.string.app_cfg_param_bcp_path));
            if (bcpPath == null)
                return null;
            if (bcpPath.equals(""))
                return null;
            String photoDir = bcpPath + "/" +
                getResources().getString(R.string.photo_dir);

            File dir = new File(photoDir);
            if (!dir.exists())
                dir.mkdir();

            // file name
            int si = uri.getPathSegments().size();
            String fileName = uri.getPathSegments().get(si - 1);

            // copy
            File src = new File(uri.getPath());
            FileInputStream is = new FileInputStream(src);

            OutputStream os = new FileOutputStream(photoDir + "/" + fileName);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
            // The source is deleted only after a complete copy, and the record is saved only after
            // that.
            src.delete();// remove copied file

            saveFileRecord(fileName);

            return photoDir + "/" + fileName;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent rIntent)
    {
        super.onActivityResult(requestCode, resultCode, rIntent);

        // Only sign-in results are handled here; scan results arrive through the launcher callback
        // instead.
        if (resultCode == RESULT_OK &&
            requestCode == AuthHelper.REQUEST_SIGN_IN)
        {
        AuthHelper authHelper = new AuthHelper();
        authHelper.handleSignInResult(this, rIntent);
        authHelper.isSignedIn(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_pdf_view);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        if (getIntent() == null)
            finish();

        parentId = getIntent().getLongExtra("pid", -1);
        if (parentId == -1)
            finish();

        // Here 0, not -1, marks a missing type.
        parentType = getIntent().getIntExtra("pt", 0);
        if (parentType == 0)
            finish();

        z8.a_2 scanner = z8.c_2.a(
            new z8.b_2.a_2()
                .b(false)
                .c(102)
                .d(1)
                .a());

        // registerForActivityResult has to be called before the activity is started, which is why
        // this stays in onCreate.
        ActivityResultLauncher<IntentSenderRequest>
            scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {

                    Uri uri = z8.d_2.a(result.getData()).c().b();
                    // check if uri is not null
                    if (uri == null) {
                        // A null URI returns with the activity still open and no result set.
                        return;
                    } else {
                        // If the copy fails, no viewer is started and the result is cancelled.
                        if (copyToPhotoDir(uri) == null) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                        // Derives the name the same way copyToPhotoDir does, so the viewer path
                        // points at the copied file.
                        int si = uri.getPathSegments().size();
                        String fileName = uri.getPathSegments().get(si - 1);
                        // run PdfViewer Action
                        Intent pdVIntent = new Intent(activity, PdfViewer.class);
                        pdVIntent.putExtra("id", savedId);
                        pdVIntent.putExtra("pfd", getPhotoDir(activity));
                        // pfd is the directory and pp the full path of the copy.
                        pdVIntent.putExtra("pp", getPhotoDir(activity) + File.separator + fileName);

                        setResult(RESULT_OK);
                        // Finishing first makes ActCuFiles receive RESULT_OK and reload its list
                        // while the viewer opens.
                        finish();

                        startActivity(pdVIntent);
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

        // The failure listener is empty, so if no IntentSender is obtained, the activity stays
        // open with no result set.
        scanner.b(this)
                .addOnSuccessListener(intentSender -> scannerLauncher
                        .launch(new IntentSenderRequest.Builder((IntentSender) intentSender).build()))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
