/*
 * Browses the device file system and returns either a chosen directory or, in pick mode, a chosen
 * file to the caller through setResult. Each call to navigateTo clears rowsLayout and rebuilds one
 * row per entry. It stores each row's target path in the row's content description and stores the
 * full current directory in pathView's content description. currentPath is shared by navigateTo,
 * the create-folder handler, the file-menu callbacks and onConfigurationChanged, so each of them
 * can refresh the listing in place. The intent extras "md" and "sf" switch on pick mode and set
 * the file-name suffix that pick mode accepts.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.FeatureGate;
import app.support.ThemeUtils;
import app.support.FileMenuDialog;
import app.support.NameDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends Activity{
	/**
	 * Value of the "md" extra that selects pick mode: it hides the add button, limits listed files
	 * to the "sf" suffix and makes matching files selectable.
	 */
	public static int PICK_MODE = 2;
	Activity	activity 			= this;
	private List<String> directoryEntries   = null;
	private List<String> directoryEntriesFi = null;
	/**
	 * Prefix removed from the displayed path; when navigateTo lands exactly on it, the Default and
	 * ".." shortcut rows are left out.
	 */
	private String		 rootPath			= "/mnt";
	/**
	 * Last directory shown; it is overwritten at the start of each navigateTo so that later
	 * refreshes rebuild the same folder.
	 */
	private String 		 currentPath		= rootPath;
	private TextView 	 pathView;
	private LinearLayout rowsLayout			= null;
	/**
	 * The four layout parameter objects are shared by every row built later, and their margins and
	 * gravity are set once in onCreate.
	 */
	private final  LinearLayout.LayoutParams		rowParams   = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	private final  LinearLayout.LayoutParams		lineParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	private final  LinearLayout.LayoutParams		subrParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT );
	private final  LinearLayout.LayoutParams		cellParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT );
	private int iconPadding=0;
	public int dirMode = 1;
	public int fileMode = 2;
	
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Rebuild the listing for the new configuration
       super.onConfigurationChanged(newConfig);
       navigateTo(currentPath);
    }

    @Override
    public   void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(this);
    	// Android requires window features to be requested before setContentView adds content, so
    	// this order must stay.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.fm_layout);
        pathView = (TextView)findViewById(R.id.fm_path); 
        rowsLayout = (LinearLayout)findViewById(R.id.data_rows);
        
        
        rowParams.setMargins(0, 0, 0, 0);
        rowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT ;
		
		lineParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2, 0, 0, 0);
		lineParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT ;
		
		// Icons and labels inside a row are indented by three times the dialog button padding.
		subrParams .setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*3, 0, 0, 0);
		subrParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		subrParams.width=LinearLayout.LayoutParams.WRAP_CONTENT;
		subrParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT ;
		
		cellParams .setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
        
        // Both buttons go to onDialogButton, which tells OK from Cancel by view id.
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onDialogButton(v);
			}
		});
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(final View v) {
  				onDialogButton(v);
  			}
  		});

        // The caller can set the starting directory with an extra keyed by the same resource
        // string used for the result.
        if(getIntent().hasExtra(getResources().getString(R.string.app_cfg_param_bcp_path)))
        	currentPath = getIntent().getStringExtra(getResources().getString(R.string.app_cfg_param_bcp_path));

    	FeatureGate gate = new FeatureGate();
		// getIntExtra defaults to -1, so a missing "md" extra counts as not in pick mode and
		// folder creation stays available when the gate allows it.
		if(gate.isEnabled(getApplicationContext()) && getIntent().getIntExtra("md", -1)!=PICK_MODE){
			findViewById(R.id.add_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(final View v) {
	  				if (currentPath==null || currentPath.isEmpty()) return;
					 NameDialogHelper.showNameEditDialog(
							activity, 
							v, 
							getString(R.string.text_Create) + " ?", 
							getString(R.string.app_defaultFilesDirName) , 
							new Handler.Callback(){							 
								@Override
								public boolean handleMessage(Message msg) {
									// arg1 carries the id of the dialog button that was pressed;
									// anything other than OK does nothing.
									if(msg.arg1!=R.id.ok_btn) return false;
									 // The name is trimmed before use, so " Backup " entered in
									 // /mnt/sdcard creates /mnt/sdcard/Backup.
									 if(	msg.obj instanceof String
										&&  !( ((String)msg.obj).isEmpty() )
									 	){
										 File newDir = new File(currentPath +File.separator+ ((String)msg.obj).trim()  );
									     try {
									   	  // The mkdir result and any exception are ignored; the
									   	  // refresh below simply shows whatever now exists.
									   	  newDir.mkdir();
									     } catch (Exception ex) {
									     }									         
									    navigateTo(currentPath); 
									 }
									 return false;
								}		 
							}
					 );
	  			}
	  		});			
		}        
        
        // A null path or one of two characters or fewer, such as "/", falls back to rootPath.
        if(currentPath!=null && currentPath.length()>2){
        	navigateTo(currentPath);
        }else{
        	navigateTo(rootPath);
        }
    }

    private void navigateTo(final String directoryName) {
    	int widthDlg=getWindowManager().getDefaultDisplay() .getWidth();
    	widthDlg = widthDlg - 2;
    	// Set before any row is built so that long-press callbacks and the add button act on this
    	// directory.
    	currentPath = directoryName;
    	String path = "" + directoryName;
    	// Display only: "/mnt/sdcard" shows as "/sdcard", and "/mnt" becomes empty and then shows
    	// as "/".
    	path = path.replace(rootPath, "");;
    	if (path.equals(""))
    		path= "/";
        directoryEntries = new ArrayList<String>();
        directoryEntriesFi = new ArrayList<String>();
        File currentDirectory = new File(directoryName);
        pathView.setText(path);
        // The full path kept here is what OK returns and what pick mode joins with the file name.
        pathView.setContentDescription(currentDirectory.getPath());
        // Old rows are dropped so that each navigation starts from an empty list.
        rowsLayout.removeAllViews();
        LinearLayout rowHolder;
        TextView tV;

        // Shortcuts appear everywhere except at rootPath; the external storage root still gets
        // them even if it equals rootPath.
        if ( !directoryName.equals(rootPath) || directoryName.equals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath())  ) {
        	
            rowHolder = new LinearLayout(getApplicationContext());  
            tV=  new TextView(getApplicationContext());            
            // The Default target is the external storage root when the gate is enabled, otherwise
            // the first app-specific external files directory, plus the default folder name.
            String pathDefFolder = new FeatureGate().isEnabled(getApplicationContext()) ?
            			Environment.getExternalStorageDirectory().getAbsolutePath()
            		:	ContextCompat.getExternalFilesDirs(getApplicationContext(),null)[0].getAbsolutePath();
            File fi = new File(  pathDefFolder + File.separator + getString(R.string.app_defaultFilesDirName) ) ;
            // The folder is created on demand; a failure is swallowed and the row still points at
            // that path.
            if(!fi.isDirectory())
            	try{
            		fi.mkdirs();
            	}catch(Exception ex){ }
            // Click handlers read the path back from the content description, so a listener needs
            // no captured variable.
            rowHolder.setContentDescription(pathDefFolder + File.separator + getString(R.string.app_defaultFilesDirName));
            addRow(rowHolder, tV, getString(R.string.text_Default),widthDlg, R.drawable.ic_folder  );
            tV.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textOrangeColor )); 
            rowHolder.setOnClickListener(new View.OnClickListener() {  public void onClick(final View v) {
          	  			  navigateTo( v.getContentDescription().toString() );   }
            });              
            // Thin translucent grey separator, its height capped by the separator dimension, drawn
            // below the Default row.
            TextView whiteLine = new TextView(getApplicationContext()); 
            whiteLine.setBackgroundColor(0x88AFAFAF); 
            whiteLine.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.form_Hseparator_line));
            rowsLayout.addView(whiteLine, cellParams);
        	
            // No ".." row is added at the external storage root, so navigation cannot climb above
            // it from there.
            if(!directoryName.equals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath())){
                
                rowHolder = new LinearLayout(getApplicationContext());  
                tV=  new TextView(getApplicationContext());
                rowHolder.setContentDescription(currentDirectory.getParent());
                addRow(rowHolder, tV, ".." ,widthDlg, R.drawable.ic_folder );            
                rowHolder.setOnClickListener(new View.OnClickListener() {  public void onClick(final View v) {
            	  			  navigateTo( v.getContentDescription().toString() );   }
                }); 
            }
        } 
        // listFiles returns null when the path is not a readable directory; only the shortcut rows
        // remain in that case.
        if( currentDirectory.exists() ){
             final File[] dirs = currentDirectory.listFiles();
            if(dirs != null ){
            	// Folders and files are sorted together into one case-insensitive order, so their
            	// rows interleave alphabetically.
            	Arrays.sort(dirs, new PathComparator());
            for (int i=0; i<dirs.length; i++) {
                final File file = dirs[i];
                if(file != null){
                	// Only writable directories get a row; other directories fall to the file
                	// branch and are listed there only if canWrite is true.
                	if(file.isDirectory()  &&  file.canWrite()  ) {
                        
                        rowHolder = new LinearLayout(getApplicationContext());  
                        tV=  new TextView(getApplicationContext());
                        rowHolder.setContentDescription(file.getPath());
                        // A folder named "osmdroid" gets a label suffix taken from a string
                        // resource with its colons removed.
                        if( file.getName()!=null && file.getName().equals("osmdroid"))
                        	addRow(rowHolder, tV,  file.getName()+ " ( "+getString(R.string.text_theMapC).replace(":", "")+" )",widthDlg, R.drawable.ic_folder  );
                        else
	                        addRow(rowHolder, tV,  file.getName(),widthDlg, R.drawable.ic_folder  );
	                    rowHolder.setOnClickListener(new View.OnClickListener() {  public void onClick(final View v) {
	                  	  			  navigateTo( v.getContentDescription().toString() );   }
	                    });                     	
	                    rowHolder.setOnLongClickListener( new View.OnLongClickListener() {
		                   	   public boolean onLongClick(final View v) {

		                		   // The menu callback refreshes the listing only when arg1 is 1
		                		   // and currentPath is longer than two characters.
		                		   FileMenuDialog.showFileMenu (activity, file, 
		                    		 new Handler.Callback(){ 
		                     				@Override
		                     				public boolean handleMessage(Message msg) {
		                     					if(msg.arg1!=1)	return false;
		               						 	if (  	   currentPath!=null && currentPath.length()>2 ){
		               						 		navigateTo(currentPath); 
		               						 	}						     					
		                     					return false;
		                     				}
		                     			}	 
			                );
	                    	return false; 
						 }  
	                    }); 
	                    
	                    
                	}else{
                		// A file is listed if it is writable and either pick mode is off (an extra
                		// is missing or "md" is not PICK_MODE) or its name ends with "sf". With
                		// md=2 and sf=".db", "backup.db" is shown and "notes.txt" is hidden.
                		if( file.canWrite() && 
									( !getIntent().hasExtra("md") || !getIntent().hasExtra("sf")
										|| getIntent().getIntExtra("md", -1) != PICK_MODE
										|| file.getName().endsWith( getIntent().getStringExtra("sf") )
									 ) 
							)   {
	                        rowHolder = new LinearLayout(getApplicationContext());  
	                        tV=  new TextView(getApplicationContext());
	                        rowHolder.setContentDescription(file.getPath());
		                    addRow(rowHolder, tV, file.getName(),widthDlg, R.drawable.ic_file  );
		                    rowHolder.setOnLongClickListener( new View.OnLongClickListener() {
			                   	   public boolean onLongClick(final View v) {
			                		   FileMenuDialog.showFileMenu (activity, file, 
			                    		 new Handler.Callback(){ 
			                     				@Override
			                     				public boolean handleMessage(Message msg) {
			                     					if(msg.arg1!=1)	return false;
			               						 	if (  	   currentPath!=null && currentPath.length()>2 ){
			               						 		navigateTo(currentPath); 
			               						 	}						     					
			                     					return false;
			                     				}
			                     			}	 
				                );
		                    	return false; 
							 }  
		                    }); 
		                    // Rows stay clickable; only matching files in pick mode return a result
		                    rowHolder.setOnClickListener( new View.OnClickListener() { public void onClick(final View v) {
		            	  }});
		                    // This repeats the suffix test from the filter, so only files that
		                    // pass it in pick mode replace the empty click handler.
		                    if( getIntent().hasExtra("md") &&  getIntent().hasExtra("sf")
		                    		&& getIntent().getIntExtra("md", -1) == PICK_MODE
		                    		&& file.getName().endsWith( getIntent().getStringExtra("sf") ) ){
			                    rowHolder.setOnClickListener( new View.OnClickListener() { public void onClick(final View v) {
					                Intent intent = new Intent();
				                	// The result is the current directory from pathView's content
				                	// description joined to the file name, such as
				                	// /mnt/sdcard/backup.db.
				                	intent.putExtra(getResources().getString(R.string.app_cfg_param_bcp_path), pathView.getContentDescription().toString() + File.separator+ file.getName() );
			                		setResult(RESULT_OK, intent);
			                 		finish();
			            	  }});
		                    }
	                	}
                	}
                }
            }
            }
        }
    }
    /**
     * Raw Comparator that casts both arguments to File and compares absolute paths ignoring case,
     * so "/a/B" sorts before "/a/c".
     */
    public static class PathComparator implements Comparator
    {
        public int comparePaths(final File f1, final File f2)
        {
            int res = f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
            return res;
        }

        @Override
        public int compare(final Object arg0, final Object arg1) {
            return comparePaths((File)arg0, (File)arg1);
        }
    }   
    
    /**
     * Builds one row as an icon followed by a label and appends it to rowsLayout. The caller
     * supplies the TextView so that it can recolor it afterwards, as the Default row does, and the
     * caller also attaches the listeners and the path.
     */
    private void addRow( final LinearLayout rowHolder,   TextView    tV ,  final String rowName
    		,  final int widthDlg , final int imageId
    ) {
    	ImageView img = new ImageView(getApplicationContext());
    	img.setImageResource(imageId);
    	img.setPadding(0, iconPadding, 0, iconPadding); 
        rowHolder.setBackgroundResource(R.drawable.td_row_selector );
        tV.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2
        		,getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
        		,getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
        		,getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
        ThemeUtils.setTextViewStyle(activity, tV, R.style.fc_fileName_style);
        tV.setTextColor(ThemeUtils.getThemeColor(this, R.attr.textWhiteColor ));
        // The label's minimum width is the full display width, so the label stretches across the
        // row.
        tV.setMinWidth(getWindowManager().getDefaultDisplay() .getWidth());
        tV.setText(rowName);
        rowHolder.addView(img,    subrParams  );
        rowHolder.addView(tV,     subrParams  );
        rowsLayout.addView(rowHolder, rowParams  );    	
    }

	/**
	 * OK returns the directory held in pathView's content description with RESULT_OK; any other
	 * view cancels. Both paths finish the activity, and the method returns false.
	 */
	public boolean onDialogButton(View view){
	    if( view.getId()==R.id.ok_btn ){
            Intent intent = new Intent();
            intent.putExtra(getResources().getString(R.string.app_cfg_param_bcp_path), pathView.getContentDescription().toString() );
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }  
		return false;
	}
}
