/*
 * Edits one vehicle record. onCreate reads a preset owner id ("oid") and a vehicle id ("id") from
 * the launching intent and wires up the form. Then loadVehicle fills the form from VehicleDao when
 * the id is not -1. The fields ownerId, vehicleId, vehicleType, techInspTs and oilChangeTs hold
 * the in-progress state. Dialogs and child activities (customer picker, date picker, user editor)
 * change that state, mostly through onActivityResult, and saveVehicle combines it with the text
 * fields to insert or update the row. The owner button goes through ownerCallback to contact,
 * replace, clear or edit the owner.
 */
package gmin.app.reservations.ts.free.vehicles;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.AdView;

import app.dialog.Codes;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.ThemeUtils;
import app.support.FooterMenu;
import app.support.LicenseChecker;
import app.support.OwnerMenuDialog;
import app.support.PhoneActions;
import app.support.AdRequestBuilder;
import app.support.DateUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;
import app.support.WhatsAppDialogHelper;

import app.valsanor.CuFilesLoader;

import gmin.app.reservations.ts.free.CreateUserActivity;
import gmin.app.reservations.ts.free.CustomersActivity;
import gmin.app.reservations.ts.free.DatePickerAct;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.cufiles.ActCuFiles;
import gmin.app.reservations.ts.free.timeline.ActTimeLine;

import java.util.Calendar;

public class ActVehicle extends ComponentActivity {

	/**
	 * Alias for this, used as the Context in helper calls, including inside anonymous listeners
	 * where "this" would mean the listener.
	 */
	private ComponentActivity activity = this;
	private AdView                 adView;
	/**
	 * Holds the footer menu set up at the end of onCreate; a local of the same name in onCreate
	 * shadows it for the ad request builder.
	 */
	private FooterMenu             adsManager;
	
	DatabaseHelper dbHelper;

	/**
	 * -1 means no owner is chosen; saveVehicle stores whatever value is here.
	 */
	private long ownerId   = -1;
	/**
	 * -1 means a new vehicle: onCreate builds create mode, saveVehicle inserts, and loadVehicle
	 * and deleteVehicle return at once. After an insert this field takes the new row id.
	 */
	private long vehicleId = -1;
	/**
	 * Timestamps are in milliseconds, and 0 means unset: the date buttons then open the picker at
	 * today, and loadVehicle leaves the button text alone.
	 */
	private long techInspTs = 0;
	private long oilChangeTs = 0;
	
	/**
	 * Type for a new vehicle. The type button toggles it between VehicleDao.rowCount and
	 * VehicleDao.defaultCount, and it is written only on insert.
	 */
	private int  vehicleType = VehicleDao.rowCount;
	
	private final int reqEditOwner = 10100;
	private final int reqPickOwner = 10101;
	
	/**
	 * These codes count up from reqPickOwner (10102 to 10105); the date pickers and the timeline
	 * are started with the literal 13926 instead.
	 */
	private final int reqPickTypeDate =  ( reqPickOwner + 1 );
	private final int reqTechInspDate =  ( reqPickOwner + 2 );
	private final int reqOilChangeDate = ( reqPickOwner + 3 );
	
	private final int reqTimeline = ( reqPickOwner + 4 );
	
	private final int reqCuFiles    = 21031;
	
	private void deleteVehicle( View v ) {
		
		// An unsaved vehicle has no row to delete.
		if ( vehicleId == -1 ) {
			return;
		}
		
		DeleteDialogHelper.showDeleteDialog(v, "?", "",
				new Handler.Callback() {
						@Override
						public boolean handleMessage(Message message) {
							// Any button other than ok leaves the row intact.
							if ( message.arg1 != R.id.ok_btn ) {
								return false;
							}
							// Deletes by primary key, then finishes without setResult, so the
							// caller receives the default cancelled result.
							String[] whArgs = new String[] { ""+vehicleId };
							dbHelper
									.getWritableDatabase()
										.delete(getString(R.string.tbl_vehicle),
											          "_id = ?", 
											          whArgs );
							finish();
							return true;
						}
					}, false );
	}
	
