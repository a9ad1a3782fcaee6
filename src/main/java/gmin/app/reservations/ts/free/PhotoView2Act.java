/*
 * Shows one image file, named by the "ifp" intent extra, with its file name as the title. onStart
 * shows a spinner and 100 ms later loads the file through loadImage, which hides the spinner on
 * success or error, then caps zoom at 10x.
 */
package gmin.app.reservations.ts.free;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.ThemeUtils;

import java.io.File;

public class PhotoView2Act extends Activity {	
	Activity activity = this;
	
	private String filePath = null;
	
	public static void loadImage(final Context context, final String path, final ImageView imgView, final View progressView) {
		  // fit() scales the image to the view's measured size; the two memory policies make
		  // Picasso neither read from nor write to its memory cache, so the file is decoded each
		  // time.
		  Picasso.with(context).load("file:///" + path).fit()
	      .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgView, new Callback() {
	        @Override public void onSuccess() {
	        	progressView.setVisibility(View.GONE);
	        }

	        @Override public void onError() {
	        	progressView.setVisibility(View.GONE);
	        }
	      });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeUtils.applyActivityTheme(activity);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.act_photo_viewer);
		
		activity.findViewById(R.id.info_views_ll).setVisibility(View.GONE);
		
	    if (getIntent().hasExtra("ifp")
	    		&& getIntent().getStringExtra("ifp") != null && !getIntent().getStringExtra("ifp").isEmpty()) {
	    	filePath = getIntent().getStringExtra("ifp");
	    	
	    	File file = new File(filePath);
	    	// An unreadable path or a directory returns here before the title is set and before OK
	    	// gets its listener; onStart still runs the load.
	    	if	(!file.canRead() || file.isDirectory()) return;
	    	
	    	((TextView)findViewById(R.id.title_tv)).setText(file.getName()); 
	    }
					
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
    }   
	
	@Override
	protected void onStart() {		
		super.onStart();
	
		findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
			    // filePath is still null when the extra is absent or empty; the cast needs
			    // imageView1 to be a ZoomImageView.
			    loadImage(activity, filePath, (ImageView) findViewById(R.id.imageView1), 
			    		findViewById(R.id.running_circle_progress_rl));
			    ((ZoomImageView) activity.findViewById(R.id.imageView1)).setMaxZoom(10f);
			}
		}, 100);
	}
}
