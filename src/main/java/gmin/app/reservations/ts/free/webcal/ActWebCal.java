/*
 * Screen for setting up a web calendar. It loads company details, password, location and server
 * directory from ConfigStore, lets the user edit them, and on OK saves every field back before
 * starting a foreground service. When no server directory is stored yet, submitting first gets a
 * value from Google sign-in and passes it to SrvcGetServerDir. resultReceiver then stores the
 * returned directory and calls submitForm again, which now hands off to SrvcWebCal. Password
 * changes go through SrvcChgPass and deletion through SrvcWebCal, while the GPS button fills the
 * latitude and longitude fields from location updates as its icon blinks.
 */
package gmin.app.reservations.ts.free.webcal;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import app.tasks.Task;

import app.support.NameDialogHelper;
import app.support.ConfigStore;
import app.support.DeleteDialogHelper;
import app.support.FooterMenu;
import app.support.LicenseChecker;
import app.support.MenuHelper;
import app.support.ThemeUtils;
import gmin.app.reservations.ts.free.R;

public class ActWebCal extends ComponentActivity {

	/**
	 * Alias for this instance, so anonymous listeners and runnables can reach views and helpers
	 * without writing ActWebCal.this.
	 */
	private ComponentActivity activity = this;
	/**
	 * Created during construction on the main thread, so the delayed finish posted from the
	 * receiver runs on the UI thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Latest timed message; onPause dismisses it so it does not outlive the window.
	 */
	private Dialog dialog = null;
	/**
	 * Cached server directory; while empty, submitForm takes the sign-in and SrvcGetServerDir path
	 * instead of going straight to SrvcWebCal.
	 */
	private String serverDir = "";
	/**
	 * Set when the delete dialog is confirmed, so the next successful '.upst' result clears the
	 * stored directory and password instead of marking the setup as saved.
	 */
	private boolean resetPending = false;
	private FooterMenu setup;
	/**
	 * Key of a boolean in this activity's private preferences: true after a normal successful
	 * update, false after a reset; onStart locks the password field while it is true.
	 */
	private final String prefKey = "spsuo9";