	private void saveVehicle() {
		
		// Collects the whole form into one ContentValues. Any validation failure shows a timed
		// message and returns before writing, so the activity stays open.
		ContentValues newVal = new ContentValues();
		newVal.put( getString( R.string.tc_veh_owner_id ), ownerId );
		// Type is only part of an insert, so an existing vehicle's type is not changed here.
		if ( vehicleId == -1 ) {
			newVal.put( getString( R.string.tc_veh_type ), vehicleType );
		}
		
		String pomS = ((EditText)findViewById(R.id.reg_no_et)).getText().toString();
		// Registration number is the one required field; the emptiness test runs on the untrimmed
		// text, and trimming happens only when the value is stored.
		if ( (pomS==null) || (pomS.isEmpty()) ) {
			ThemeUtils.showTimedMessage(activity, getString(R.string.text_carRegistrNoMustBeSet));
			return;
		}
		newVal.put( getString( R.string.tc_veh_registration_no ), pomS.trim() );
		
		pomS = ((EditText)findViewById(R.id.make_model_et)).getText().toString();
		if ( (pomS==null) || (pomS.isEmpty()) ) {
			pomS = "";
		}
		newVal.put( getString( R.string.tc_veh_brand_type ), pomS );
		
		// A blank year becomes 0, which loadVehicle treats as unset and leaves blank on reload;
		// text such as "19x" fails parseInt and aborts the save.
		pomS = ((EditText)findViewById(R.id.prod_year_et)).getText().toString();
		if ( (pomS==null) || (pomS.isEmpty()) ) {
			pomS = "0";
		}
		try {
			int pom_i = Integer.parseInt(pomS);
			newVal.put( getString( R.string.tc_veh_prod_year ), pom_i );
		} catch(Exception nfex){
			ThemeUtils.showTimedMessage(activity, getString(R.string.text_incorrectProductionYearValue));
			return;
		}
		
		// Mileage follows the same rule: blank saves 0, and non-numeric text aborts.
		pomS = ((EditText)findViewById(R.id.mileage_et)).getText().toString();
		if ( (pomS==null) || (pomS.isEmpty()) ) {
			pomS = "0";
		}
		try {
			int pom_i = Integer.parseInt(pomS);
			newVal.put(getString( R.string.tc_veh_mileage ), pom_i );
		} catch(Exception nfex){
			ThemeUtils.showTimedMessage(activity, getString(R.string.text_incorrectMileageValue));
			return;
		}
		
		newVal.put(getString( R.string.tc_veh_note ), ((EditText)findViewById(R.id.note_et)).getText().toString() );
		// Dates are stored as they are, so they stay 0 when never picked.
		newVal.put(getString( R.string.tc_veh_tech_insp_ts ), techInspTs );
		newVal.put(getString( R.string.tc_veh_oil_change_ts ), oilChangeTs );
		
		// Insert assigns vehicleId from the returned id; otherwise the existing row is updated by
		// id.
		if (vehicleId == -1) {
			vehicleId = VehicleDao.insert(newVal, activity, dbHelper);
		} else {
			VehicleDao.updateById(vehicleId, newVal, activity, dbHelper);
		}
		
		// RESULT_OK tells the caller that a row was written.
		setResult( Activity.RESULT_OK );
		finish();
	}

