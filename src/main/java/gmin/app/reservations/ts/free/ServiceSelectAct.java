/*
 * Lets the user pick which stored services go into a reservation, set a price for each, and hand
 * the choice back to the caller. The static selectedServices list is the working state. onCreate
 * fills it from the incoming "svi" extra, checkbox and price-field listeners change it, and
 * refreshSummary reads it for the time and price totals. rebuildServiceRows rebuilds every row
 * from the database on each onStart and after an edit screen returns RESULT_OK. The OK button
 * turns the checked rows into an "id:1:price" list and returns it in the "svi" extra.
 */
package gmin.app.reservations.ts.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.FooterMenu;
import app.support.HistoryRow;
import app.support.ReservationDb;
import app.support.ReservationResult;
import app.support.ServiceDao;
import app.support.ServiceItemLoader;
import app.support.ThemeUtils;
import app.schedule.views.RateEntry;

import java.util.ArrayList;

/**
 * Row scans rely on a fixed view tree: text_rows_ll holds one plain LinearLayout per service, and
 * that row holds the ServiceCheckBox directly. Deeper nesting would hide the checkbox from
 * buildSelectionString and refreshSummary.
 */
public class ServiceSelectAct extends ComponentActivity {
	/**
	 * Kept so anonymous listeners and helper calls can pass the activity as a Context without
	 * writing ServiceSelectAct.this.
	 */
	ComponentActivity activity = this;
	/**
	 * Starts as a single space and is replaced in onCreate by a space plus the first payment-unit
	 * token; every price row shows it.
	 */
	String unitLabel = " ";
	private DatabaseHelper dbHelper;
	private ConfigStore cs;
	private int defaultSize = 48;
	private FooterMenu uiHelper;
	/**
	 * Holds RateEntry objects in which getStartMillis carries the service id, getRate the price
	 * and getCount the duration in minutes. It is reassigned on every onCreate, either parsed from
	 * "svi" or empty.
	 */
	private static ArrayList selectedServices;

	/**
	 * Carries the service id so a checked box found while scanning rows can be matched to its
	 * RateEntry.
	 */
	class ServiceCheckBox extends CheckBox {
		private long serviceId = 0;

		public ServiceCheckBox( Context context, long id ) {
			super( context );
			serviceId = id;
		}

		public long getServiceId() {
			return serviceId;
		}
	}

	/**
	 * Row body that rebuildServiceRows tags with the service id and gives a click listener that
	 * opens the edit screen.
	 */
	private class ServiceRowLayout extends LinearLayout {
		private long serviceId = 0;

		public ServiceRowLayout( Context context, long id ) {
			super( context );
			serviceId = id;
		}
	}

	/**
	 * Builds the result string from checked, enabled boxes only, in row order, each as
	 * "id:1:price". For example, ids 3 and 7 with rates 25.0 and 40.5 give "3:1:25.0,7:1:40.5".
	 */
	private String buildSelectionString() {
		String retParams = "";

		for( int rowOffs=0; rowOffs<((LinearLayout)findViewById( R.id.text_rows_ll )).getChildCount(); rowOffs++ ) {
			if( ((LinearLayout)findViewById( R.id.text_rows_ll )).getChildAt( rowOffs ) instanceof LinearLayout ) {
				LinearLayout currentRow = (LinearLayout)((LinearLayout)findViewById( R.id.text_rows_ll )).getChildAt( rowOffs );
				for( int columnOffs=0; columnOffs<currentRow.getChildCount(); columnOffs++ ) {
					if( currentRow.getChildAt( columnOffs ) instanceof ServiceCheckBox
							&& ((ServiceCheckBox)currentRow.getChildAt( columnOffs )).isChecked() ) {
						long svId = ((ServiceCheckBox)currentRow.getChildAt( columnOffs )).getServiceId();
						if( !retParams.isEmpty() ) {
							retParams += ",";
						}

						// A checked box with no matching RateEntry keeps this -1, so it is written
						// as "-1.0".
						double priceVal = -1;
						for( int i=0; i<selectedServices.size(); i++ ) {
							if(((RateEntry)selectedServices.get( i )).getStartMillis() == svId ) {
								priceVal = ((RateEntry)selectedServices.get( i )).getRate();
								break;
							}
						}
						retParams += Long.toString( svId ) + ":1:" + Double.toString( priceVal );
					}
				}
			}
		}
		return retParams;
	}

