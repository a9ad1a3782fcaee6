/*
 * Builds and shows a menu dialog for one file or directory, offering view, share, delete and
 * cancel. The file extension decides whether View opens an image viewer or a text viewer, or is
 * hidden; directories lose View and Share. Delete passes through DeleteClickListener and a
 * confirmation prompt to DeleteConfirmCallback, which removes the target with deleteFile and then
 * calls sendResultAndDismiss to report 1 or 0 to the caller's Handler.Callback. Cancel and the
 * view and share actions only close the menu and never call the callback.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import app.dialog.TitleDialog;
import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.PhotoView2Act;
import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.util.Calendar;

public abstract class FileMenuDialog {

    /**
     * Depth-first: children are removed before their directory, because File.delete only removes
     * an empty directory. Exceptions are caught and dropped and delete's return value is ignored,
     * so nothing reports what was left behind.
     */
    private static void deleteRecursive(File df){
        if(df.isDirectory()) {
            // listFiles returns null for a directory it cannot read; such a directory skips the
            // walk and only its own delete is attempted.
            if (df.listFiles() != null && df.listFiles().length > 0) {
                for (File child : df.listFiles())
                    deleteRecursive(child);
                try {
                    df.delete();
                } catch (Exception ee) {
                }
            }else try{df.delete();}catch(Exception fee){}
        } else try{df.delete();}catch(Exception eff){}
    }

    /**
     * Package-level entry point; it runs the same walk as deleteRecursive for the top-level
     * target.
     */
    static void deleteFile(File df){
        if(df.isDirectory()) {
            if (df.listFiles() != null && df.listFiles().length > 0) {
                for (File child : df.listFiles()) {
                    deleteRecursive(child);
                }
                try {
                    df.delete();
                } catch (Exception ee) {
                }
            } else try{df.delete();}catch(Exception fd){}
        } else try{df.delete();}catch(Exception fff){}
    }

    /**
     * The Handler is built on the calling thread's Looper, so cb gets a message with arg1 = i
     * later, after this method returns and the dialog is dismissed. It returns true in every case.
     */
    public static boolean sendResultAndDismiss(int i, Dialog dlg, Handler.Callback cb){
        Handler h = new Handler(cb);
        Message msg = new Message(); msg.arg1 = i;
        h.sendMessage(msg);
        dlg.dismiss();
        return true;
    }

    public static void showFileMenu(final Activity act, final File df, Handler.Callback cb){
        View v0, v1;
        int dlgStlId = R.style.custom_dialog_style;
        final TitleDialog dlg = new TitleDialog(act, dlgStlId);
        dlg.setContentView(R.layout.dlg_file_menu);
        dlg.setTitle("?");
        ThemeUtils.applyDialogTitleStyle(dlg);
        dlg.setCancelable(true);
        String fn;
        // 8 is the value of View.GONE, so each separator line is hidden along with its button.
        if(df.isDirectory()) {v0 = dlg.findViewById(R.id.view_btn); v0.setVisibility(View.GONE);
            dlg.findViewById(R.id.view_btn_sepln).setVisibility(8);
            v0 = dlg.findViewById(R.id.share_btn); v0.setVisibility(View.GONE);
            dlg.findViewById(R.id.share_btn_sepln).setVisibility(8);
        } else {
            // Takes the text after the last dot, so "photo.JPG" gives "JPG"; with no dot
            // lastIndexOf returns -1 and the whole name is used.
            fn = df.getName().substring(df.getName().lastIndexOf(".") + 1, df.getName().length());
            // endsWith is used rather than equality, so "xhtml" matches "html", and "jpg" is
            // matched once lowercased.
            if (!fn.toLowerCase().endsWith("html") && !fn.toLowerCase().endsWith("txt")) {
                // Extensions outside both the text set and the image set get no View option at
                // all.
                if (!fn.toLowerCase().endsWith("jpg") && !fn.toLowerCase().endsWith("jpeg") && !fn.toLowerCase().endsWith("gif") && !fn.toLowerCase().endsWith("tile")
                        && !fn.toLowerCase().endsWith("tiff")) {
                    v0 = dlg.findViewById(R.id.view_btn);
                    v0.setVisibility(View.GONE); // DISABLE 'VIEW' OPTION
                    v0 = dlg.findViewById(R.id.view_btn_sepln);
                    v0.setVisibility(View.GONE);
                } else {
                    v0 = dlg.findViewById(R.id.view_btn); // 'VIEW' FOR IMAGE FILES
                    v0.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // DISPLAY IMAGE FILE - VIA INTENT
                            Intent intn = new Intent(act, PhotoView2Act.class);
                            // The image viewer receives the path in the "ifp" extra.
                            intn.putExtra("ifp", df.getPath());
                            intn.setAction(android.content.Intent.ACTION_VIEW);
                            // REORDER_TO_FRONT brings an existing instance of the viewer forward
                            // rather than stacking another one.
                            intn.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            intn.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            act.startActivity(intn);
                            dlg.dismiss();
                        }
                    });
                }
            } else {
                v0 = dlg.findViewById(R.id.view_btn); // 'VIEW' FOR TEXT FILES
                v0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // FOR HTML, TXT FILES -> DISPLAY TEXT - VIA INTENT
                        Intent intn = new Intent(act, ActHtmlViewer.class);
                        // The text viewer receives the path in the "fp" extra instead.
                        intn.putExtra("fp", df.getPath());
                        intn.setAction(android.content.Intent.ACTION_VIEW);
                        intn.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                        intn.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        act.startActivity(intn);
                        dlg.dismiss();
                    }
                });
            }
            // Share is wired for every regular file, whatever its extension.
            v0 = dlg.findViewById(R.id.share_btn); // 'SHARE' FOR ALL FILE TYPES
            v0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent si = new Intent(android.content.Intent.ACTION_SEND);
                    // FileProvider resolves this authority against the app's declared providers
                    // and throws IllegalArgumentException if none matches or the file lies outside
                    // its paths.
                    final Uri fUri = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", df);
                    // The MIME type is always application/zip, and the subject labels the share as
                    // a backup stamped with the current date and time.
                    si.setDataAndType(fUri, "application/zip");
                    // The receiving app can read the content URI only because of this grant.
                    si.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    si.putExtra(Intent.EXTRA_STREAM, fUri);
                    si.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name) +" - "+ act.getString(R.string.text_BackupC)
                            +"  "+DateUtils.formatDateTime(act, Calendar.getInstance()));
                    act.startActivity(Intent.createChooser(si, act.getResources().getText(R.string.text_Send)));
                    dlg.dismiss();
                }
            });
        }
        v1 = dlg.findViewById(R.id.delete_btn); // 'DELETE'

        // The listener asks for confirmation first, so the file is deleted and cb is notified only
        // after the user picks OK or cancel.
        v1.setOnClickListener(new DeleteClickListener(act, df, dlg, cb));

        // Cancelling the menu dismisses it without notifying cb.
        v0 = dlg.findViewById(R.id.cancel_btn);
        v0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

}