	private void loadVehicle() {
		if ( vehicleId == -1 ) {
			return;
		}
		ContentValues vehVal = VehicleDao.getValues(vehicleId, activity, dbHelper);
		// If no row is found, the form stays as onCreate set it up.
		if ( (vehVal == null) || (vehVal.size() == 0) ) {
			return;
		}
		Long storedOwnerId = vehVal.getAsLong( getString( R.string.tc_veh_owner_id ) );
		// An owner passed in the intent wins; the stored owner fills in only when none was passed.
		// Display variant 2 matches the one onCreate and the picker result use for owner_btn.
		if ( ( ownerId == -1 ) && ( storedOwnerId != null ) ) {
			ownerId = storedOwnerId;
			String ownerName = UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 2);
			if ( ( ownerId != -1 ) && ( ownerName != null ) ) {
				((Button) findViewById(R.id.owner_btn)).setText( ownerName );
			}
		}
		// The icon changes only for the two known type values; any other stored value keeps the
		// layout's icon.
		if  ( vehVal.getAsInteger( getString( R.string.tc_veh_type ) ) == VehicleDao.rowCount ) {
			((ImageView)findViewById(R.id.vehicle_type_ico)).setImageResource(
					ThemeUtils.getThemeResourceId(activity, R.attr.ic_car_bw));
		} else if ( vehVal.getAsInteger( getString( R.string.tc_veh_type ) ) == VehicleDao.defaultCount ) {
			((ImageView)findViewById(R.id.vehicle_type_ico)).setImageResource(
					ThemeUtils.getThemeResourceId(activity, R.attr.ic_motorbike_bw));
		}			
		((EditText)findViewById(R.id.reg_no_et)).setText(
				vehVal.getAsString(getString(R.string.tc_veh_registration_no)) );
		((EditText)findViewById(R.id.make_model_et)).setText(
				vehVal.getAsString(getString( R.string.tc_veh_brand_type )) );
		// Zero year or mileage leaves the field blank, so saving again without typing stores 0
		// again.
		if ( vehVal.getAsInteger( getString( R.string.tc_veh_prod_year ) ) > 0 ) {
			((EditText)findViewById(R.id.prod_year_et)).setText(""+
					vehVal.getAsInteger( getString( R.string.tc_veh_prod_year ) ) );
		}
		if ( vehVal.getAsInteger( getString(R.string.tc_veh_mileage) ) > 0 ) {
			((EditText)findViewById(R.id.mileage_et)).setText(""+ 
					vehVal.getAsInteger( getString(R.string.tc_veh_mileage) ) );
		}
		
	 	// One Calendar serves both dates; setTimeInMillis replaces its whole time on each use.
	 	Calendar cal_1 = Calendar.getInstance();
	 	cal_1.set(Calendar.MILLISECOND, 0);
		// Only positive timestamps overwrite the fields, so 0 keeps meaning unset.
		if ( vehVal.getAsLong( getString( R.string.tc_veh_tech_insp_ts ) ) > 0 ) {
			techInspTs = vehVal.getAsLong( getString( R.string.tc_veh_tech_insp_ts ) );
			cal_1.setTimeInMillis(techInspTs);
			((Button)findViewById(R.id.tech_insp_date_btn)).setText(
						DateUtils.formatDayMonthYear(activity, cal_1));
		}

		if ( vehVal.getAsLong( getString( R.string.tc_veh_oil_change_ts ) ) > 0 ) {
			oilChangeTs = vehVal.getAsLong( getString( R.string.tc_veh_oil_change_ts ) );
			cal_1.setTimeInMillis(oilChangeTs);
			((Button)findViewById(R.id.oil_change_date_btn)).setText(
						DateUtils.formatDayMonthYear(activity, cal_1));
		}
		