	/**
	 * Unchecking removes the entry from selectedServices, so a custom rate typed earlier is not
	 * kept if the box is checked again. Only checked boxes are counted when building strings.
	 */
	private void toggleService( long id, boolean checked ) {
		if( checked ) {
			// Guards against a duplicate entry, so a box checked again while its entry survives
			// keeps any edited rate.
			boolean found = false;
			for( Object selectedService : selectedServices ) {
				if( ((RateEntry) selectedService).getStartMillis() == id ) {
					found = true;
					break;
				}
			}

			if( !found ) {
				// Defaults come from the stored service. If the lookup throws, the entry keeps its
				// constructor values and is still added.
				RateEntry newRateEntry = new RateEntry( id, 0, -1.0 );
				try {
					newRateEntry.setRate( ServiceDao.getServiceValues( id, activity, dbHelper ).getAsDouble( getString( R.string.tc_srvc_price ) ) );
					newRateEntry.setCount( ( ServiceDao.getServiceValues( id, activity, dbHelper ).getAsInteger( getString( R.string.tc_srvc_def_dur_mins ) ) ) );
				} catch ( Exception ignored ) {}
				selectedServices.add( newRateEntry );
			}
		} else {
			// Only the first entry with this id is removed.
			for( int i=0; i<selectedServices.size(); i++ ) {
				if( ((RateEntry)selectedServices.get( i )).getStartMillis() == id ) {
					selectedServices.remove( i );
					break;
				}
			}
		}
		// Updates the totals right away; this runs for every user toggle because the listener is
		// attached after the initial check state is set.
		refreshSummary();
	}

	/**
	 * The returned "svi" extra uses the same format that onCreate parses, so passing it back in
	 * restores the checked set.
	 */
	private void returnSelection() {
		ContentValues returnCv = new ContentValues();
		returnCv.put(activity.getString(R.string.tc_rsv_srvcs), buildSelectionString() );

		Intent returnIntent = new Intent();
		returnIntent.putExtra( "svi", buildSelectionString() );
		setResult( Activity.RESULT_OK, returnIntent );

		finish();
	}

