/*
 * Shows the files attached to one parent record, given by the "pid" and "pt" intent extras, in a
 * RecyclerView, and lets the user add new ones. The create button opens a ChoicePopup. Its
 * doc-scan choice starts ActDocScanner with the parent and a photo directory under the configured
 * backup path. Its raw-photo choice checks permissions, creates a temp JPEG and passes a
 * FileProvider URI to a camera app. onActivityResult imports a finished photo through
 * CufilePhotoManager, and every result, like every onStart, rebuilds the list. photoPath and
 * photoUri hold the pending capture across the camera round trip and are kept in the saved
 * instance state.
 */
package gmin.app.reservations.ts.free.cufiles;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.valsanor.CufilesAdapter;

import app.dialog.ChoicePopup;
import app.dialog.Codes;
import app.dialog.TimedValue;

import gmin.app.reservations.ts.free.R;

import app.support.ConfigStore;
import app.support.CuFileStore;
import app.support.CufilePhotoManager;
import app.support.DatabaseHelper;
import app.support.FooterMenu;
import app.support.HistoryTable;
import app.support.PermissionUtils;
import app.support.TodoTaskDao;
import app.support.ThemeUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * List of CuFiles(photo/pdf/doc)
 */
public class ActCuFiles extends ComponentActivity {

    /**
     * Set to this in the constructor and used as the context in lambdas and anonymous listeners,
     * where this would mean something else.
     */
    ComponentActivity	      activity;

    /**
     * Created in onCreate and shared by the list query, the adapter, the header lookups and the
     * photo import, so it must exist before onStart.
     */
    DatabaseHelper          dbHelper;

    /**
     * Read from the "pid" and "pt" extras; -1 is the missing-value default, and either one missing
     * makes onCreate call finish.
     */
    long			parentId;
    int			        parentType;

    /**
     * Passed unchanged to every CufilesAdapter built in loadRows; the constructor sets it to 0 and
     * nothing here changes it.
     */
    int                     mode;
    private RecyclerView.LayoutManager	layoutManager;
    /**
     * Replaced by a new CufilesAdapter on each loadRows rather than updated in place.
     */
    private RecyclerView.Adapter	adapter;
    private RecyclerView			  rowsRecyclerView;
    private FooterMenu      footerMenu;

    /**
     * Absolute path of the temp JPEG from createPhotoFile; the camera returns no path, so
     * onActivityResult imports from this field and then clears it.
     */
    String                  photoPath;
    /**
     * FileProvider URI handed to the camera app; its read and write grants are revoked after a
     * successful import.
     */
    Uri                     photoUri;

    public ActCuFiles() {
        super();
        activity = this;
        mode = 0;
    }

