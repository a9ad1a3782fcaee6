/*
 * RecyclerView adapter that shows file records. Each record is a TimedValue whose code selects
 * photo or document and whose time serves as the record key looked up in CuFileStore. Each bind
 * loads the record's values, styles the row, and fills in the title, description, file name and
 * formatted timestamp. Tapping a row header toggles that item's flagged state, remembers it as
 * expandedPosition and rebinds every row, so the details of that row fade in or out. The edit icon
 * of an expanded row opens the photo or PDF viewer.
 */
package app.valsanor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.TimedValue;
import app.dialog.Codes;

import app.support.DatabaseHelper;
import app.support.CuFileStore;
import app.support.DateUtils;
import app.support.ConfigStore;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.PhotoViewAct;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.cufiles.PdfViewer;

import java.io.File;
import java.util.ArrayList;

public class CufilesAdapter extends RecyclerView.Adapter {

    /**
     * Static, so it is shared by every adapter instance: constructing a new adapter replaces the
     * list that all of them read.
     */
    private static ArrayList<TimedValue> cufiles;
    private Activity activity;
    private DatabaseHelper dataSource;

    private static int listKind;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    /**
     * The position tapped last; -1 means none yet. Only this row animates on rebind, while the
     * other rows just set their visibility.
     */
    private int expandedPosition = -1;
    boolean pendingAnimation = false;

    public CufilesAdapter(Activity activity, DatabaseHelper dataSource, ArrayList<TimedValue> values
                            , int listKind) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.cufiles = values;
        this.listKind = listKind;