	/**
	 * Clears the row containers and rebuilds one row per stored service, so edits made in
	 * ServiceEditAct show up. Check state, durations and price colours are all re-derived from
	 * selectedServices and the database.
	 */
	private void rebuildServiceRows() {
		LinearLayout.LayoutParams llpRowsLL = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		llpRowsLL.setMargins( 0, 0, 0, 0 );
		llpRowsLL.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams llpCursorLL = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		llpCursorLL.setMargins( activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ), activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ) * 2,
				activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ), activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ) * 2 );
		llpCursorLL.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams llpCBLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		llpCBLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		llpCBLayoutParams.setMargins( (int)((float)getResources().getDimensionPixelSize( R.dimen.dialog_layout_padding )*1.3f), 0, (int)((float)getResources().getDimensionPixelSize( R.dimen.dialog_layout_padding )*1.3f), 0 );

		LinearLayout.LayoutParams llpFakeLayoutParams = new LinearLayout.LayoutParams( 1, ViewGroup.LayoutParams.WRAP_CONTENT );
		llpFakeLayoutParams.setMargins( 0, 0, 0, 0 );
		llpFakeLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		( (LinearLayout) findViewById( R.id.qty_rows_ll ) ).removeAllViews();
		( (LinearLayout) findViewById( R.id.text_rows_ll ) ).removeAllViews();

		// One drawable is shared by the real checkbox and the 1-pixel-wide trailing checkbox of
		// each row.
		int checkBoxResourceId = ThemeUtils.getThemeResourceId( activity, R.attr.cb_custom );

		for( final HistoryRow historyRow : ServiceDao.getAllServices( activity, dbHelper ) ) {
			final ServiceCheckBox serviceCheckbox = new ServiceCheckBox( activity, historyRow.getId() );
			serviceCheckbox.setButtonDrawable( checkBoxResourceId );
			serviceCheckbox.setPadding( 0, 0, 0, 0 );

			boolean found = false;
			for( Object selectedService : selectedServices ) {
				if( ((RateEntry) selectedService).getStartMillis() == historyRow.getId() ) {
					found = true;
					break;
				}
			}
			// The checked state is set before the listener is attached, so restoring it does not
			// call toggleService or change the list.
			if( found ) {
				serviceCheckbox.setChecked( true );
			}
			// A disabled service is shown unchecked and cannot be toggled. Its RateEntry, if any,
			// stays in the list but is ignored, because only checked boxes are counted.
			if( historyRow.getValues().getAsInteger( activity.getString( R.string.tc_srvc_enabled ) ) == 0 ) {
				serviceCheckbox.setChecked( false );
				serviceCheckbox.setEnabled( false );
			}
			serviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					toggleService(serviceCheckbox.getServiceId(), isChecked);
				}
			} );

			final CheckBox pseudoCursor = new CheckBox( activity );
			pseudoCursor.setButtonDrawable( checkBoxResourceId );
			pseudoCursor.setMaxWidth( 1 );
			pseudoCursor.setPadding( 0, 0, 0, 0 );
			TextView currentTextView = new TextView( activity );
			ThemeUtils.setTextViewStyle( activity, currentTextView, R.style.textInput_style );
			currentTextView.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textWhiteColor ) );
			if( historyRow.getValues().getAsInteger( activity.getString( R.string.tc_srvc_enabled ) ) == 0 ) {
				currentTextView.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textGrayColor ) );
			}
			currentTextView.setSingleLine();
			currentTextView.setText( historyRow.getValues().getAsString( activity.getString( R.string.tc_srvc_name ) ) );

			int durationMins;
			durationMins = historyRow.getValues().getAsInteger( activity.getString( R.string.tc_srvc_def_dur_mins ) );
			// Refreshes the stored duration of a selected entry, so the time total follows the
			// service's current default duration.
			for( int i=0; i<selectedServices.size(); i++ ) {
				if( ((RateEntry)selectedServices.get( i )).getStartMillis() == historyRow.getId() ) {
					((RateEntry)selectedServices.get( i )).setCount( durationMins );
					break;
				}
			}

			// Splits minutes into an hours part and a minutes part. For example, 90 gives "1" plus
			// the hours unit, two spaces, "30" and the minutes unit, while 45 gives only " 45"
			// plus the minutes unit.
			String durationStr = "";
			int durationInt = durationMins / 60;
			if( durationInt > 0 ) {
				durationStr = durationInt + activity.getString( R.string.text_unit_hours );
			}
			durationInt = durationMins % 60;
			if( durationInt > 0 ) {
				if( !durationStr.isEmpty() ) {
					durationStr += " ";
				}
				durationStr += " " + durationInt;
				durationStr += " " + activity.getString( R.string.text_unit_minutes );
			}
			TextView currentTextViewTimeCell = new TextView( activity );
			ThemeUtils.setTextViewStyle( activity, currentTextViewTimeCell, R.style.textInput_style );
			currentTextViewTimeCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textColor_r2 ) );
			currentTextViewTimeCell.setSingleLine();
			currentTextViewTimeCell.setText( "  " + durationStr + "  " );

			// A rate of -1, meaning unselected or an unpriced entry, falls back to the stored
			// service price.
			double rateValue = -1;
			for( Object selectedService : selectedServices ) {
				if( ((RateEntry) selectedService).getStartMillis() == historyRow.getId() ) {
					rateValue = ((RateEntry) selectedService).getRate();
					break;
				}
			}
			if( rateValue == -1 ) {
				rateValue = historyRow.getValues().getAsDouble( activity.getString( R.string.tc_srvc_price ) );
			}
			// Whole numbers drop decimals: 25.0 shows as "25" and 25.5 as "25.50". String.format
			// uses the default locale, so the separator may be a comma.
			String outFormat = (rateValue % 1 == 0) ? "%.0f" : "%.2f";

			final EditText serviceRateTextViewPriceCell = new EditText( activity );
			serviceRateTextViewPriceCell.setBackgroundResource( ThemeUtils.getThemeResourceId( activity, R.attr.textInputBackground ) );
			ThemeUtils.setTextViewStyle( activity, serviceRateTextViewPriceCell, R.style.textInput_style );
			serviceRateTextViewPriceCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textColor_r3 ) );
			serviceRateTextViewPriceCell.setSingleLine();
			serviceRateTextViewPriceCell.setText( "  " + String.format( outFormat, rateValue ) );

			// Blue marks a price that differs from the stored one; the same test runs again on
			// every keystroke below.
			try {
				if( rateValue != historyRow.getValues().getAsDouble( activity.getString( R.string.tc_srvc_price ) ) ) {
					serviceRateTextViewPriceCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textBlueColor ) );
				} else {
					serviceRateTextViewPriceCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textColor_r3 ) );
				}
			} catch( Exception ignored ) {}

			serviceRateTextViewPriceCell.setMinEms( 3 );
			serviceRateTextViewPriceCell.setGravity( Gravity.CENTER );
			serviceRateTextViewPriceCell.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
			serviceRateTextViewPriceCell.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

				@Override
				public void onTextChanged( CharSequence s, int start, int before, int count ) {
					try {
						// Commas are turned into dots before parsing, so both separators are
						// accepted. The leading spaces put in by setText are trimmed by
						// Double.parseDouble.
						double rateValueInner = Double.parseDouble( s.toString().replace( ",", "." ) );
						if( rateValueInner != historyRow.getValues().getAsDouble( activity.getString( R.string.tc_srvc_price ) ) ) {
							serviceRateTextViewPriceCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textBlueColor ) );
						} else {
							serviceRateTextViewPriceCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textColor_r3 ) );
						}
					} catch( Exception ignored ) {}
				}

				@Override
				public void afterTextChanged( Editable s ) {
					try {
						// A typed rate is saved only when the service already has an entry,
						// meaning it is checked. Text that fails to parse, such as an empty field,
						// leaves the old rate and skips the refresh.
						double rateValueInner = Double.parseDouble( s.toString().replace( ",", "." ) );
						for( int i=0; i<selectedServices.size(); i++ ) {
							if( ((RateEntry)selectedServices.get( i )).getStartMillis() == historyRow.getId() ) {
								((RateEntry)selectedServices.get( i )).setRate( rateValueInner );
								break;
							}
						}
						refreshSummary();
					} catch( Exception ignored ) {
					}
				}
			});
			// On losing focus, dots become commas for display; the parsers above turn them back
			// into dots.
			serviceRateTextViewPriceCell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange( View v, boolean hasFocus ) {
					if ( !hasFocus ) {
						serviceRateTextViewPriceCell.setText(serviceRateTextViewPriceCell.getText().toString().replace( ".", "," ) );
					}
				}
			});

			TextView currentTextViewUnitsCell = new TextView( activity );
			ThemeUtils.setTextViewStyle( activity, currentTextViewUnitsCell, R.style.textInput_style );
			currentTextViewUnitsCell.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textColor_r3 ) );
			currentTextViewUnitsCell.setSingleLine();
			currentTextViewUnitsCell.setText( unitLabel );

			ServiceRowLayout newServiceRowLayout = new ServiceRowLayout( activity, historyRow.getId() );
			newServiceRowLayout.setOrientation( LinearLayout.HORIZONTAL );
			newServiceRowLayout.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			newServiceRowLayout.setPadding( 0, 0, 0, 0 );

			ServiceRowLayout currentRowLayout = new ServiceRowLayout( activity, historyRow.getId() );
			currentRowLayout.setOrientation( LinearLayout.HORIZONTAL );
			currentRowLayout.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			currentRowLayout.setPadding( activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ), 0, activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ), 0 );
			currentRowLayout.setBackgroundResource( R.drawable.td_row_selector );
			currentRowLayout.addView( currentTextView, llpCursorLL );
			currentRowLayout.addView( currentTextViewTimeCell, llpCursorLL );
			currentRowLayout.addView( serviceRateTextViewPriceCell, llpCursorLL );
			currentRowLayout.addView( currentTextViewUnitsCell, llpCursorLL );
			currentRowLayout.addView( pseudoCursor, llpFakeLayoutParams );

			// Wraps the checkbox and the row body side by side; this is the level that the row
			// scans walk.
			LinearLayout rowContainer = new LinearLayout( activity );
			rowContainer.setOrientation( LinearLayout.HORIZONTAL );
			rowContainer.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			rowContainer.addView( serviceCheckbox, llpCBLayoutParams );
			rowContainer.addView( currentRowLayout, llpRowsLL );
			( (LinearLayout) findViewById( R.id.text_rows_ll ) ).addView( rowContainer, llpRowsLL );

			// Open in edit mode
			currentRowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// Request code 20392 is shared with the add button, and onActivityResult
					// ignores the code and rebuilds on any RESULT_OK.
					Intent i = new Intent( activity, ServiceEditAct.class);
					i.putExtra( "id", historyRow.getId() );
					startActivityForResult( i, 20392 );
				}
			});
		}
		// Runs once after all rows exist, so the totals match the restored selection even when the
		// list is empty.
		refreshSummary();
	}

	/**
	 * Recomputes both footer totals from the checked rows. Minutes are summed from each entry's
	 * count, and a selection string with rate 0 for unmatched ids is passed to ServiceItemLoader
	 * to price the order.
	 */
	private void refreshSummary() {
		ServiceItemLoader serviceItemLoader = new ServiceItemLoader();
		String totalOrderString = "";
		String selectionString = "";
		int totalServicesCount = 0;

		for( int i=0; i<( ( LinearLayout)findViewById( R.id.text_rows_ll ) ).getChildCount(); i++ ) {
			if( ( ( LinearLayout)findViewById( R.id.text_rows_ll ) ).getChildAt( i ) instanceof LinearLayout ) {
				LinearLayout currentRow = (LinearLayout)( (LinearLayout)findViewById( R.id.text_rows_ll ) ).getChildAt( i );
				for( int columnOffs=0; columnOffs<currentRow.getChildCount(); columnOffs++ ) {
					if ( currentRow.getChildAt( columnOffs ) instanceof ServiceCheckBox ) {
						if ( ((ServiceCheckBox) currentRow.getChildAt( columnOffs )).isChecked() ) {
							long svcId = ((ServiceCheckBox) currentRow.getChildAt( columnOffs )).getServiceId();
							// A checked box with no entry adds no time and is priced at 0 here,
							// unlike the -1 used in buildSelectionString.
							double rate = 0;
							for( Object selectedService : selectedServices ) {
								if( ( (RateEntry)selectedService ).getStartMillis() == svcId ) {
									totalServicesCount += ( (RateEntry)selectedService ).getCount();
									rate = ( (RateEntry)selectedService).getRate();
									break;
								}
							}
							if( !selectionString.isEmpty() ) {
								selectionString += ",";
							}
							selectionString += svcId + ":1:" + rate;
						}
					}
				}
			}
		}
		// With nothing checked, no price lookup runs and the total stays empty. Only text after
		// the first "/" in the total code is shown: "A/B" shows "B", and a code with no slash is
		// shown whole.
		if( !selectionString.isEmpty() ) {
			ArrayList<ReservationResult> priceResultItemsList = serviceItemLoader.buildServiceItems( activity, dbHelper, selectionString );

			for( ReservationResult prj:priceResultItemsList ) {
				if( prj.getLabel().equals( "S00R00U00N" ) ) {
					// Only the entry whose label equals this fixed tag supplies the total; if none
					// matches, the string stays empty and the price field below shows an empty
					// string.
					totalOrderString = prj.getCode();
				}
			}
		}

		( (TextView)findViewById( R.id.sum_time_tv ) ).setText( DateUtils.formatDuration( activity, totalServicesCount ) );
		( (TextView)findViewById( R.id.sum_price_tv ) ).setText( totalOrderString.substring( totalOrderString.indexOf( "/" ) + 1 ) );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );

		// Any successful child result rebuilds the rows; cancelled results leave the screen
		// unchanged.
		switch( resultCode ) {
			case Activity.RESULT_OK:
				rebuildServiceRows();
				break;
			default:
		}
	}

	@SuppressLint( "UseCompatLoadingForColorStateLists" )
	@Override
	public void onConfigurationChanged( @NonNull Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );

		// Set edge-to-edge insets again after configuration change
		ThemeUtils.applyEdgeToEdgeInsets( activity, R.id.act_layout );
	}

	@SuppressLint( "UseCompatLoadingForColorStateLists" )
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Set theme before any UI initialization. Must be invoked before setContentView().
		ThemeUtils.applyActivityTheme( activity );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.service_select_act );

		// Set edge-to-edge insets after setContentView()
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout );

		dbHelper = new DatabaseHelper( getApplicationContext() );
		cs = new ConfigStore( getApplicationContext() );

		// An absent or empty extra starts with no selection.
		if( getIntent().hasExtra( "svi" ) && !getIntent().getStringExtra( "svi" ).isEmpty() ) {
			selectedServices = ReservationDb.parseServiceItems( getIntent().getStringExtra( "svi" ) );
			for( int i=0; i<selectedServices.size(); i++ ) {
				// An entry parsed with rate -1 takes the stored price; if the lookup throws, it
				// keeps -1 and the rows fall back to the stored price later.
				if( ((RateEntry)selectedServices.get( i )).getRate() == -1 ) {
					try {
						((RateEntry)selectedServices.get( i )).setRate( ServiceDao.getServiceValues( ((RateEntry)selectedServices.get( i )).getStartMillis(), activity, dbHelper ).getAsDouble( getString( R.string.tc_srvc_price ) ) );
					} catch( Exception ignored ) {}
				}
				// Every parsed entry takes the current default duration, overriding whatever the
				// string held.
				try {
					((RateEntry)selectedServices.get( i )).setCount( (int)ServiceDao.getServiceValues( ((RateEntry)selectedServices.get( i )).getStartMillis(), activity, dbHelper ).getAsInteger( getString( R.string.tc_srvc_def_dur_mins ) ) );
				} catch( Exception ignored ) {}
			}
		} else {
			selectedServices = new ArrayList();
		}

		// Takes the first token of the trimmed payment-units setting, split on comma or space,
		// with a leading space. For example, "abc def" gives " abc", and an empty setting leaves a
		// single space.
		unitLabel = " " + (ConfigStore.getConfigValue( activity, activity.getString( R.string.appCfg_paymentUnits ) )).trim().split("[,\\ ]")[0];

		findViewById( R.id.add_btn ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				Intent i = new Intent( activity, ServiceEditAct.class);
				// An id of -1 asks the edit screen for a new service, unlike row clicks, which
				// pass an existing id.
				i.putExtra( "id", Long.valueOf( -1 ) );
				startActivityForResult( i, 20392 );
			}
		});

		findViewById( R.id.ok_btn ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				returnSelection();
			}
		});

		( uiHelper = new FooterMenu() ).setUpMenu( activity );
	}

	@Override
	protected void onDestroy() {
		// dbHelper stays null if onCreate fails before creating it, hence the check.
		if( dbHelper != null ) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here rather than in onCreate means rows also refresh whenever the activity
		// comes back into view.
		rebuildServiceRows();
	}
}
