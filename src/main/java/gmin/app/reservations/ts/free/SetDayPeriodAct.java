/*
 * Lets the user view and edit one employee's working period for one weekday, with the day and
 * employee passed in the launching intent. onCreate checks the extras, opens the database helper,
 * titles the screen and, when changes are allowed, wires the start and end time buttons and the
 * enabled checkbox. onStart sizes the day bar and calls refreshDisplay, which rereads the stored
 * period and redraws the bar, buttons and checkbox. Each edit is written through DayPeriodDb
 * straight away and then redisplayed from the stored row, so the OK button only closes the screen.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.dialog.TimePickerResult;

import app.schedule.views.TimeRangeView;

import app.support.ConfigStore;
import app.support.DateUtils;
import app.support.DatabaseHelper;
import app.support.DayPeriodDb;
import app.support.ThemeUtils;
import app.support.EmployeeDao;
import app.dialog.UiUtils;
import app.support.TimePicker2;

import java.util.Calendar;

public class SetDayPeriodAct extends androidx.activity.ComponentActivity {

	ComponentActivity activity = this;
	private DatabaseHelper dbHelper = null;
	int barWidth = -1;
	int barHeight = -1;
	int barMarginBottom = -1;
	/**
	 * Built in onStart and reused by every refreshDisplay, so refreshDisplay must not run before
	 * onStart has set it.
	 */
	LinearLayout.LayoutParams barLayoutParams = null;
	String dayName = "";
	/**
	 * Holds a Calendar DAY_OF_WEEK value from the "d" extra; -1 means missing and makes onCreate
	 * close the screen.
	 */
	int dayOfWeek = -1;
	int fromHour = -1;
	int fromMinute = -1;
	int toHour = -1;
	int toMinute = -1;
	long employeeId = -1;
	/**
	 * When false (from the "cis" extra), no listeners are attached, the controls are disabled and
	 * the bar is drawn as a disabled day.
	 */
	boolean changeAllowed = true;
	/**
	 * Parsed once in onCreate from the configured visible range and handed to both time pickers.
	 */
	int showFromHour, showFromMinute;
	int showToHour, showToMinute;
	int slotSize = -1;


	// Rebuilds the day bar, the time buttons and the checkbox from the stored period.
	private void refreshDisplay() {
		ConfigStore config = new ConfigStore(activity);
		// The shown hours are parsed again here into locals, hours only, because the bar takes no
		// minutes.
		int barWidth = this.barWidth;
		int barHeight = this.barHeight;
		// Config values are read as "H:MM" text and only the part before the colon is used, so
		// "08:30" gives 8.
		String from = config.readConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour));
		String to = config.readConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour));
		int showFromHour = Integer.parseInt(from.split(":")[0].trim());
		int showToHour = Integer.parseInt(to.split(":")[0].trim());
		// The bar and labels are built from the stored row rather than the fields, so after each
		// update they show what DayPeriodDb saved. getAsInteger returns null for a missing column,
		// and unboxing that into an int throws.
		ContentValues values = DayPeriodDb.getValuesByEmployeeAndDay(employeeId, dayOfWeek, getApplicationContext(), dbHelper);
		fromHour = values.getAsInteger(activity.getString(R.string.tc_dp_from_hour24));
		fromMinute = values.getAsInteger(activity.getString(R.string.tc_dp_from_mins));
		toHour = values.getAsInteger(activity.getString(R.string.tc_dp_to_hour24));
		toMinute = values.getAsInteger(activity.getString(R.string.tc_dp_to_mins));
		boolean isDayEnabled = values.getAsInteger(activity.getString(R.string.tc_dp_day_enabled)) != 0;
		// A read-only screen draws the bar as disabled whatever the stored flag, while the
		// checkbox below still shows the stored flag.
		if (!changeAllowed) isDayEnabled = false;
		TimeRangeView trv = new TimeRangeView(
				getApplicationContext(),
				barWidth, barHeight,
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp1),
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp2),
				ThemeUtils.getThemeColor(activity, R.attr.textColor_dp3),
				ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor),
				values.getAsInteger(activity.getString(R.string.tc_dp_from_hour24)),
				values.getAsInteger(activity.getString(R.string.tc_dp_from_mins)),
				values.getAsInteger(activity.getString(R.string.tc_dp_to_hour24)),
				values.getAsInteger(activity.getString(R.string.tc_dp_to_mins)),
				showFromHour, showToHour, isDayEnabled);
		// Each refresh drops the old bar and adds a freshly built TimeRangeView sized by
		// barLayoutParams.
		LinearLayout ll = findViewById(R.id.day_bar_ll);
		ll.removeAllViews();
		ll.addView(trv, barLayoutParams);
		// Only hour, minute and second are set; the date stays today's and does not affect the
		// formatted time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, fromHour);
		cal.set(Calendar.MINUTE, fromMinute);
		((Button)findViewById(R.id.from_btn)).setText(DateUtils.formatTimeOfDay(activity, cal));
		cal.set(Calendar.HOUR_OF_DAY, toHour);
		cal.set(Calendar.MINUTE, toMinute);
		((Button)findViewById(R.id.to_btn)).setText(DateUtils.formatTimeOfDay(activity, cal));
		// Only a stored 1 checks the box. Setting the state the box already has does not fire its
		// change listener, so a refresh started by that listener does not loop.
		if (values.getAsInteger(activity.getString(R.string.tc_dp_day_enabled)) == 1)
			((CheckBox)findViewById(R.id.enabled_cb)).setChecked(true);
		else
			((CheckBox)findViewById(R.id.enabled_cb)).setChecked(false);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyActivityTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_day_period);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

		// intent extras: "d" = day of week, "e" = employee id, "cis" = changes allowed
		if (!getIntent().hasExtra("d")) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		// A missing "e" leaves the employee id at -1, and a missing "cis" allows changes.
		employeeId = getIntent().getLongExtra("e", -1L);
		dayOfWeek = getIntent().getIntExtra("d", -1);
		changeAllowed = getIntent().getBooleanExtra("cis", true);
		if (dayOfWeek == -1) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		dbHelper = new DatabaseHelper(getApplicationContext());
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK picks that weekday, %tA formats its full name in the default locale, and the
		// first letter is uppercased, so Calendar.MONDAY (2) gives "Monday" even where names are
		// written in lower case.
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		dayName = String.format("%tA", calendar);
		dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
		ContentValues values = EmployeeDao.getEmployeeValues(employeeId, activity, dbHelper);
		String title = dayName + " : ";
		title += values.getAsString(activity.getString(R.string.tc_emp_name));
		((TextView)findViewById(R.id.hdr_lbl)).setText(title);
		ConfigStore config = new ConfigStore(activity);
		String from = config.readConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour));
		String to = config.readConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour));
		// Unlike refreshDisplay, the minutes after the colon are parsed too, so a value without a
		// colon throws here.
		showFromHour = Integer.parseInt(from.split(":")[0].trim());
		showFromMinute = Integer.parseInt(from.split(":")[1].trim());
		showToHour = Integer.parseInt(to.split(":")[0].trim());
		showToMinute = Integer.parseInt(to.split(":")[1].trim());
		// 15 stays as the slot size whenever reading or parsing the configured value throws, since
		// the exception is swallowed.
		slotSize = 15;
		try {
			slotSize = Integer.parseInt(config.readConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
		} catch (Exception ex) { }

		if (changeAllowed) {
			(findViewById(R.id.from_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker gets the current start time and the configured shown hours; its
					// choice comes back in the Handler callback below.
					TimePicker2 tp2 = new TimePicker2();
					tp2.show(activity,
							"",
							fromHour, fromMinute, 5,
							showFromHour, showToHour, -1, -1, R.id.from_btn,
							new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									if (msg != null && msg.obj != null && msg.obj instanceof TimePickerResult) {
										((TimePickerResult) msg.obj).getViewId();
										int selHour = ((TimePickerResult) msg.obj).getHour();
										int selMin = ((TimePickerResult) msg.obj).getMinute();
										// An unchanged choice is ignored, so closing the picker on
										// the start time writes nothing and skips the refresh.
										if (selHour != ((TimePickerResult) msg.obj).getInitialHour() || selMin != ((TimePickerResult) msg.obj).getInitialMinute()) {
											Calendar cal = Calendar.getInstance();
											fromHour = selHour;
											fromMinute = selMin;
											cal.set(Calendar.SECOND, 0);
											cal.set(Calendar.HOUR_OF_DAY, fromHour);
											cal.set(Calendar.MINUTE, fromMinute);
											((Button)findViewById(R.id.from_btn)).setText(DateUtils.formatTimeOfDay(getApplicationContext(), cal));
											// The update carries the day and both ends of the
											// period, the end taken from the fields. For example,
											// choosing 09:00 against a stored 08:00–16:00 writes
											// 09:00 and 16:00.
											ContentValues values = new ContentValues();
											values.put(activity.getString(R.string.tc_dp_calendar_day), dayOfWeek);
											values.put(activity.getString(R.string.tc_dp_from_hour24), fromHour);
											values.put(activity.getString(R.string.tc_dp_from_mins), fromMinute);
											values.put(activity.getString(R.string.tc_dp_to_hour24), toHour);
											values.put(activity.getString(R.string.tc_dp_to_mins), toMinute);
											DayPeriodDb.updateByEmployeeAndDay(employeeId, dayOfWeek, values, activity, dbHelper);
											refreshDisplay();
										}
									}
									// Returning false reports the message as not handled by this
									// callback.
									return false;
								}
							},
							((TextView)findViewById(R.id.from_btn))
					);
				}
			});

			(findViewById(R.id.to_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePicker2 tp2 = new TimePicker2();
					tp2.show(activity,
							"",
							toHour, toMinute, 5,
							showFromHour, showToHour, -1, -1,
							R.id.to_btn,
							new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									if (msg != null && msg.obj != null && msg.obj instanceof TimePickerResult) {
										((TimePickerResult) msg.obj).getViewId();
										int selHour = ((TimePickerResult) msg.obj).getHour();
										int selMin = ((TimePickerResult) msg.obj).getMinute();
										// Same rule as the start picker: an unchanged end time
										// writes nothing.
										if (selHour != ((TimePickerResult) msg.obj).getInitialHour() || selMin != ((TimePickerResult) msg.obj).getInitialMinute()) {
											Calendar cal = Calendar.getInstance();
											toHour = selHour;
											toMinute = selMin;
											cal.set(Calendar.SECOND, 0);
											cal.set(Calendar.HOUR_OF_DAY, toHour);
											cal.set(Calendar.MINUTE, toMinute);
											((Button)findViewById(R.id.to_btn)).setText(DateUtils.formatTimeOfDay(getApplicationContext(), cal));
											// Mirrors the start picker's update, keeping the start
											// time from the fields while writing the newly chosen
											// end.
											ContentValues values = new ContentValues();
											values.put(activity.getString(R.string.tc_dp_calendar_day), dayOfWeek);
											values.put(activity.getString(R.string.tc_dp_from_hour24), fromHour);
											values.put(activity.getString(R.string.tc_dp_from_mins), fromMinute);
											values.put(activity.getString(R.string.tc_dp_to_hour24), toHour);
											values.put(activity.getString(R.string.tc_dp_to_mins), toMinute);
											DayPeriodDb.updateByEmployeeAndDay(employeeId, dayOfWeek, values, activity, dbHelper);
											refreshDisplay();
										}
									}
									return false;
								}
							},
							((TextView)findViewById(R.id.to_btn))
					);
				}
			});


			((CheckBox)findViewById(R.id.enabled_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the enabled flag is written, as 1 or 0, leaving the stored times as
					// they are.
					ContentValues values = new ContentValues();
					if (isChecked) {
						values.put(activity.getString(R.string.tc_dp_day_enabled), 1);
					} else {
						values.put(activity.getString(R.string.tc_dp_day_enabled), 0);
					}
					DayPeriodDb.updateByEmployeeAndDay(employeeId, dayOfWeek, values, activity, dbHelper);
					// The redraw makes the bar show the new enabled state at once.
					refreshDisplay();
				}
			});
		}
		else {
			(findViewById(R.id.from_btn)).setEnabled(false);
			(findViewById(R.id.to_btn)).setEnabled(false);
			(findViewById(R.id.enabled_cb)).setEnabled(false);
		}

		(findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edits are already stored, so OK only reports RESULT_OK and closes.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}


	@Override
	protected void onDestroy() {
		// dbHelper is null when onCreate returned early on bad extras.
		if (dbHelper != null) dbHelper.close();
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
		// The day bar takes 80% of the screen width, e.g. a 1080 px wide screen gives an 864
		// px bar.
		barWidth = (int)(UiUtils.getScreenWidth(activity) * 0.8);
		// The bar is twice the graphics text size tall, with a fixed 10 px top margin and the
		// configured bottom margin.
		barHeight = 2 * getResources().getDimensionPixelSize(R.dimen.dailyPeriods_graphicsTextSize_sp);
		barMarginBottom = getResources().getDimensionPixelSize(R.dimen.dailyPeriods_dayLbl_marginBottom);
		barLayoutParams = new LinearLayout.LayoutParams(barWidth, barHeight);
		barLayoutParams.setMargins(0, 10, 0, barMarginBottom);
		// onStart runs after onCreate has set dbHelper, employeeId and dayOfWeek, so the first
		// refresh can read the stored row. It runs again each time the screen restarts, rereading
		// the stored period.
		refreshDisplay();
	}


}