    /**
     * Queries this parent's cufile keys ordered by title ascending and installs a fresh adapter.
     * It is called from refreshHeader and after every activity result, so newly added files show
     * up.
     */
    private void loadRows(){
        // load cufiles
        ArrayList<TimedValue> al = CuFileStore.listKeysByParent(
            parentType, parentId,
            R.string.tc_cufile_title, "asc",
            activity, dbHelper
        );
        adapter = new CufilesAdapter(this, dbHelper, al, mode);
        rowsRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void		onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the pending capture, so a camera result that arrives after the activity was
        // recreated can still be imported.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_cu_files);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        if (getIntent() == null)
            finish();

        parentId = getIntent().getLongExtra("pid", -1);
        if (parentId == -1)
            finish();

        parentType = getIntent().getIntExtra("pt", -1);
        if (parentType == -1)
            finish();

        dbHelper = new DatabaseHelper(activity);

        // CuFile layout
        layoutManager = new LinearLayoutManager(activity);

        rowsRecyclerView = findViewById(R.id.rows_recycler_view);
        rowsRecyclerView.setLayoutManager(layoutManager);

        // create menu
        ((View) findViewById(R.id.create_btn)).setOnClickListener(v -> {

            // create  popup
            ChoicePopup popup = new ChoicePopup();

            // message.arg1 carries the id of the chosen button; a null message means nothing was
            // chosen, and the listener returns false on every path.
            popup.show(activity, R.id.create_btn, message -> {

                if (message == null)
                    return false;

                // photo dir
                new ConfigStore(activity);
                // The target directory comes from the configured backup path; with no path, or an
                // empty one, neither choice proceeds. For example, "/sdcard/bcp" gives
                // "/sdcard/bcp/" followed by the photo_dir string.
                String bcpPath = ConfigStore.readAllConfig(activity)
                    .getAsString(getResources().getString(R.string.app_cfg_param_bcp_path));
                if (bcpPath == null)
                    return false;
                if (bcpPath.equals(""))
                    return false;
                String photoDir = bcpPath + "/" +
                    getResources().getString(R.string.photo_dir);

                File dir = new File(photoDir);
                // mkdir creates only the last level, so the backup path itself must already exist.
                if (!dir.exists())
                    dir.mkdir();

                if (message.arg1 == R.id.doc_scan_btn) {
                        Intent photoIntent = new Intent(
                            getApplicationContext(), ActDocScanner.class
                        );

                        photoIntent.putExtra("pid", parentId);
                        photoIntent.putExtra("pt", parentType);
                        photoIntent.putExtra("pp", photoDir);
                        // The scanner's result reaches onActivityResult, which for this request
                        // code only reloads the list.
                        startActivityForResult(photoIntent, 12041);

                } else if (message.arg1 == R.id.raw_photo_btn) {
                        // raw photo
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                            return false;

                        // A true return means a permission request is pending;
                        // onRequestPermissionsResult clicks the create button again once CAMERA is
                        // granted, reopening the popup.
                        if (true == PermissionUtils.requestPermissions(
                            activity, new Handler(), 3))
                        {
                            // wait for activity for permissions result
                            return false;
                        }

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File photoFile = null;
                        try {
                            // On IOException photoFile stays null and no camera is started.
                            photoFile = createPhotoFile();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (photoFile != null) {
                            // The authority is the package name plus ".provider", so it has to
                            // match the authority of the app's FileProvider.
                            photoUri = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                photoFile
                            );

                            // Every activity able to handle the capture intent gets explicit read
                            // and write grants on the URI, in addition to the intent flags set
                            // below.
                            List<ResolveInfo> resInfoList = activity.getPackageManager()
                                .queryIntentActivities(
                                    cameraIntent, PackageManager.MATCH_DEFAULT_ONLY
                                );
                            for (ResolveInfo resInfo : resInfoList) {
                                String packageName = resInfo.activityInfo.packageName;
                                activity.grantUriPermission(
                                    packageName, photoUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                                );
                            }
                            cameraIntent.addFlags(
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            // 12031 is the request code that onActivityResult checks before
                            // importing photoPath.
                            startActivityForResult(cameraIntent, 12031);
                        }
                }
                return false;
            });
        });

        // ok exit button
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }});

        footerMenu = new FooterMenu();
        footerMenu.setUpMenu(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // record  header
        refreshHeader();
    }

    /**
     * Chooses the lookup by parentType, and any other type leaves the header empty. For CODE_101,
     * surname "Smith" and name "Anna" give "Smith Anna"; an empty surname gives just the name,
     * with no leading space.
     */
    private void refreshHeader() {
        String data = "";

        if (parentType == Codes.CODE_101) {
            ContentValues values = UserDatabase.getUserValues(parentId, activity, dbHelper);
            String surname 	 = values.getAsString(activity.getString(R.string.tc_user_surname));
            if (!surname.isEmpty())
                surname += " ";
            String name	   = values.getAsString(activity.getString(R.string.tc_user_name));

            data = surname + name;

        } else if (parentType == Codes.CODE_108) {
            ContentValues values = TodoTaskDao.loadTodoTaskValues(parentId, activity, dbHelper);
            data = values.getAsString(
                getResources().getString(R.string.tc_todotask_title)
            );

        } else if (parentType == Codes.CODE_109) {
            ContentValues values = HistoryTable.readValues(parentId, activity, dbHelper);
            data = values.getAsString(
                getResources().getString(R.string.tc_hist_title)
            );

        } else if (parentType == Codes.CODE_107) {
            ContentValues values = VehicleDao.getValues(parentId, activity, dbHelper);
            data = values.getAsString(
                getResources().getString(R.string.tc_veh_registration_no)
            );
        }
        // header
        ((TextView) findViewById(R.id.hdr_label)).setText(data);

        // The list is reloaded together with the header, so each onStart refreshes both.
        loadRows();
    }

    /**
     * Empties the app's external Pictures directory before creating a new temp file there, so only
     * the latest capture remains; createTempFile inserts generated characters between "photo-" and
     * ".jpg".
     */
    private File createPhotoFile() throws IOException {
        File dcimDir    = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dcimDir.isDirectory()) {
            File[] children = dcimDir.listFiles();

            for (File child : children)
                child.delete();// remove existing files
        }
        String imageFileName = "photo-";
        File image = File.createTempFile(
            imageFileName,   // prefix
            ".jpg",         // suffix
            dcimDir        // directory
        );
        photoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent rIntent) {
        super.onActivityResult(requestCode, resultCode, rIntent);

        // Only camera results trigger an import, and only on RESULT_OK; any exception during
        // import or revoke is swallowed, leaving the file unrecorded.
        if (requestCode == 12031) {
            if (resultCode == RESULT_OK) {
                // record
                try {
                    CufilePhotoManager pmeneger = new CufilePhotoManager(activity, dbHelper);
                    pmeneger.importFile(activity, parentId, parentType, photoPath);

                    getApplicationContext().revokeUriPermission(
                        photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                } catch (Exception ex) {
                }
            }
            // Cleared for every 12031 result, including cancel, so a stale path is never imported
            // later.
            photoPath = null;
            photoUri = null;
        }
        // Runs for every request code, including 12041 from the scanner, so a document saved by
        // ActDocScanner appears in the list.
        loadRows();
    }

    @Override
    public void
        onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The create button is clicked again only when checkGrantResults reports granted and
        // CAMERA is among the requested permissions.
        if (PermissionUtils.checkGrantResults(
            this, new Handler(), requestCode, permissions, grantResults) == PackageManager.PERMISSION_GRANTED)
        {
            for (String s : permissions) {
                if (s.equals(Manifest.permission.CAMERA))
                    findViewById(R.id.create_btn).callOnClick();
            }
        }
    }

}