	/**
	 * One receiver is registered for three actions, so each branch checks the action itself and
	 * hides the progress overlay before reading the result code.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The directory result is handled only when the 'rcsd' extra is present; an 'rc' other
			// than 0 just hides the overlay.
			if(intent.getAction().equals(getApplicationContext().getPackageName()+".gsdr") && intent.hasExtra("rcsd")){
				activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);

				if(intent.getIntExtra("rc",-1) == 0) {
					serverDir = intent.getStringExtra("rcsd");
					// Only an all-digit directory is accepted, e.g. '4711' passes, while null, ''
					// or '47a1' shows the error and leaves the config untouched.
					if(serverDir == null || serverDir.isEmpty() || !serverDir.matches("[0-9]+")) {
						dialog  = ThemeUtils.showTimedMessage(activity,  getString(R.string.text_CreateGetCalIDErrE));
						return;
					}
					ConfigStore.setConfigValue(activity,	getString(R.string.appCfg_webCal_subDir), serverDir);
					((TextView) activity.findViewById(R.id.serverdir_tv)).setText(serverDir);

					// A registered directory can now be deleted, so the delete button is shown and
					// enabled.
					activity.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.delete_btn).setEnabled(true);

					// serverDir is now non-empty, so this second submitForm call starts SrvcWebCal
					// with action GDA instead of asking for sign-in again.
					submitForm(R.id.ok_btn);
				}
			}

			if(intent.getAction().equals(getApplicationContext().getPackageName()+".chpr")){
				activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);

				if(intent.getIntExtra("rc",-1) == 0) {
					try {
						// A missing or empty new password is ignored even when 'rc' is 0, so the
						// stored password stays as it was.
						String currentPass =  intent.getStringExtra("np");
						if (currentPass ==null || currentPass.isEmpty())
							return;

						// Stores the 'np' value, then echoes it in a timed message and in the
						// password field.
						ConfigStore.setConfigValue(activity, getString(R.string.appCfg_webCal_pass), intent.getStringExtra("np"));

						dialog  = ThemeUtils.showTimedMessage(activity,  getString(R.string.text_Updated) +": "+ intent.getStringExtra("np"));
						((EditText) activity.findViewById(R.id.password_et)).setText(intent.getStringExtra("np"));
					}
					catch (Exception e){}
				}
				else
					dialog  = ThemeUtils.showTimedMessage(activity,  getString(R.string.text_UpdateFailedEx));
			}

			if(intent.getAction().equals(getApplicationContext().getPackageName()+".upst")){
				activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
				String msg = "?";
				// Codes 101 and 102 share the failure text, and any code other than 0, 101 or 102
				// keeps the '?' message.
				switch(intent.getIntExtra("rc",-1)){
					case 101:{
						msg =getString(R.string.text_UpdateFailedEx);
						break;
					}
					case 102:{
						msg = getString(R.string.text_UpdateFailedEx);
						break;
					}
					case 0:
						msg = getString(R.string.text_Updated);
						SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();
						// After a confirmed delete, success clears the stored directory and
						// password and writes false, so onStart re-enables the password field; a
						// normal success writes true, which locks it.
						if (resetPending) {
							resetPending = false;
							ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_subDir), "");
							ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_pass), "");
							((TextView) activity.findViewById(R.id.serverdir_tv)).setText("?");
							((EditText) activity.findViewById(R.id.password_et)).setText("");
							edit.putBoolean(prefKey,false);
						} else {
							edit.putBoolean(prefKey,true);
						}
						// commit writes synchronously, so the flag is stored before the delayed
						// finish closes the screen.
						edit.commit();
						break;
				}

				// When the activity is already finishing, neither the message nor the delayed
				// finish is scheduled.
				if(activity == null || activity.isFinishing())
					return;
				dialog  = ThemeUtils.showTimedMessage(activity,  msg);
				// Success or failure alike, the screen returns RESULT_OK and closes 2000 ms later,
				// leaving the timed message visible meanwhile.
				uiHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}, 2000);
			}
		}
	};


	/**
	 * Returns the last signed-in account's m() value when it is non-empty. Otherwise it launches
	 * the Google sign-in intent under request 31093 and returns an empty string, which stops
	 * submitForm until onActivityResult calls it again.
	 */
	private String getSignInToken(){
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if ( account != null) {
			if (!account.m().isEmpty())
				return account.m();
		}
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.E).b().a();
		Intent intentAC = GoogleSignIn.getClient(this, gso).w();
		startActivityForResult(intentAC, 31093);

