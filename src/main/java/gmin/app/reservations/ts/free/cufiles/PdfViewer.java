/*
 * Shows a stored PDF record one page at a time and lets the user share, delete or rename the file
 * and edit its title and description. onCreate reads the record id and folder from the launching
 * intent, looks the record up through CuFileStore, builds the file path, wires the buttons and
 * renders the first page. The page buttons, renameFile and renderPage share pageIndex, pdfFile and
 * pdfRenderer: each page step reopens the file and replaces the renderer, and onDestroy closes
 * whichever one is left. onResume re-reads the title and description whenever the activity returns
 * to the front, so edits made in EditDescrTextAct appear here.
 */
package gmin.app.reservations.ts.free.cufiles;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialog.Codes;

import app.support.DatabaseHelper;
import app.support.CuFileStore;
import app.support.FooterMenu;
import app.support.ThemeUtils;
import app.support.NameDialogHelper;
import app.support.DeleteDialogHelper;

import gmin.app.reservations.ts.free.EditDescrTextAct;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.ZoomImageView;

import java.io.File;
import java.io.IOException;

public class PdfViewer extends ComponentActivity {
    private ImageView pageImageView;
    ComponentActivity activity=this;
    private DatabaseHelper dbHelper;
    /**
     * Stays -1 when the intent carries no "id" extra, which onCreate treats as nothing to show.
     */
    long recordId=-1;
    private String folderPath;
    private String callerName;
    private String filePath;
    private FooterMenu pageNavController;
    private float zoomScale = 1.0f;
    boolean infoVisible;
    /**
     * Set by the latest renderPage call and null until a page has been rendered; the page buttons
     * and the page navigation footer both depend on it being non-null.
     */
    PdfRenderer pdfRenderer;
    /**
     * Zero-based, while the page counter on screen is one-based.
     */
    int pageIndex=0;
    File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_pdf_view);
        ThemeUtils.applyEdgeToEdgeInsets(activity,R.id.act_layout);
        dbHelper=new DatabaseHelper(getApplicationContext());
        recordId=getIntent().getLongExtra("id",-1);
        folderPath = getIntent().getStringExtra("pfd");
        callerName = getIntent().getStringExtra("cn");
        activity.findViewById(R.id.info_views_ll).setVisibility(View.GONE);
        infoVisible=false;
        // Without an id or a non-blank folder, onCreate returns before any button is wired or any
        // page is rendered. dbHelper already exists at this point, so onDestroy still closes it.
        if(recordId==-1 || folderPath==null || folderPath.trim().length()==0){
            return;
        }
        ContentValues values =CuFileStore.getValues(recordId,activity, dbHelper);
        if(values==null){
            return;
        }
        filePath = folderPath +File.separator+values.getAsString(activity.getString(R.string.tc_cufile_fname));
        // Derives the storage root from the first app files directory. For
        // "/storage/emulated/0/Android/data/<pkg>/files", indexOf("Android")-1 drops the separator
        // in front of it, giving "/storage/emulated/0". The path must contain "Android" for this
        // substring to be valid.
        String strgPath = ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0].toString();
        String intStoreSub=strgPath.substring(0,strgPath.indexOf("Android")-1);
        // Folders under that root get the device-storage wording in the label; colons are stripped
        // from the resource strings so the parentheses read cleanly.
        if(folderPath.startsWith(intStoreSub)){
            ((TextView)findViewById(R.id.file_lbl_tv)).setText(
                    activity.getString(R.string.text_File).replace(":"," ")+"( "+getString(R.string.text_DeviceStorageC).replace(":","")+" ): ");
        }else{
            ((TextView)findViewById(R.id.file_lbl_tv)).setText(activity.getString(R.string.text_File)+": ");
        }
        ((TextView)findViewById(R.id.file_path_tv))
                .setText(getDisplayPath(values.getAsString(activity.getString(R.string.tc_cufile_fname))));
        File f=new File(filePath);
        findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File file = new File(filePath);
                // The content URI comes from the FileProvider registered under the package name
                // plus ".provider". The read grant lets the app chosen in the chooser open that
                // URI without file permissions of its own.
                Uri uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        file);
                shareIntent.setDataAndType(uri, "application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.text_Send)));
            }
        });

        findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infoVisible mirrors the panel's visibility, which onCreate starts at GONE, so
                // each tap flips both together.
                if(infoVisible==false) {
                    activity.findViewById(R.id.info_views_ll).setVisibility(View.VISIBLE);
                    infoVisible = true;
                }else{
                    activity.findViewById(R.id.info_views_ll).setVisibility(View.GONE);
                    infoVisible=false;
                }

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
                // The delete dialog reports its outcome to deleteCallback, which acts only on
                // confirmation.
                DeleteDialogHelper.showDeleteDialog(v,
                        "?",
                        "",
                        deleteCallback,
                        false);
            }
        });
        findViewById(R.id.ico_edit_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the record instead of reusing the onCreate values, so the editor
                // receives the current file name even after a rename.
                ContentValues values = CuFileStore.getValues(recordId,activity, dbHelper);
                if(values==null)return;
                Intent dIntent =new Intent(activity, EditDescrTextAct.class);
                dIntent.putExtra("rid",new Long(recordId));
                dIntent.putExtra("tl",values.getAsString(activity.getString(R.string.tc_cufile_fname)));
                dIntent.putExtra("tn",activity.getString(R.string.db_tbl_cufile));
                dIntent.putExtra("dcn1",activity.getString(R.string.tc_cufile_title));
                dIntent.putExtra("dcn2",activity.getString(R.string.tc_cufile_descr));
                startActivity(dIntent);
            }
        });
        findViewById(R.id.edit_filename_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown path is produced by getDisplayPath and contains a slash, so only the
                // text after the last slash is offered for editing. For example,
                // "/Download/report.pdf" becomes "report.pdf".
                String fileName = ((TextView) findViewById(R.id.file_path_tv)).getText().toString();
                if (fileName == null) {
                    fileName = "";
                } else if (fileName.contains("/")) {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
                NameDialogHelper.showNameEditDialog(activity,
                        v,
                        getString(R.string.text_itemName),
                        fileName,
                        renameCallback);
            }
        });

        findViewById(R.id.page_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging does nothing until a renderer exists and the file is still on disk under
                // the path held in pdfFile.
                if(pdfRenderer!=null && pdfFile!=null && pdfFile.exists()) {
                    try {
                        // Keeps pageIndex at 0 or above. On the first page, Prev does nothing.
                        if (pageIndex > 0) {
                            pageIndex--;
                            renderPage(pdfFile, pageIndex);
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.page_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pdfRenderer!=null && pdfFile!=null && pdfFile.exists()) {
                    try {
                        // The upper bound is the page count minus one. With 3 pages, Next on index
                        // 2 does nothing.
                        if (pageIndex < pdfRenderer.getPageCount() - 1) {
                            pageIndex++;
                            renderPage(pdfFile,pageIndex);
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        pageImageView = findViewById(R.id.imageView1);
        // If the file is missing, no page is rendered and pdfRenderer stays null, so the
        // navigation below stays hidden and the page buttons stay inert.
        pdfFile = new File(filePath);
        if(pdfFile.exists()) {
            try {
                renderPage(pdfFile,0);
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }

        pageNavController=new FooterMenu();
        // The navigation footer is attached with the fade callback only for documents of two or
        // more pages. A single page, or no renderer at all, takes the setUpMenu branch with
        // page_nav_ll hidden.
        if(pdfRenderer!=null && pdfRenderer.getPageCount()>1) {
            pageNavController.attach(activity, navAnimCallback);
            findViewById(R.id.page_nav_ll).setVisibility(View.VISIBLE);
        }else{
            pageNavController.setUpMenu(activity);
            findViewById(R.id.page_nav_ll).setVisibility(View.GONE);
        }
    }
    // Folder path with the storage root (the part before "Android") stripped, plus the file name
    private String getDisplayPath(String fileName){
        // Uses the same root derivation as onCreate. String.replace removes every occurrence of
        // the root in folderPath, not only a leading one.
        String strgPath = ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0].toString();
        String intStoreSub=strgPath.substring(0,strgPath.indexOf("Android")-1);
        // Example: folderPath "/storage/emulated/0/Download" with "a.pdf" gives "/Download/a.pdf".
        // A folder outside that root keeps its full path.
        String s= folderPath.replace(intStoreSub,"");
        return s+"/"+fileName;
    }
    @Override
    protected void onDestroy() {
        // Closes the most recent renderer. Earlier ones are closed in renderPage before being
        // replaced.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if(dbHelper!=null){
            dbHelper.close();
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again after returning from EditDescrTextAct, which is how edited
        // titles and descriptions reach the screen.
        if(dbHelper!=null) {
            ContentValues values = CuFileStore.getValues(recordId,activity,dbHelper);
            if (values != null) {
                ((TextView)findViewById(R.id.title_tv)).setText(values.getAsString(activity.getString(R.string.tc_cufile_title)));
                ((TextView)findViewById(R.id.info_tv)).setText(values.getAsString(activity.getString(R.string.tc_cufile_descr)));
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    Handler.Callback deleteCallback=new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Only a message whose arg1 is the OK button id proceeds. The record is then deleted
            // through CuFileStore, and RESULT_OK tells the caller before the activity closes.
            if(msg.arg1!= R.id.ok_btn)return false;
            CuFileStore.deleteById(recordId,activity,dbHelper);
            setResult(RESULT_OK);
            finish();
            return false;
        }
    };
    Handler.Callback renameCallback=new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            Object obj= msg.obj;
            // Ignores anything that is not a String, a record that can no longer be read, and a
            // name equal to the current one. In those cases the callback returns false.
            if(!(obj instanceof String))return false;
            String newName=(String) obj;
            ContentValues values=CuFileStore.getValues(recordId,activity,dbHelper);
            if(values==null)return false;
            String ofn=values.getAsString(getString(R.string.tc_cufile_fname));
            if(ofn.equals(newName))return false;
            // When CuFileStore reports the name as taken, the rename waits for the hint dialog and
            // runs only if that dialog reports arg1 == 1. Otherwise it runs at once. In both cases
            // the callback returns true.
            if(CuFileStore.existsFile(Codes.STATE_2, newName, activity, dbHelper)){
                ThemeUtils.showUsageHint(activity,
                        "\n" + getString(R.string.text_FileExists_writeQ) + "\n",
                        null,
                        new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        if(msg==null || msg.arg1!=1)return false;
                        renameFile(newName);
                        return false;
                    }
                });
            }else{
                renameFile(newName);
            }
            return true;
        }
    };
    /**
     * Moves the file inside the same folder, stores the new name in the record, then points
     * filePath and the shown path at the new name. If renameTo fails, nothing else is changed.
     */
    private void renameFile(String newName){
        File f=new File(filePath);
        File f2=new File(folderPath,newName);
        if(!f.renameTo(f2))return;
        CuFileStore.renameFile(recordId,newName,activity,dbHelper);
        filePath = folderPath +File.separator+newName;
        // pdfFile has to follow the rename too; otherwise the page buttons' exists() check would
        // look at the old path and paging would stop.
        pdfFile = f2;
        ((TextView)findViewById(R.id.file_path_tv))
                .setText(getDisplayPath(newName));
    }
    private void renderPage (File file,int pageIndex) throws IOException {
        activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
        // Every call opens a fresh descriptor and renderer for the requested page, so the previous
        // renderer is closed first.
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException ex) {
            fileDescriptor.close();
            throw ex;
        }
        // An index outside 0..pageCount-1 throws IllegalArgumentException, which the callers'
        // IOException catches do not cover. The callers therefore check bounds before calling.
        if (pageIndex < 0 || pageIndex >= pdfRenderer.getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
        Bitmap bitmap;
        try {
            // The bitmap is sized to the page in PDF points at 1:1. An A4 page of 595x842 points
            // gives a 595x842 ARGB_8888 bitmap of about 2,003,960 bytes.
            bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // The null clip and null transform render the whole page scaled to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            // PdfRenderer allows only one open page at a time, so the page is closed even if
            // bitmap creation or rendering throws.
            page.close();
        }
        pageImageView = null;
        LinearLayout aLL=activity.findViewById(R.id.center_ll);
        ViewGroup.LayoutParams aLayoutParams=aLL.getLayoutParams();
        aLL=activity.findViewById(R.id.center_ll);
        // The centre area is cleared and receives a new ZoomImageView for each page, reusing the
        // old layout params, so each page starts in a fresh view.
        aLL.removeAllViews();
        pageImageView = new ZoomImageView(activity);
        aLL.addView(pageImageView,
                aLayoutParams);
        pageImageView.setImageBitmap(bitmap);
        fileDescriptor.close();
        ((TextView)activity.findViewById(R.id.page_no_tv)).setText((pageIndex+1)+"/"+pdfRenderer.getPageCount());
        activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
    }
    Handler.Callback navAnimCallback=new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // arg1 0 fades the page navigation in; any other value fades it out. The visibility
            // change is applied in onAnimationEnd, after the fade finishes.
            if(msg.arg1==0){
                Animation anim= AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.page_nav_ll).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                findViewById(R.id.page_nav_ll).startAnimation(anim);
            }else{
                Animation anim= AnimationUtils.loadAnimation(activity,android.R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.page_nav_ll).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                findViewById(R.id.page_nav_ll).startAnimation(anim);
            }
            return false;
        }
    };
}