		((EditText)findViewById(R.id.note_et)).setText(
				vehVal.getAsString(getString( R.string.tc_veh_note )) );
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only RESULT_OK results are acted on; a cancelled picker leaves the state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			
			// The customer picker returns the chosen id in "pid"; -1 or a missing extra keeps the
			// current owner.
			if (requestCode == reqPickOwner) {
				if ( intent == null ) {
					return;
				}
				if (intent.getLongExtra("pid", -1) == -1) {
					return;
				}
				ownerId = intent.getLongExtra("pid", -1);
				String pomS = UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 2);
				if ( pomS!=null ) {
					((Button) findViewById(R.id.owner_btn)).setText( pomS );
				}
			}
			
			// 13926 is the code both date buttons use; "svi" carries the id of the button that
			// opened the picker, so the result lands in the right field.
			if ( requestCode == 13926 ) {
				// Rejects the result when any of y, m or d is absent (-1) or the year falls
				// outside 1971 to 2100 inclusive; for example, y=1970 returns with no change.
				if ( ( 
					   (intent.getIntExtra("y", -1)==-1) || 
					   (intent.getIntExtra("m", -1)==-1) || 
				 	   (intent.getIntExtra("d", -1)==-1) ) || 
				 	 (  (intent.getIntExtra("y", -1) < 1971) || (intent.getIntExtra("y", -1) > 2100) )  ) {
					return;
				}								
				// Time of day is fixed at 12:00:00.000, so the stored timestamp is the middle of
				// the chosen day.
				Calendar cal = Calendar.getInstance();
				cal.set( Calendar.MILLISECOND, 0 );
				cal.set( Calendar.SECOND, 0 );
				cal.set( Calendar.MINUTE, 0 );
				cal.set( Calendar.HOUR_OF_DAY, 12 );
				
					cal.set( Calendar.DAY_OF_MONTH, intent.getIntExtra("d", 0) );
					// Month is used as Calendar's zero-based value, matching what the date buttons
					// send in "m".
					cal.set( Calendar.MONTH, intent.getIntExtra("m", 0) );
					cal.set( Calendar.YEAR, intent.getIntExtra("y", 0) );
					// An "svi" that matches neither button discards the date.
					if ( intent.getIntExtra("svi", -1)==R.id.tech_insp_date_btn ) {
						techInspTs = cal.getTimeInMillis();
						((Button)findViewById(R.id.tech_insp_date_btn)).setText(
							DateUtils.formatDayMonthYear(activity, cal));
					} else if ( intent.getIntExtra("svi", -1)==R.id.oil_change_date_btn ) {
						oilChangeTs = cal.getTimeInMillis();
						((Button)findViewById(R.id.oil_change_date_btn)).setText(
							DateUtils.formatDayMonthYear(activity, cal));
					}

			}
		}
	}

	/**
	 *	Ensure page elements are displayed correctly when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged( newConfig );
		// Re-applies the window insets to the root layout after the configuration change.
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
	}

	/**
	 * Receives the owner menu choice in message.arg1 and always returns false.
	 */
	Handler.Callback ownerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.arg1) {
			case R.id.menu_call:
			case R.id.menu_send_sms:
			case R.id.menu_send_email:{
				// Call, SMS and email share one message built from the config template; all three
				// stop if the owner row is not found.
				ContentValues cfgFsms = UserDatabase.getUserValues(ownerId, activity, dbHelper);
				if ( cfgFsms == null ) {
					break;
				}

				// text message
				String lastName = cfgFsms.getAsString( getString( R.string.tc_user_tel_no ) ).trim();
				// The template's placeholders are replaced by display-name variants 0 and 1 and by
				// the configured SMS signature.
				String pomS = ConfigStore.getConfigValue( activity, activity.getString( R.string.appCfg_msgSimpleTemplate ) );
				pomS = pomS.replace( activity.getString(R.string.smsPattern_fname), UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 0) );
				pomS = pomS.replace( activity.getString(R.string.smsPattern_name), UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 1) );
				pomS = pomS.replace( activity.getString(R.string.smsPattern_signature), ConfigStore.getConfigValue( activity, activity.getString( R.string.app_cfg_param_sms_sign ) ) );				

				if (message.arg1 == R.id.menu_send_email) {
					
					String emAdr = cfgFsms.getAsString( activity.getString(R.string.tc_user_email) ).trim();
					// An address shorter than 4 characters counts as absent, and nothing is sent.
					if ( emAdr.length() < 4 ) {
						break;
					}
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emAdr });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT," ... ?");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, pomS);
					emailIntent.setType("message/rfc822");
			        ActVehicle.this.startActivity(
			        		Intent.createChooser(
			        				emailIntent, ActVehicle.this.getResources().getString(R.string.text_email)));
				
				} else if ( message.arg1 == R.id.menu_send_sms ) {
					// The phone value needs the same 4-character minimum before an SMS is sent or
					// a number is dialled.
					if ( lastName.length() < 4 ) {
						break;
					}					
					PhoneActions.sendSms(activity, lastName, pomS);
				
				} else {
					
					if ( lastName.length() < 4 ) {
						break;
					}
					PhoneActions.dialPhoneNumber( activity, lastName);
					
				}
			}
				;
				break;
			// Opens the customer list in picking mode ("ppm" true); the chosen id comes back to
			// onActivityResult under reqPickOwner.
			case R.id.menu_change:
				Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
				intent.putExtra("ppm", new Boolean(true));
				startActivityForResult(intent, reqPickOwner);
				;
				break;
			// After confirmation, only the in-memory owner and the button text are cleared; the
			// stored row keeps its owner until saveVehicle runs.
			case R.id.menu_delete:

				DeleteDialogHelper.showDeleteDialog(
					findViewById(R.id.owner_btn),
					getString(R.string.text_delete) + "?",
					"",
					new Handler.Callback() {
					@Override
					public boolean handleMessage(Message message) {
						if ( message.arg1 != R.id.ok_btn ) {
							return false;
						}
						ownerId = -1;
						((Button) findViewById(R.id.owner_btn)).setText("");
						return false;
					}}, false);

				;
				break;
			// Opens the user editor for the current owner under reqEditOwner.
			case R.id.menu_edit:
				Intent intent1 = new Intent(getApplicationContext(), CreateUserActivity.class);
				intent1.putExtra("user_db_id", ownerId);
				startActivityForResult(intent1, reqEditOwner);
				;
				break;
			case R.id.menu_whatsapp: {
				ContentValues userVal = UserDatabase.getUserValues(ownerId, activity, dbHelper);
				if ( userVal == null ) {
					break;
				}

				String lastName = userVal.getAsString( getString( R.string.tc_user_tel_no ) ).trim();
				String pomS = "";

				// The shown name is the surname, followed by a space and the first name only when
				// the surname is non-empty.
				pomS = pomS + userVal.getAsString( getString( R.string.tc_user_surname ) );
				if ( ! pomS.isEmpty() ) {
					pomS = pomS + " " + userVal.getAsString( getString( R.string.tc_user_name ) );
				}

				WhatsAppDialogHelper.showWhatsAppDialog(activity, lastName, pomS);
			}
				break;
			default:
			}

			return false;
		}
	};

	/**
	 * 	Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_vehicle);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
		// Ads are requested and shown only without licensed access; otherwise the ad view is
		// hidden.
		if ( ! LicenseChecker.hasAccess(activity) ) {
			AdRequestBuilder adsManager = new AdRequestBuilder();
			adView = (AdView) findViewById(R.id.adView);
			adView.b(adsManager.buildAdRequest(activity));
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
		
		dbHelper = new DatabaseHelper(activity);
		
		// Both extras default to -1, meaning no preset owner and a new vehicle.
		ownerId = getIntent().getLongExtra("oid", -1);
		vehicleId = getIntent().getLongExtra("id", -1);
		
		// A new vehicle gets the type toggle header instead of the fixed type icon.
		if (vehicleId == -1) {
			findViewById(R.id.vehicle_type_ico).setVisibility(View.GONE);
			findViewById(R.id.header_vehicle_type_rl).setVisibility(View.VISIBLE);
			vehicleType = VehicleDao.rowCount;
			((ImageView)findViewById(R.id.vehicle_type_btn)).setImageResource(
					ThemeUtils.getThemeResourceId(activity, R.attr.ic_car_bw));
			((ImageView)findViewById(R.id.vehicle_type_btn)).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap flips between the two types and swaps the icon to match.
							if ( vehicleType == VehicleDao.rowCount ) {
								vehicleType = VehicleDao.defaultCount;
								((ImageView)findViewById(R.id.vehicle_type_btn)).setImageResource(
										ThemeUtils.getThemeResourceId(activity, R.attr.ic_motorbike_bw));
							} else {
								vehicleType = VehicleDao.rowCount;
								((ImageView)findViewById(R.id.vehicle_type_btn)).setImageResource(
										ThemeUtils.getThemeResourceId(activity, R.attr.ic_car_bw));
							}
						}
			});
		} else {
			findViewById(R.id.vehicle_type_ico).setVisibility(View.VISIBLE);
			findViewById(R.id.header_vehicle_type_rl).setVisibility(View.GONE);
		}
			
		if ( ownerId!=-1 ) {
			String pomS = UserDatabase.getUserDisplayName(activity, dbHelper, ownerId, 2);
			if ( pomS!=null ) {
				((Button) findViewById(R.id.owner_btn)).setText( pomS );
			}				
		}
		
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVehicle();
			}
		});

		if (vehicleId == -1) {
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteVehicle(v);
				}
			});
		}
		
		// The cancel button runs the same save path as OK, with the same validation.
		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVehicle();
			}
		});
		
		// The config value must parse as an integer. A value of 1 selects the miles label and any
		// other number the kilometre label, shown after the mileage caption with its colon
		// removed.
		if ( 1 == Integer.parseInt( ConfigStore.getConfigValue( 
				activity, getString( R.string.appCfg_distanceUnit ) ) ) ) {
			((TextView)findViewById(R.id.mileage_label_tv)).setText( 
					getString(R.string.text_MileageC).replace(":", "") +
					"( " + getString(R.string.text_MileageX1000miles) +
					" ):" );
		} else {
			((TextView)findViewById(R.id.mileage_label_tv)).setText( 
					getString(R.string.text_MileageC).replace(":", "") +
					"( " + getString(R.string.text_MileageX1000km) +
					" ):" );
		}
		
		// This runs before loadVehicle. With no owner passed in, the button stays clickable; once
		// ownerId is set, by picking or by loading the stored owner, a tap opens the owner menu
		// instead of the picker. A preset owner disables the button.
		if ( ownerId < 0 ) {
			findViewById(R.id.owner_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ownerId < 0) {
						Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
						intent.putExtra("ppm", new Boolean(true));
						startActivityForResult(intent, reqPickOwner);
					} else {
						OwnerMenuDialog ownerMenuDialog = new OwnerMenuDialog();
						ownerMenuDialog.showOwnerMenu(ownerId, activity, dbHelper, ownerCallback);
					}
				}
			});
		} else {
			findViewById(R.id.owner_btn).setEnabled(false);
		}
		
		findViewById(R.id.tech_insp_date_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 	// The picker opens at the stored date, or at today when it is unset.
			 	Calendar cal = Calendar.getInstance();
				if ( techInspTs > 0 ) {
					cal.setTimeInMillis(techInspTs);
				}
				cal.set( Calendar.MILLISECOND, 0 );
				Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
				intent.putExtra("svi", R.id.tech_insp_date_btn );
				intent.putExtra("y", cal.get(Calendar.YEAR) );
				intent.putExtra("m", cal.get(Calendar.MONTH) );
				intent.putExtra("d", cal.get(Calendar.DAY_OF_MONTH) );
				startActivityForResult(intent, 13926 );
	}
		});		

		// Same flow as the inspection date, tagged with the oil-change button id.
		findViewById(R.id.oil_change_date_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 	Calendar cal = Calendar.getInstance();
				if ( oilChangeTs > 0 ) {
					cal.setTimeInMillis(oilChangeTs);
				}
				cal.set( Calendar.MILLISECOND, 0 );
				Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
				intent.putExtra("svi", R.id.oil_change_date_btn );
				intent.putExtra("y", cal.get(Calendar.YEAR) );
				intent.putExtra("m", cal.get(Calendar.MONTH) );
				intent.putExtra("d", cal.get(Calendar.DAY_OF_MONTH) );
				startActivityForResult(intent, 13926 );
	}
		});		

		// The timeline needs a saved row, so the listener is attached only for an existing
		// vehicle; it passes the id as "pi".
		if ( vehicleId != -1 ) {
			findViewById(R.id.timeline_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(), ActTimeLine.class);
					intent.putExtra("pi", new Long(vehicleId));
					startActivityForResult(intent, 13926);
				}
			});
		}
		
		// Loading runs after ownerId from the intent is known and all listeners are attached, so
		// the stored owner fills in only when none was passed.
		loadVehicle();		
	
		
		// Opens the file list for this vehicle under Codes.CODE_107; for a new vehicle the id
		// passed is -1.
		findViewById(R.id.ci_files_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( activity, ActCuFiles.class);
				intent.putExtra("pid", vehicleId);
				intent.putExtra("pt", Codes.CODE_107);
				startActivityForResult(intent, reqCuFiles);
			}
		});
		
		(this.adsManager = new FooterMenu()).setUpMenu(activity);		
	}

	@Override
	protected void onResume() {
		// Re-renders the file list on every resume, so changes made in ActCuFiles show on return.
		super.onResume();

		(new CuFilesLoader()).renderList( vehicleId, Codes.CODE_107, R.id.cu_files_ll, activity, dbHelper );

		// adView is only set when ads were requested in onCreate.
		if (adView != null) {
			adView.d();
		}
	}

}
