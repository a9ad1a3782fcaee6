package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.dialog.Codes;

import gmin.app.reservations.ts.free.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies, records and removes the image files of custom files, which live under the configured
 * backup path in the photo subfolder.
 */
public class CufilePhotoManager {

	Activity activity=null;
    DatabaseHelper dbHelper=null;
    
    public CufilePhotoManager (Activity activity, DatabaseHelper dbHelper) {
    	this.activity = activity;
    	this.dbHelper=dbHelper;
    } //c'tor
    
    /**
     * Loads an image file into the view without using the cache; the error view is hidden in either outcome.
     */
	public static void loadImage(Context ctx, String imgRefId, ImageView imgView, View loadErrView) {
		Picasso.with(ctx)
                .load("file:///"+imgRefId)
                .fit()
                 // bypass the cache on read and write
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
		 // use optional callback methods to react to the result of the image-loading process
                .into(imgView, new Callback() {
			 //Image loading was successfully finished and delivered
			 @Override
			 public void onSuccess() {
				loadErrView.setVisibility(View.GONE);
			 }
			 // Image loading was finished unsuccessfully
			 @Override
			 public void onError() {
				    loadErrView.setVisibility(View.GONE);
			    }
			}); //into
	} //loadImage
    
    /**
     * Deletes the stored image and thumbnail of each custom file of the unit whose record could be removed.
     */
    public static void deleteAllFiles(long unitId, int filesType, Activity mainActivity, DatabaseHelper dbHelper) {
    	final ConfigStore db = new ConfigStore (mainActivity);
		// read the backup path from the stored config
    	final ContentValues configVals = db.readAllConfig(mainActivity);
    	final String bcp_path = configVals.getAsString(mainActivity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (bcp_path==null || bcp_path.equals("")) return;
        else {
            // Thumbnails sit beside the full image with a "t" prefix, e.g. "a.jpg" and "ta.jpg".
            final String photoDir = bcp_path + "/" + mainActivity.getString(R.string.photo_dir);
            ArrayList<HistoryRow> ret = CuFileStore.listByParent (unitId, filesType, R.string.tc_cufile_title, "asc", mainActivity, dbHelper);
            
           if (ret != null) for (HistoryRow f : ret) {
	           if (!CuFileStore.deleteById(f.getId(), mainActivity, dbHelper)) continue;
	           
		       final String fileName = f.getValues().getAsString(mainActivity.getResources().getString(R.string.tc_cufile_fname));
		       
		       //----delete the full-size image
		       final File photoFile = new File(photoDir + "/" + fileName);
		       // A failed delete is ignored, so a missing file does not stop the loop.
		       try { photoFile.delete(); } catch (Exception e) { }
		       //----delete the thumbnail
		       String thumbnailBackupPath = photoDir + "/t" + fileName;
				
				File thumbnailFile = new File (thumbnailBackupPath);
				try { thumbnailFile.delete(); } catch (Exception e) { }
           } // for
        } //if
    } //delete
    
    /**
     * Deletes the stored image and thumbnail of the given custom file.
     */
    public static void deleteFile(long fileRefId, Activity mainActivity, DatabaseHelper dbHelper) {
    	final ConfigStore db = new ConfigStore (mainActivity);
		// read the backup path from the stored config
    	final ContentValues configVals = db.readAllConfig(mainActivity);
    	final String bcp_path = configVals.getAsString(mainActivity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (bcp_path==null || bcp_path.equals("")) return;
        else {
            final String photoDir = bcp_path + "/" + mainActivity.getResources().getString(R.string.photo_dir);
            ContentValues ret = CuFileStore.getValues(fileRefId, mainActivity, dbHelper);
           if (ret != null) {
        	   
	       final String fileName = ret.getAsString(mainActivity.getResources().getString(R.string.tc_cufile_fname));
	       
	       //----delete the full-size image
	       final File photoFile = new File(photoDir + "/" + fileName);
	       try { photoFile.delete(); } catch (Exception e) { }
	       //----delete the thumbnail
	       String thumbnailBackupPath = photoDir + "/t" + fileName;
			
			File thumbnailFile = new File (thumbnailBackupPath);
			try { thumbnailFile.delete(); } catch (Exception e) { }
           } //if
        } //if
    } //delete
    
	// Copies the file into the photo folder, records it in the custom-file table and deletes the source file.
	public void importFile (Context c0, long unitId, int mode, String file_name_or_path) {
		if (file_name_or_path==null || file_name_or_path.equals("")) return;
		String fileNameToImport;
		try {
			File f = new File(file_name_or_path);
			fileNameToImport = f.getName();
		} catch (Exception e) { return; }
		
		ConfigStore db = new ConfigStore (this.activity);
		// read the backup path from the stored config
    	final ContentValues configVal = db.readAllConfig(this.activity);
    	String bcp_path = configVal.getAsString(this.activity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (bcp_path==null || bcp_path.equals("")) return;
        else {
        	final String photoDir = bcp_path + "/" + this.activity.getResources().getString(R.string.photo_dir);
			try {
				int count; //count of bytes read
				byte data[] = new byte[1024];
				File destPhotoDir = new File(photoDir);
				// The folder is created on first import, because the output stream cannot create
				// missing parent folders.
				if (!destPhotoDir.exists()) destPhotoDir.mkdirs();
				
				InputStream input = new FileInputStream(file_name_or_path);
				OutputStream output = new FileOutputStream(photoDir + "/" + fileNameToImport);
			
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				} // while read
	
				input.close();
				output.flush();
				output.close();
				new File(file_name_or_path).delete();
			} catch (Exception e) {
				return;
			} //try-catch   
				
				// The row is inserted only after the copy succeeded, because the catch above returns
				// on error.
				ContentValues values = new ContentValues();
				values.put(activity.getString(R.string.tc_cufile_pid), Long.valueOf(unitId));
				values.put(activity.getString(R.string.tc_cufile_title), fileNameToImport);
				values.put(activity.getString(R.string.tc_cufile_fname), fileNameToImport);
				values.put(activity.getString(R.string.tc_cufile_p_type), Integer.valueOf(mode));
				// The new row's file type is Codes.STATE_1, and its title starts as the file name.
				values.put(activity.getString(R.string.tc_cufile_f_type), Integer.valueOf(Codes.STATE_1));
				
				CuFileStore.insert(values, this.activity, this.dbHelper);
			
			new File(file_name_or_path).delete();
        } //if
	} //importFile
	
	
} //CufilePhotoManager
