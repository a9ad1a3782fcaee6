/*
 * Fills a view group with one inflated, slide-in animated row per stored file record under a
 * parent, showing a photo or document icon, a title and an optional description. Tapping a row
 * header opens a photo viewer or a PDF viewer, passing the record id and a photo folder path built
 * from the configured backup path. renderList drives the work; createRowView and getPhotoDirectory
 * are its helpers.
 */
package app.valsanor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.Codes;

import app.support.DatabaseHelper;
import app.support.CuFileStore;
import app.support.HistoryRow;
import app.support.ConfigStore;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.PhotoViewAct;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.cufiles.PdfViewer;

import java.io.File;
import java.util.ArrayList;

public class CuFilesLoader {

    /**
     * Returns null when no backup path is configured, whether missing or empty; otherwise returns
     * the photo folder path under it, creating that folder if absent.
     */
    private String getPhotoDirectory(Context context) {

        ConfigStore dataSetUpSource = new ConfigStore(context);
        ContentValues cfgValues = dataSetUpSource.readAllConfig(context);
        String bcpPath = cfgValues.getAsString(context.getString(R.string.app_cfg_param_bcp_path));
        if (bcpPath == null) return null;
        if (bcpPath.equals("")) return null;
        // Example: backup path /sdcard/bk gives /sdcard/bk/ followed by the photo_dir string
        // resource.
        String pfd = bcpPath + "/" + context.getString(R.string.photo_dir);
        File f = new File(pfd);
        boolean dfe = f.exists();
        if (!dfe) f.mkdir();

        return pfd;
    }

    public View createRowView(Activity activity, ViewGroup parentGroup) {

        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_left);
        // Delays the slide-left start by 300 ms.
        anim.setStartOffset(300);
        // Inflated with attachToRoot false, so the caller adds the row itself with addView.
        View row2 = LayoutInflater.from(activity).inflate(R.layout.valsanor_row, parentGroup, false);
        row2.setAnimation(anim);
        row2.startAnimation(anim);

        return row2;
    }

    public void renderList(
        long finId, int parentProp, int vgId
        , final Activity activity, DatabaseHelper dataSource) {

        ViewGroup vg = (ViewGroup) activity.findViewById(vgId);
        // Clears earlier rows so that rendering again does not duplicate them.
        vg.removeAllViews();

        CuFilesLoader uiLoaders = new CuFilesLoader();
        // The same view group as vg, looked up again; here it serves as the inflate parent that
        // supplies layout params.
        final ViewGroup parentGroup = (ViewGroup) activity.findViewById(vgId);

        // Loads the records under finId and parentProp, ordered ascending by the title column.
        ArrayList<HistoryRow> histRows
                = CuFileStore.listByParent(
                finId, parentProp, R.string.tc_cufile_title, "asc"
                , activity, dataSource);
        for (final HistoryRow row: histRows) {

            View cufilesRow = uiLoaders.createRowView(activity, parentGroup);
            // getAsInteger returns an Integer, and unboxing it into int throws if the column is
            // null.
            int fType 
            	= row.getValues().getAsInteger(activity.getString(R.string.tc_cufile_f_type));
            String title = row.getValues().getAsString(activity.getString(R.string.tc_cufile_title));
            String descr = row.getValues().getAsString(activity.getString(R.string.tc_cufile_descr));
            String tpcr_fname = row.getValues().getAsString(activity.getString(R.string.tc_cufile_fname));

            if (fType == Codes.STATE_1) { 
                // icon of files type - photo
                ImageView iconImageView = cufilesRow.findViewById(R.id.row_ico);
                iconImageView.setImageResource(R.drawable.ic_camera);
            } else if (fType == Codes.STATE_2) { 
                // icon indicating document
                ImageView iconImageView = cufilesRow.findViewById(R.id.row_ico);
                iconImageView.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_scan_doc));
            } else {
                // An unknown file type ends the whole method, so neither this row nor any later
                // row is added.
                return;
            }

            ((TextView) cufilesRow.findViewById(R.id.title_tv)).setText(title);
            // Hides the whole info bar when there is no description, rather than showing an empty
            // line.
            if (descr == null || descr.isEmpty()) {
                cufilesRow
                        .findViewById(R.id.row2_textinfo_bar_ll)
                        .setVisibility(View.GONE);
            } else {
                ((TextView) cufilesRow.findViewById(R.id.file_descr_tv)).setText(descr);
            }
            // This list shows only the icon, title and description; the name, date and edit icon
            // stay hidden.
            cufilesRow.findViewById(R.id.file_name_tv).setVisibility(View.GONE);
            cufilesRow.findViewById(R.id.file_date_tv).setVisibility(View.GONE);
            cufilesRow.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);

            // fType, title and tpcr_fname are captured per row, so each listener opens its own
            // record.
            cufilesRow.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(fType == Codes.STATE_1) { // photo
                        Intent intent = new Intent(activity, PhotoViewAct.class);
                        intent.putExtra("id", row.getId());
                        // pfd is null when no backup path is set, and it is passed on as is.
                        String pfd = getPhotoDirectory(activity);
                        intent.putExtra("pfd", pfd);
                        intent.putExtra("cn", title);
                        activity.startActivityForResult(intent, 12032);
                    } else if(fType == Codes.STATE_2) { //doc
                        Intent intent = new Intent(activity, PdfViewer.class);
                        intent.putExtra("id", row.getId());
                        String pfd = getPhotoDirectory(activity);
                        intent.putExtra("pfd", pfd);
                        // Full file path: the photo folder, the platform separator, then the
                        // stored file name; the folder is looked up a second time here.
                        intent.putExtra("pp", getPhotoDirectory(activity) + File.separator + tpcr_fname);
                        activity.startActivityForResult(intent, 12032);
                    }
                }
            });
            // Rows are appended in the order of the query, which is ascending by title.
            vg.addView(cufilesRow);
        }
    }
}
