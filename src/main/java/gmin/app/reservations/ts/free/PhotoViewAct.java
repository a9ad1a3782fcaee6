/*
 * Shows one stored photo record full-screen and lets the user rename, delete, describe or share
 * it. onCreate reads the record id and folder path from the launching intent, wires the buttons,
 * builds filePath from the record's stored file name and shows that path relative to the storage
 * root. onResume re-reads the title and description from the database each time the activity comes
 * back, for example after the description editor opened from ico_edit_desc closes. onStart loads
 * the image. The rename and delete dialogs report back through two Handler callbacks, which share
 * recordId, folderPath and filePath with the rest of the class.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialog.Codes;
import app.support.CufilePhotoManager;
import app.support.CuFileStore;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.FooterMenu;
import app.support.NameDialogHelper;
import app.support.ThemeUtils;

import java.io.File;

public class PhotoViewAct extends ComponentActivity {
/**
 * Alias for the activity, used inside anonymous listeners where "this" is the listener.
 */
ComponentActivity activity = this;
    private DatabaseHelper dbHelper;
/**
 * -1 means no record; onCreate then returns before setting up the path, share button and footer
 * menu.
 */
long recordId=-1;
private FooterMenu sessionHelper;
 /**
  * Tracks whether info_views_ll is shown; the info button flips it and the panel starts hidden.
  */
 boolean infoVisible;
    private String folderPath;
    /**
     * Built as folderPath + "/" + stored file name; null until onCreate finds the record, and
     * reassigned after a rename.
     */
    private String filePath;
    private String callerName;
    /**
     * The delete dialog's answer arrives in arg1. Only the ok_btn id deletes the record, returns
     * result -1 (RESULT_OK) and closes; any other answer leaves the activity open.
     */
    Handler.Callback deleteCallback
            = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final int result = msg.arg1;
            if (result == R.id.ok_btn) {
                CuFileStore.deleteById(recordId, activity, dbHelper);
                setResult(-1);
                finish();
                return false;
            } else return false;
        }
    };
    /**
     * Moves the file within folderPath, then keeps the record, filePath and the shown path in step
     * with it; relies on filePath having been set in onCreate.
     */
    private void renameFile(String newName){
        final File from = new File(filePath);
        final File to = new File(folderPath, newName);
        // The record and label are updated only when the file was moved.
        if (!from.renameTo(to)) return;
        CuFileStore.renameFile(recordId, newName, activity, dbHelper);
        // Share and a later image load in onStart read filePath, so they pick up the new name.
        filePath= folderPath+"/" + newName;
        TextView tv = findViewById(R.id.file_path_tv);
        tv.setText(buildDisplayPath(newName));

    }

    /**
     * msg.obj must carry the new name as a String. Returns false when it doesn't, when the record
     * is gone or when the name is unchanged; otherwise true once it has renamed or shown the
     * overwrite prompt.
     */
    Handler.Callback renameCallback =  new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object obj=msg.obj;
            if (!(obj instanceof String)) return false;
            final String newName  = (String)obj;
            final ContentValues cv =  CuFileStore.getValues(recordId, activity, dbHelper);
            if (cv == null ) return false;
            String fn =cv.getAsString(getString( R.string.tc_cufile_fname));
            // Same name as stored: nothing to move and no prompt.
            if (fn.equals(newName)) return false;
            // The existence check runs against the photo records (STATE_1), not the disk, so
            // the overwrite prompt depends on the database agreeing with the folder.
            final boolean fexists = CuFileStore.existsFile(Codes.STATE_1, newName, activity, dbHelper);
            if (fexists){
                final String s="\n"+getString(R.string.text_FileExists_writeQ)+"\n";
                ThemeUtils.showUsageHint(activity, s,null,                             new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg!=null) {
                            final int res = msg.arg1;
                            // Only arg1 == 1 confirms the overwrite; a null message or any other
                            // value leaves the file untouched.
                            if (res == 1) {
                                renameFile(newName);
                            }
                        }
                        return false;
                    }
                });
            }
            else renameFile(newName);
            return true;
        }
    };
    // Folder path relative to the storage root, followed by the file name
    private String buildDisplayPath(String fileName) {
        // Example: if the first app files dir is /storage/emulated/0/Android/data/pkg/files, the
        // -1 also drops the slash before "Android", so cutext is /storage/emulated/0. A folderPath
        // of /storage/emulated/0/Pictures/x with a.jpg then shows as /Pictures/x/a.jpg.
        String extstorage = ContextCompat.getExternalFilesDirs(getApplicationContext(),null)[0].toString();
        final String cutext=extstorage.substring(0, extstorage.indexOf("Android")-1);
        String displayPath=folderPath.replace(cutext,"");
        displayPath = displayPath+"/"+fileName;
        return displayPath;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.photo_view_dialog);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        dbHelper = new DatabaseHelper(getApplicationContext());

        Intent intent = getIntent();
        // Extras read: "id" for the record, "pfd" for the folder and "cn" for the caller name.
        recordId = intent.getLongExtra("id",-1);
        folderPath = intent.getStringExtra("pfd");
        callerName = intent.getStringExtra("cn");
        // Hidden at start to match infoVisible being false.
        activity.findViewById(R.id.info_views_ll).setVisibility(View.GONE);
        findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!infoVisible) {
                    activity.findViewById(R.id.info_views_ll).setVisibility(View.VISIBLE);
                    infoVisible=true;
                }
                else  {
                    activity.findViewById(R.id.info_views_ll).setVisibility(View.GONE);
                    infoVisible=false;
                }

            }
        });
        findViewById(R.id.ico_edit_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentValues cv=CuFileStore.getValues(recordId, activity, dbHelper);
                if (cv == null) return;
                Intent n = new Intent(activity, EditDescrTextAct.class);
                // Passes the editor the record id, the file name as its label, the table name and
                // the title and description column names it should edit.
                n.putExtra("rid", new Long(recordId));
                n.putExtra("tl",cv.getAsString(activity.getString(R.string.tc_cufile_fname)));
                n.putExtra("tn", activity.getString(R.string.db_tbl_cufile));
                final String dcn1= activity.getString(R.string.tc_cufile_title);
                final String dcn2= activity.getString(R.string.tc_cufile_descr);
                n.putExtra("dcn1", dcn1);
                n.putExtra("dcn2", dcn2);
                startActivity(n);
            }
        });
  findViewById(R.id.edit_filename_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv  = findViewById(  R.id.file_path_tv);
                // Takes the text after the last "/" of the shown path, so the dialog opens
                // prefilled with the current file name.
                final String fpath = tv.getText().toString();
                String fname = (fpath==null ? "": fpath);
                if (fname.contains("/")) fname = fname.substring(fname.lastIndexOf("/")+1);
                final String iname=( getString(R.string.text_itemName)  );
                NameDialogHelper.showNameEditDialog(activity,  v,iname, fname, renameCallback ) ;
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes back through deleteCallback.
                DeleteDialogHelper.showDeleteDialog(v, "?", "",  deleteCallback,false);
            }
        });

        infoVisible=false;

        // With no id, no folder or no record, the buttons wired above still respond, but no path,
        // share button, footer menu or theme backgrounds are set up.
        if (recordId ==  -1 ) return ;
        if   (folderPath ==null || folderPath.trim().length()==0 ) return ;
        ContentValues cv= CuFileStore.getValues(recordId, activity, dbHelper);
        if  (cv==null)  return;
        filePath = folderPath+"/" + cv.getAsString(activity.getString (R.string.tc_cufile_fname) );

        String cutext= ContextCompat.getExternalFilesDirs(getApplicationContext(),  null)[0].toString(); String cpntxt="";
        cpntxt = cutext.substring(0, cutext.indexOf("Android")-1);
        // A folder under the storage root gets the device-storage label; any other folder gets a
        // plain "File: " label.
        if (folderPath.startsWith(cpntxt))   ((TextView) findViewById(R.id.file_lbl_tv )).setText(activity.getString(R.string.text_File).replace(":"," ") + "( "+getString(R.string.text_DeviceStorageC).replace(":","") +" ): ");
        else ((TextView) findViewById(R.id.file_lbl_tv )).setText( activity.getString(R.string.text_File)+ ": ");
        TextView tv= (TextView) findViewById(R.id.file_path_tv );
        tv.setText(buildDisplayPath(cv.getAsString(activity.getString (R.string.tc_cufile_fname) )));
        final File afile = new File(filePath);
            // The share button is shown only once a record has been found. It reads filePath at
            // click time, so after a rename it shares the renamed file.
            findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        File file = new File(filePath);
                        // The authority must match the FileProvider declared for this package.
                        // getUriForFile throws IllegalArgumentException for a file outside the
                        // provider's configured paths.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(),  getApplicationContext().getPackageName() + ".provider", file);
                        shareIntent.setDataAndType(uri, "image/*");
                        // EXTRA_STREAM carries the same granted content URI that is set as data.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the receiving app open the content URI without its
                        // own storage permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_Send)));
                }
            });

        sessionHelper = new FooterMenu();
        sessionHelper.setUpMenu(activity);
        // Theme indices above 4 give the four footer buttons the light-blue background.
        if     (ThemeUtils.getThemeIndex(activity)  >  4) {
            findViewById(R.id.share_btn).setBackgroundResource(R.drawable.act_fotterbtn_th_lightblue2);
            findViewById(R.id.info_btn).setBackgroundResource(R.drawable.act_fotterbtn_th_lightblue2);
            findViewById(R.id.delete_btn).setBackgroundResource(R.drawable.act_fotterbtn_th_lightblue2);
            findViewById(R.id.ok_btn).setBackgroundResource(R.drawable.act_fotterbtn_th_lightblue2);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the helper created in onCreate.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
            super.onResume();
        // Guard for the case where onCreate never created the helper.
        if (dbHelper==null) return;
        ContentValues cv= CuFileStore.getValues(recordId, activity, dbHelper);
        if  (cv==null)  return;
        // Re-read on every resume, so a changed title or description is shown.
        final TextView  tvtitle = findViewById(R.id.title_tv);
        tvtitle.setText(   cv.getAsString(activity.getString( R.string.tc_cufile_title) ));
        final TextView tv_info= findViewById(R.id.info_tv);
        tv_info.setText(cv.getAsString(activity.getString( R.string.tc_cufile_descr)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The progress view is passed to loadImage together with the image view.
        findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
        final  Handler hndl =new Handler();
        // A no-argument Handler posts to the current (main) looper, so the load runs 100 ms after
        // onStart returns. filePath is null here when onCreate returned early.
        hndl.postDelayed(new Runnable() {
            @Override
            public void run() {
            CufilePhotoManager.loadImage(activity, filePath,   findViewById(R.id.imageView1), findViewById(R.id.running_circle_progress_rl));
            final ZoomImageView iv = activity.findViewById(R.id.imageView1);
            // Lets the user zoom the image up to 10x.
            iv.setMaxZoom(10f);
            }
        }, 100);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
