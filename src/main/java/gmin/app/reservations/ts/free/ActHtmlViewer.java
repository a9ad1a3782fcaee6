/*
 * Shows a local HTML file in a WebView, taking its path from the "fp" intent extra, and offers
 * cancel, share and print actions. Without that extra, onCreate returns before wiring the buttons
 * and the delayed load in onStart does nothing. A static pendingLoad flag is raised in onCreate
 * and lowered when the displayed page finishes loading or the activity is destroyed, so
 * isPendingLoad tells other code whether a viewer load is still running. Printing loads the file
 * again into its own offscreen WebView and starts a print job once that page has finished.
 */
package gmin.app.reservations.ts.free;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import app.support.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActHtmlViewer extends ComponentActivity {

	// Set while the page is loading
	static private boolean pendingLoad = false ;

	/**
	 * The flag is static, so these accessors need no instance and every viewer shares one value.
	 */
	static synchronized public void setPendingLoad () {
		ActHtmlViewer.pendingLoad = true;
	}

	static synchronized public boolean isPendingLoad () {
		return ActHtmlViewer.pendingLoad;
	}
	
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data) ;
    }

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged (newConfig) ;

		ThemeUtils.applyEdgeToEdgeInsets (this, R.id.act_layout) ;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState) ;
		ThemeUtils.applyActivityTheme (this) ;

		requestWindowFeature (Window.FEATURE_NO_TITLE) ;
		setContentView (R.layout.html_viewer_act) ;

		ThemeUtils.applyEdgeToEdgeInsets (this, R.id.act_layout) ;

		// File path passed by the caller
		if (getIntent ().hasExtra ("fp") == false)
			return ;
		
		// Raised only when a file path is present.
		ActHtmlViewer.setPendingLoad () ;
		
		View btn = findViewById (R.id.cancel_btn) ;
		btn.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				setResult (RESULT_CANCELED) ;
				finish () ;
			}
		});

		btn = findViewById (R.id.share_btn) ;
		btn.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				
				// Share the file
				Intent shareIntent = new Intent (Intent.ACTION_SEND) ;
				
				// FileProvider maps the file to a content URI under the authority package name
				// plus ".provider"; getUriForFile throws IllegalArgumentException if the file lies
				// outside the paths that provider serves.
				File file = new File (getIntent ().getStringExtra ("fp")) ;
				Uri sharedUri =  FileProvider.getUriForFile (getApplicationContext (),
						getApplicationContext ().getPackageName () + ".provider", file) ;
				shareIntent.setDataAndType (sharedUri, "text/html") ;
				shareIntent.putExtra (Intent.EXTRA_STREAM, sharedUri) ;
				
				// The grant flag lets the receiving app read the content URI without storage
				// access of its own.
				shareIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION) ;

				// Invoke the chooser
				startActivity (Intent.createChooser (shareIntent, getResources ().getText (R.string.text_Send))) ;
			}
		});

		btn = findViewById (R.id.prt_btn) ;
        btn.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				
				File file = new File (getIntent ().getStringExtra ("fp")) ;
				if (file.exists () == false || file.canRead () == false)
					finish () ;
				
				// A separate WebView that is not in the layout does the printing, so the on-screen
				// view is untouched; it is created with the application context.
				final WebView view = new WebView (getApplicationContext ()) ;
				view.getSettings ().setJavaScriptEnabled (true) ;
				view.getSettings ().setSaveFormData (true) ;
				view.getSettings ().setLoadWithOverviewMode (true) ;
				view.getSettings ().setUseWideViewPort (true) ;

				view.setWebViewClient (new WebViewClient () {
					
					@Override
					// Page has finished loading
					public void onPageFinished (WebView view, String url) {
						// Printing waits for onPageFinished because the print adapter renders what
						// the WebView has loaded.
						printPage (view, file.getName ()) ;
					}
					
					@Override
					public boolean shouldOverrideUrlLoading (WebView webview, String url) {
					return false;// rely on default handling, same as not overridden
					}
				});
				
				view.loadUrl ("file:///" + file.getPath ()) ;
			}
		});
	}

	/**
	 * Sends the rendered page to the system print service under the job name app name + "/" + file
	 * name, with default print attributes; PrintManager.print opens the system print dialog.
	 */
	private void printPage (WebView view, String fileName) {

        List <PrintJob> printJobs = new ArrayList <PrintJob> () ;
        PrintManager printManager = (PrintManager) getSystemService (Context.PRINT_SERVICE) ;
        PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter () ;
        PrintAttributes attributes = new PrintAttributes.Builder ().build () ;
        printJobs.add (printManager.print (getString (R.string.app_name) + "/" + fileName,
        		printAdapter, attributes)) ;
	}

	@Override
	protected void onDestroy () {
		// Clears the flag even when the page never finished loading.
		ActHtmlViewer.pendingLoad = false ;
		super.onDestroy () ;
	}

	@Override
	protected void onPause () {
		super.onPause () ;
	}

	@Override
	protected void onResume () {
		super.onResume () ;
	}

	@Override
	protected void onStart () {
		super.onStart () ;

		// Load the page after a short delay
		final ActHtmlViewer viewer = this ;
		Handler delayedHandler = new Handler () ;
		// The load runs 250 ms after each onStart, so every start reloads the page.
		final int loadPollDelay = 250 ;
		
		delayedHandler.postDelayed (new Runnable () {
			@Override
			public void run () {
				if (viewer.getIntent ().hasExtra ("fp") == false)
					return ;
				File file = new File (viewer.getIntent ().getStringExtra ("fp")) ;
				if (file.exists () == false || file.canRead () == false)
					finish () ;
				
				// Show the file path in the header
				TextView textView = (TextView) viewer.findViewById (R.id.hdr_label) ;
				// The header shows the file's absolute path.
				textView.setText (file.getAbsolutePath ()) ;
				
				WebView view = (WebView) viewer.findViewById (R.id.web_view) ;
				view.getSettings ().setBuiltInZoomControls (true) ;
				view.getSettings ().setDisplayZoomControls (false) ;
				view.getSettings ().setJavaScriptEnabled (true) ;
				view.getSettings ().setSaveFormData (true) ;
				view.getSettings ().setBuiltInZoomControls (true) ;
				view.getSettings ().setSupportZoom (true) ;
				view.getSettings ().setLoadWithOverviewMode (true) ;
				view.getSettings ().setUseWideViewPort (true) ;
				view.setWebViewClient (new WebViewClient () {
					
					@Override
					// Page has finished loading
					public void onPageFinished (WebView view, String url) {
						// Lowers the shared flag once the on-screen page has loaded.
						ActHtmlViewer.pendingLoad = false ;
					}
					
					@Override
					public boolean shouldOverrideUrlLoading (WebView webview, String url) {
						return false ;		// rely on default handling, same as not overridden
					}
				});
				
				// An exception from loadUrl is swallowed, which leaves the view empty and
				// pendingLoad set until onDestroy.
				try {
					view.loadUrl ("file:///" + file.getPath ()) ;
				} catch (Exception e) {
				// No-op
				}
			}
		}, loadPollDelay) ;
	}
}