		return "";
	}

	/**
	 * After a successful sign-in task, submitForm runs again and getSignInToken now finds the
	 * account; a failed task shows a message, and a result other than RESULT_OK does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 31093:{
				if (resultCode == RESULT_OK) {
					Task task = GoogleSignIn.getSignedInAccountFromIntent(data);

					if(task.isSuccessful())
						submitForm(R.id.ok_btn);
					else
						dialog  = ThemeUtils.showTimedMessage(activity,  getApplicationContext().getString(R.string.text_failed));
				}
				break;
			}
		}
	}

	/**
	 * LOCATION AND GPS SUPPORT - start
	 */
		LocationManager locationManager = null;
		Animation blinkAnim = null;
		boolean gpsSettingsOpened = false;
		AnimationDrawable gpsBlinkDrawable = null;
		/**
		 * Each fix plays a short tone and writes both coordinates with six decimals, e.g.
		 * 52.5200066 becomes '52.520007'; enabling or disabling the provider starts or stops the
		 * icon blink.
		 */
		final LocationListener locationListener = new LocationListener() {
			public void onLocationChanged(final Location location) {
				try {
					// Tone errors are caught, so they do not stop the coordinate fields from being
					// updated.
					ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 40);
					toneGenerator.startTone(21, 30);
				} catch (Exception e) {
				}
				new Handler().post(new Runnable() {
					public void run() {
						((EditText) activity.findViewById(R.id.gps_lat_et)).setText(    String.format("%.6f", location.getLatitude()));
						((EditText) activity.findViewById(R.id.gps_lon_et)).setText(    String.format("%.6f", location.getLongitude()));
					}
				});
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {			}
			public void onProviderEnabled(String provider) {
				startGpsBlink();
			}
			public void onProviderDisabled(String provider) {
				stopGpsBlink();
			}
		};

		/**
		 * Reset to false on each check and set true only once ACCESS_FINE_LOCATION is granted;
		 * startLocationUpdates reads it right after requestLocationPermission returns.
		 */
		private boolean locationPermitted = false;
		private final int permissionRequestCode = 13239;
		/**
		 * If the permission is missing, this requests it and returns with locationPermitted still
		 * false; the answer arrives later in onRequestPermissionsResult.
		 */
		private void requestLocationPermission() {
			// request permission for location updates
			locationPermitted =false;
			int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				locationPermitted = true;
				return;
			}
			ActivityCompat.requestPermissions(
					this,
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
					permissionRequestCode);
		}

		@Override
		public void onRequestPermissionsResult(int permRqC, String[] permissions, int[] grantResults) {
			// Any other request code, or a denial, leaves location off; a grant for 13239 retries
			// startLocationUpdates, which now passes the permission check.
			locationPermitted = false;
			if(permRqC == permissionRequestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationPermitted = true;
					startLocationUpdates();
				}
			}
		}
	/**
	 * Posted to the icon view, so start() runs on the UI thread after setImageResource has
	 * installed the animated drawable.
	 */
	class BlinkStartRunnable implements Runnable {
		@Override
		public void run() {
			if (gpsBlinkDrawable != null)
				gpsBlinkDrawable.start();
		}
	}
	class BlinkRestartRunnable implements Runnable {
		@Override
		public void run() {
			if (gpsBlinkDrawable != null)
				gpsBlinkDrawable.start();
		}
	}
	/**
	 * Swaps the GPS icon for the theme's blinking drawable. The cast requires ic_gps_blink to
	 * resolve to an AnimationDrawable, and setVisible(true, true) restarts it from its first
	 * frame.
	 */
	private void startGpsBlink(){
		ImageView imgGpS = activity.findViewById(R.id.gps_btn_iv);
		imgGpS.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_gps_blink));
		gpsBlinkDrawable = (AnimationDrawable)imgGpS.getDrawable();
		gpsBlinkDrawable.setCallback(imgGpS);
		gpsBlinkDrawable.setVisible(true, true);
		imgGpS.post(new ActWebCal.BlinkStartRunnable());
	}
	/**
	 * Does nothing until startGpsBlink has run at least once; after that it puts the static
	 * satellite icon back on the view.
	 */
	private void stopGpsBlink(){
		if(gpsBlinkDrawable == null)
			return;
		((ImageView)activity.findViewById(R.id.gps_btn_iv)).post(new ActWebCal.BlinkRestartRunnable());
		ImageView imgGpS = activity.findViewById(R.id.gps_btn_iv);
		imgGpS.setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.ic_gps_sat_blue_formbtn));
	}
	/**
	 * Checks permission first and, without it, returns and relies on the permission callback to
	 * call back in. With it, the method gets the LocationManager once, opens location settings
	 * with '...' placeholders when GPS is off, and starts the blink. Finally it registers the
	 * listener for GPS fixes with a minimum interval of 1 ms and a minimum distance of 1 m.
	 */
	private void startLocationUpdates() {
		requestLocationPermission();
		if(!locationPermitted)
			return;
		try {
			if (locationManager == null)
				locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

			if (blinkAnim == null)
				blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_text);

			if ( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				((EditText) activity.findViewById(R.id.gps_lat_et)).setText(String.format("..."));
				((EditText) activity.findViewById(R.id.gps_lon_et)).setText(String.format("..."));
				Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gpsSettingsOpened = true;
				activity.startActivity(gpsOptionsIntent);
			}

			startGpsBlink();
		} catch (Exception e) {
		}
		if (locationManager != null) {
			// Clears any earlier registration of the same listener before requesting updates
			// again, so repeated taps leave a single registration.
			locationManager.removeUpdates(locationListener);
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1  , locationListener);
			} catch (SecurityException se) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newCfg) {
		super.onConfigurationChanged(newCfg);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout); // reapply after rotation etc
	}

	/**
	 * The theme and the no-title feature must be set before setContentView. After that, the method
	 * wires the buttons, fills the location and label views, builds the footer menu and registers
	 * the receiver once per action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_web_cal);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

		findViewById(R.id.info_btn_iv).setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(activity, ActWebCalUsageInfo.class);
				// The usage-info screen gets the stored directory under 'sdr'.
				intent.putExtra("sdr", ConfigStore.getConfigValue(activity, getString(R.string.appCfg_webCal_subDir)));

				startActivityForResult(intent, 21043);
			}
		});

		findViewById(R.id.password_chg_btn).setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				// An empty entry is dropped here; a non-empty one goes to changePassword, which
				// also skips it when it equals the stored password.
				NameDialogHelper.showNameEditDialog(activity, v, getString(R.string.text_PasswordChangeE), "", new Handler.Callback() {
					@Override
					public boolean handleMessage(Message message) {
						switch(message.arg1){
							case R.id.ok_btn:{
								if(message.obj!= null &&  message.obj instanceof String ) {
									if  (((String) message.obj).isEmpty())
									return false;
									changePassword((String) message.obj);
								}
								break;
							}
						}
						return false;
					}
				});
			}
		});

		findViewById(R.id.gps_btn_iv).setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				startLocationUpdates();
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				submitForm(v.getId());
			}
		});

		resetPending = false;
		findViewById(R.id.delete_btn).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm, the company fields are reset in config and resetPending is set so
				// the later '.upst' success clears directory and password. SrvcWebCal is started
				// with action CCD, and onStart() is called directly so the edit fields reload from
				// the reset config.
				DeleteDialogHelper.showDeleteDialog(v, "?", "", new Handler.Callback(){
					@Override
					public boolean handleMessage(Message message) {
						switch(message.arg1){
							case R.id.ok_btn:{
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coName), "....");
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coDescr), "....");
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coTel), "");
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coEma), "");
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coLocLat),  "0");
								ConfigStore.setConfigValue(getApplicationContext(), getString(R.string.appCfg_webCal_coLocLng),  "0");

								resetPending = true;

								Intent intent = new Intent(getApplicationContext(), SrvcWebCal.class);
								intent.setAction("CCD");
								intent.putExtra("lbr", 1);
								activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
								ContextCompat.startForegroundService(activity, intent);
								onStart();

								break;
							}
						}
						return false;
					}
				}, false);
			}
		});

		((EditText)  findViewById(R.id.gps_lat_et)).setText(ConfigStore.getConfigValue(activity, getString(R.string.appCfg_webCal_coLocLat)));
		((EditText)  findViewById(R.id.gps_lon_et)).setText(ConfigStore.getConfigValue(activity, getString(R.string.appCfg_webCal_coLocLng)));

		// -1 means no list button was picked, so updateLabelType maps the stored config string
		// instead of a view id.
		updateLabelType(-1,   ConfigStore.getConfigValue(activity, getString(R.string.appCfg_webCal_labelType)));
		findViewById(R.id.webCal_labelType_btn).setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				MenuHelper.showListDialog( activity, v , activity.getString(R.string.text_EventLabelC),   MenuHelper.webCalLabelMode, new Handler.Callback(){
					@Override	public boolean handleMessage(Message message) {

						// An unrecognised id falls back to the default label type, both in the
						// saved config and in the button text.
						int checked = message.arg1;
						String cfgVal = getString(R.string.webCal_labelType_DEFAULT);
						switch(checked){
							case R.id.btn_webcallbl_default:
								cfgVal = getString(R.string.webCal_labelType_DEFAULT);
								break;
							case R.id.btn_webcallbl_cu:
								cfgVal = getString(R.string.webCal_labelType_CU_INITIALS);
								break;
							case R.id.btn_webcallbl_grp:
								cfgVal = getString(R.string.webCal_labelType_GRP);
								break;
							case R.id.btn_webcallbl_id:
								cfgVal = getString(R.string.webCal_labelType_ID);
								break;
							case R.id.btn_webcallbl_title:
								cfgVal = getString(R.string.webCal_labelType_TITLE);
								break;
						}
						updateLabelType(checked,null);
						ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_labelType),cfgVal);

						return false;
					}
				});
			}
		});

		setup = new FooterMenu();
		setup.setUpMenu(activity);

		// Three registrations of one receiver; the single unregisterReceiver in onDestroy removes
		// all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(getApplicationContext().getPackageName()+".gsdr"));
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(getApplicationContext().getPackageName()+".upst"));
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(getApplicationContext().getPackageName()+".chpr"));

	}

	/**
	 * Dismisses any timed message still showing before the activity loses the foreground.
	 */
	@Override
	protected void onPause() {
		if(dialog != null)
			dialog.dismiss();
			dialog = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Unregisters the receiver and detaches the location listener, so no callback reaches a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(resultReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		if(locationManager != null)
			locationManager.removeUpdates(locationListener);
	}
	 /**
	  * Reloads the four company fields from config each time, including after the delete dialog's
	  * direct call. The directory is read from config only while serverDir is empty, and the
	  * delete button shows only when one exists. The password field is emptied and enabled when no
	  * password is stored. It is left alone when there is no directory, and otherwise filled and
	  * locked if the prefKey flag is true.
	  */
	 @Override
	protected void onStart() {
		super.onStart();

		((EditText) findViewById(R.id.co_name_et)).setText(ConfigStore.getConfigValue(activity , getString(R.string.appCfg_webCal_coName)));
		((EditText) findViewById(R.id.co_descr_et)).setText(ConfigStore.getConfigValue(activity , getString(R.string.appCfg_webCal_coDescr)));
		((EditText) findViewById(R.id.tel_no_et)).setText(ConfigStore.getConfigValue(activity , getString(R.string.appCfg_webCal_coTel)));
		((EditText) findViewById(R.id.email_et)).setText(ConfigStore.getConfigValue(activity , getString(R.string.appCfg_webCal_coEma)));

		if(serverDir == null || serverDir.isEmpty() ) {
			serverDir = ConfigStore.getConfigValue(activity ,getString(R.string.appCfg_webCal_subDir));
			if (serverDir != null && !serverDir.isEmpty()) {
				((TextView) findViewById(R.id.serverdir_tv)).setText(serverDir);
				findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.delete_btn).setEnabled(true);
			}else{
				findViewById(R.id.delete_btn).setVisibility(View.GONE);
			}
		}

		String passw = ConfigStore.getConfigValue(activity ,getString(R.string.appCfg_webCal_pass));

		if(passw ==null || passw.isEmpty() ){
			((EditText) findViewById(R.id.password_et)).setText("");
			((EditText) findViewById(R.id.password_et)).setEnabled(true);
			return;
		}
		else if (serverDir == null || serverDir.isEmpty()){
			return;
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs.getBoolean(prefKey,false))
			 ((EditText) findViewById(R.id.password_et)).setEnabled(false);
		else
			((EditText)  findViewById(R.id.password_et)).setEnabled(true);
		((EditText)  findViewById(R.id.password_et)).setText(passw);
	}

	/**
	 * Saves every edit field, trimmed, to config before validating, so input is kept even when a
	 * check then fails. The checks run in order: empty password, length over 64, inactive licence.
	 * Only after they pass does it choose between SrvcWebCal (directory known) and the sign-in
	 * path.
	 */
	private void submitForm(int buttonId){

		boolean sqnew = LicenseChecker.isWebcalActive(getApplicationContext());

		String passNew ="";

		passNew = ((EditText) findViewById(R.id.password_et)).getText().toString();
		if( passNew   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_pass),  passNew.trim());

		String coName = ((EditText) findViewById(R.id.co_name_et)).getText().toString();
		if( coName   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coName),  coName.trim());
		
		String coDescr = ((EditText) findViewById(R.id.co_descr_et)).getText().toString();
		if( coDescr   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coDescr),  coDescr.trim());
		
		String coTel = ((EditText) findViewById(R.id.tel_no_et)).getText().toString();
		if( coTel   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coTel),  coTel.trim());
		
		String coEma = ((EditText) findViewById(R.id.email_et)).getText().toString();
		if( coEma   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coEma),  coEma.trim());

		String coLat = ((EditText) findViewById(R.id.gps_lat_et)).getText().toString();
		if( coLat   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coLocLat),  coLat.trim());

		String coLon = ((EditText) findViewById(R.id.gps_lon_et)).getText().toString();
		if( coLon   != null)
			ConfigStore.setConfigValue(activity ,getString(R.string.appCfg_webCal_coLocLng),  coLon.trim());

		// VALIDATE
		// check password STRING
		if  (passNew==null || passNew.isEmpty()){

			// With no password, the message depends on licence state: an inactive licence asks for
			// renewal, an active one asks for a password.
			if  (!sqnew)
				dialog = ThemeUtils.showTimedMessage(activity,getString(R.string.text_PurchaseRenewalRquiredEx));
			else
				dialog =  ThemeUtils.showTimedMessage(activity, getString(R.string.text_CreateEnterPasswordC));
			return;
		}
		else if ( passNew.length() > 64){
			// A 65-character password is rejected and a 64-character one accepted; the message
			// turns the label's colon into ' !'.
			dialog =  ThemeUtils.showTimedMessage(activity, getString(R.string.text_PasswordC).replace(":"," !")+ "\n"+ getString(R.string.text_Max64LettersEx));
			return;
		}

		if (!sqnew) {
			dialog = ThemeUtils.showTimedMessage(activity, getString(R.string.text_PurchaseRenewalRquiredEx));
			return;
		}

		// server dir already present: hand over to the web calendar service
		if (serverDir != null && !serverDir.isEmpty()) {
			Intent intent = new Intent(getApplicationContext(), SrvcWebCal.class);
			intent.setAction("GDA");
			intent.putExtra("lbr", 1);
			activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
			ContextCompat.startForegroundService(activity, intent);

			return;
		}
			
		String tok = getSignInToken(); // starting registration >> create tok for serverdir gen
		// An empty result means the sign-in screen was launched instead, and onActivityResult
		// re-enters submitForm once it succeeds.
		if(tok == null || tok.isEmpty())
			return;

		//create serverdir first via  getSignInToken  then submit iff completed
		Intent tmpWorker =new Intent(getApplicationContext(), SrvcGetServerDir.class);
		tmpWorker.putExtra("cgae", tok); // value from the Google sign-in
		activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
		ContextCompat.startForegroundService(activity,tmpWorker);



	}


	/**
	 * Skips the service when the new value equals the stored password; otherwise the progress
	 * overlay stays visible until a '.chpr' broadcast hides it.
	 */
	private void changePassword(String pass){
		String passToKeep = ConfigStore.getConfigValue(activity , getString(R.string.appCfg_webCal_pass));
		if(pass.equals(passToKeep))
			return;    //nothing to do

		Intent iService; iService = new Intent(getApplicationContext(), SrvcChgPass.class);
		iService.putExtra("newp", pass );
		activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
		ContextCompat.startForegroundService(activity, iService);
	}

	/**
	 * With checked equal to -1, it maps the stored config string: null, empty or unknown values
	 * give the default text, and the ID config value gives text_labelType_ID. Otherwise it maps
	 * the list button id, with unknown ids giving the default. The initial CU_INITIALS value is
	 * replaced on every path.
	 */
	private void updateLabelType(int checked, String cfg){
		int textType = R.string.text_labelType_CU_INITIALS;
		if(checked == -1)
			if(cfg == null || cfg.isEmpty() || cfg.equals(getString(R.string.webCal_labelType_DEFAULT))){
				textType = R.string.text_labelType_DEFAULT;
			}
			else if(cfg.equals(getString(R.string.webCal_labelType_ID))){
				textType = R.string.text_labelType_ID;
			}
			else if(cfg.equals(getString(R.string.webCal_labelType_GRP))){
				textType = R.string.text_labelType_GRP ;
			}
			else if(cfg.equals(getString(R.string.webCal_labelType_TITLE))){
				textType = R.string.text_labelType_TITLE ;
			}
			else if(cfg.equals(getString(R.string.webCal_labelType_CU_INITIALS))){
				textType = R.string.text_labelType_CU_INITIALS ;
			}
			else {
				textType = R.string.text_labelType_DEFAULT;
			}
			else{
			switch(checked){
				case R.id.btn_webcallbl_default:{
					textType = R.string.text_labelType_DEFAULT;
					break;
				}
				case R.id.btn_webcallbl_cu:{
					textType = R.string.text_labelType_CU_INITIALS;
					break;
				}
				case R.id.btn_webcallbl_grp:{
					textType = R.string.text_labelType_GRP;
					break;
				}
				case R.id.btn_webcallbl_id:{
					textType = R.string.text_labelType_ID;
					break;
				}
				case R.id.btn_webcallbl_title:{
					textType = R.string.text_labelType_TITLE;
					break;
				}
				default:{
					textType = R.string.text_labelType_DEFAULT;
					break;
				}
			}
		}

			((Button) findViewById(R.id.webCal_labelType_btn)).setText(getString(textType));
	}

}