        // Fades in from fully transparent to opaque over 350 ms; its listener methods do nothing.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(350);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fades out over 120 ms; animateDetails attaches the listener that hides the view when the
        // fade ends.
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(120);
    }

    /**
     * Same lookup as in CuFilesLoader: null without a configured backup path, otherwise the photo
     * folder under it, created if missing.
     */
    private String getPhotoDirectory(Context context) {

        ConfigStore dataSetUpSource = new ConfigStore(context);
        ContentValues cfgValues = dataSetUpSource.readAllConfig(context);
        String bcpPath = cfgValues.getAsString(context.getString(R.string.app_cfg_param_bcp_path));
        if (bcpPath == null) return null;
        if (bcpPath.equals("")) return null;
        String pfd = bcpPath + "/" + context.getString(R.string.photo_dir);
        File f = new File(pfd);
        boolean dfe = f.exists();
        if (!dfe) f.mkdir();

        return pfd;
    }

    /**
     * A true flag fades the details in and returns. A false flag, or a missing fade-in, falls
     * through to the fade-out, which sets the view GONE only when it ends, so the view stays
     * visible while it fades.
     */
    public void animateDetails(LinearLayout details, boolean flag) {

        if(flag) {
            if (fadeInAnimation != null) {
                details.startAnimation(fadeInAnimation);
                return;
            }
        }
        if(fadeOutAnimation != null) {
            // The listener is replaced on each call, so the shared animation hides only the latest
            // details view passed in.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    details.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            details.startAnimation(fadeOutAnimation);
        }
    }

    public void bindCufile(CufilesViewHolder holder, final int position) {

        // The item's code is the file type, and its time is the record key passed to CuFileStore.
        int fType = cufiles.get(position).getCode();
        ContentValues cfiValues
                = CuFileStore
                    .getValues(cufiles.get(position).getTime(), activity, dataSource);

        String title, descr, fileName;

        title = cfiValues.getAsString(activity.getString(R.string.tc_cufile_title));
        descr = cfiValues.getAsString(activity.getString(R.string.tc_cufile_descr));
        fileName = cfiValues.getAsString(activity.getString(R.string.tc_cufile_fname));
        String datetime = DateUtils
                .formatDateTimeMillis(
                        activity
                        , cfiValues.getAsLong(activity.getString(R.string.tc_cufile_ts)));

        if(fType == Codes.STATE_1) { // photo ico
            ImageView iconImageView = holder.itemView.findViewById(R.id.row_ico);
            iconImageView.setImageResource(R.drawable.ic_camera);
        } else if(fType == Codes.STATE_2) { // doc ico
            ImageView iconImageView = holder.itemView.findViewById(R.id.row_ico);
            iconImageView.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_scan_doc));
        } else {
            // Unknown types return before any text, colour or listener is set on the row.
            return;
        }

        // An empty record stops here, after only the icon has been set.
        if(cfiValues.size() == 0) return;

        ((TextView)holder.itemView.findViewById(R.id.title_tv))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        ((TextView)holder.itemView.findViewById(R.id.file_descr_tv))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        ((TextView)holder.itemView.findViewById(R.id.file_name_tv))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
        ((TextView)holder.itemView.findViewById(R.id.file_date_tv))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGray2Color));
        // A fixed divider colour, unlike the theme-based text colours above.
        holder.itemView.findViewById(R.id.v_line).setBackgroundColor(0xAA6C6C6C);
        holder.itemView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);

        (holder.itemView.findViewById(R.id.row2_textinfo_bar_ll))
                .setBackgroundResource(
                        ThemeUtils
                                .getThemeResourceId(activity, R.attr.group_container_bg));
        ((TextView)holder.itemView.findViewById(R.id.title_tv)).setText(title);
        ((TextView)holder.itemView.findViewById(R.id.file_descr_tv)).setText(descr);
        ((TextView)holder.itemView.findViewById(R.id.file_name_tv)).setText(fileName);
        ((TextView)holder.itemView.findViewById(R.id.file_date_tv)).setText(datetime);
        holder.itemView.findViewById(R.id.row_ico).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);

        // position is captured at bind time; every rebind after notifyDataSetChanged sets a fresh
        // listener, so the captured value matches the current row.
        holder.itemView.findViewById(R.id.row_hdr_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggle the row's expanded state
                cufiles.get(position).setFlagged(! cufiles.get(position).isFlagged());
                // Recorded so that the next bind animates only this row's details.
                expandedPosition = position;
                // Rebinds every row rather than one, so each row's visibility is set again from
                // its own flag.
                CufilesAdapter.this.notifyDataSetChanged();
            }
        });

        // A flagged item is expanded: its edit icon and details are shown.
        if(cufiles.get(position).isFlagged()) {

            holder.itemView.findViewById(R.id.row_edit_ico).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.item_details_container_ll).setVisibility(View.VISIBLE);

            ((TextView) holder.itemView.findViewById(R.id.file_descr_tv)).setText(descr);
            ((TextView) holder.itemView.findViewById(R.id.file_name_tv)).setText(fileName);

            holder.itemView.findViewById(R.id.file_descr_tv).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.file_name_tv).setVisibility(View.VISIBLE);

            // The edit icon, which is visible only while the row is expanded, opens the viewer and
            // passes the item's time as the record id.
            holder.itemView.findViewById(R.id.row_edit_ico).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if(fType == Codes.STATE_1) {

                        // photo
                        Intent intent = new Intent(activity, PhotoViewAct.class);
                        intent.putExtra("id", cufiles.get(position).getTime());
                        String pfd = getPhotoDirectory(activity);
                        intent.putExtra("pfd", pfd);
                        intent.putExtra("cn", title);
                        activity.startActivityForResult(intent, 12032);
                    } else if(fType == Codes.STATE_2) {

                        // doc
                        Intent intent = new Intent(activity, PdfViewer.class);
                        intent.putExtra("id", cufiles.get(position).getTime());
                        String pfd = getPhotoDirectory(activity);
                        intent.putExtra("pfd", pfd);
                        // Example: folder /sdcard/bk/ plus photo_dir, with file a.pdf, gives that
                        // folder, the separator, then a.pdf.
                        intent.putExtra("pp", getPhotoDirectory(activity) + File.separator + fileName);
                        activity.startActivityForResult(intent, 12032);
                    }
                }
            });
            // Only the row just tapped fades in; other expanded rows appear at once.
            if (expandedPosition == position) {
                LinearLayout itemDetails = holder.itemView.findViewById(R.id.item_details_container_ll);
                animateDetails(itemDetails, true);
            }
        } else {
            ((TextView) holder.itemView.findViewById(R.id.file_descr_tv)).setText("");
            ((TextView) holder.itemView.findViewById(R.id.file_name_tv)).setText("");
            holder.itemView.findViewById(R.id.row_edit_ico).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.item_details_container_ll).setVisibility(View.GONE);
            // For the row just collapsed the fade-out runs, and its end listener sets GONE again.
            if (expandedPosition == position) {
                LinearLayout itemDetails = holder.itemView.findViewById(R.id.item_details_container_ll);
                animateDetails(itemDetails, false);
            } else {
                holder.itemView.findViewById(R.id.item_details_container_ll).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CufilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The root is cast to LinearLayout because the holder takes one; it is inflated
        // unattached, since RecyclerView attaches rows itself.
        LinearLayout historyRowLL = (LinearLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.valsanor_row, parent, false);

        CufilesViewHolder historyViewHolder = new CufilesViewHolder(historyRowLL);
        return historyViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (cufiles == null) ? 0 : cufiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates CufilesViewHolder.
        bindCufile((CufilesViewHolder) holder, position);
    }

    public static class CufilesViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the base class's itemView with a LinearLayout-typed reference to the same view.
         */
        public LinearLayout itemView;

        public CufilesViewHolder(LinearLayout itemView) {
            super (itemView);
            this.itemView = itemView;
        }
    }
}
