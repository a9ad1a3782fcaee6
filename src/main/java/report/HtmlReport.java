/*
 * Builds HTML report files from the app's SQLite tables (reservations, customer groups, services,
 * employees, customers, absences and to-do tasks) and opens them in ActHtmlViewer. Each export
 * creates a FileWriter in an "HTML" folder, writes the shared header from a raw resource, appends
 * tables built from cursor queries, and ends with a footer and closing tags. Most exports then
 * start the viewer with a Uri from AuthHelper. If the writer cannot be created, showResultDialog
 * reports failure and the export stops; later write errors are caught per call and ignored. The
 * calendar export positions boxes with writeTimeLabels and writeDayColumn, which share the static
 * groupColors array that resolveThemeColors refreshes.
 */
package report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.dialog.DateFormatter;

import app.cloud.AuthHelper;

import app.schedule.views.LayoutBlock;

import app.support.AbsenceRepository;
import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.ReservationDb;
import app.support.ReservationRepository;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.TodoTaskDao;
import app.support.UserDao;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.SearchReservationActivity;
import gmin.app.reservations.ts.free.DayViewBuilder;
import gmin.app.reservations.ts.free.tdl.ToDoTasksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.todo.ui.TodoListAdapter;

/**
 * Abstract and made only of static members, so it works as a holder of report functions and is
 * never instantiated directly. The static synchronized methods share the class lock, so
 * exportFullReport, exportCalendarReport and showResultDialog never run at the same time on
 * different threads.
 */
public abstract class HtmlReport {
	/**
	 * Shared, mutable color table that writeDayColumn indexes by a layout block's group index, so
	 * group indexes must fall in 0 to 15. Entry 0 keeps its literal value. Entries 1 to 15 are
	 * overwritten with the current theme's colors by resolveThemeColors each time writeDayColumn
	 * runs, so their literals matter only before the first calendar export.
	 */
	static final String [] groupColors = {"#ffffff", "#aaccaa", "#aabbfe", "#dd9988", "#cccc88", "#99cec3", "#c692de", "#db91de",
			"#c2d587", "#77b6c6", "#d1b777", "#b7cafa", "#a7daea", "#b1ceb7", "#fba7da", "#e7b1a1"};
	
	/**
	 * String.valueOf turns a null value into the text "null" before escaping, so a null cursor
	 * field prints as that word instead of throwing. The escaping keeps stored text from being
	 * read as markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Closes the currently open table, so the caller must already have opened a table with three
	 * columns. The absence report passes its day total here: absences of 2 and 3 days give a bold
	 * 5 in the second cell. Any exception from the writer is ignored.
	 */
	private static void writeTotalRow(Activity act, FileWriter fw, int sumMins) {
		try {
			fw.append("<tr><td id=\"cgrpnm\"><b>" +act.getString(R.string.text_SumC) +
					"</b></td><td><b>" + sumMins + "</b></td><td></td></tr></table><p><br><br></p>");			
		} catch (Exception e1) {}
	}

	/**
	 * Appends a total row with colNr - 1 cells: one label cell, colNr - 3 empty cells from the
	 * loop, then the price cell. colNr 5 gives label, two blanks and price; colNr 4 gives label,
	 * one blank and price. A colNr below 2 writes nothing. The table is left open for the caller
	 * to close.
	 */
	private static void writePriceRow(Context ctx, FileWriter fw, double sumDbl, int colNr) {
		if( colNr < 2 )
			return;
		// The pattern prints at most two decimals and drops trailing zeros: 12.5 stays 12.5, 10.0
		// becomes 10 and 3.456 becomes 3.46.
		NumberFormat formatter = new DecimalFormat("#.##");
		// Only the first token of the configured payment units is shown, splitting on spaces or
		// commas, so a setting of "EUR, USD" yields " EUR". The token is escaped and gets a
		// leading space to separate it from the amount.
		String units = " " + htmlText(ConfigStore.getConfigValue(ctx, ctx.getString(R.string.appCfg_paymentUnits)).
				split( "[\\ ,]")[0].trim());
		String priceRow = 
			"<td id=\"cdt1\">" +
				"<table class=\"bwrdo\">" +
					"<tr>" +
						"<td id=\"c1\">" +
							"<i>" + ctx.getString(R.string.text_PriceC) + "</i>" +
						"</td>" +
						"<td id=\"rgt\">&nbsp;<b>" + formatter.format(sumDbl) + "</b> " + units + "</td>" +
					"</tr>" +
				"</table>" +
			"</td>";
			// The label, filler and price cells are appended in that order so the price lands in
			// the last column of the caller's table. An IOException drops the rest of the row
			// without notice.
			try {
				fw.append("<tr>");
 					fw.append("<td id=\"cdt1\">" + 
						"<i><b>" + ctx.getString(R.string.text_SumC) + "</b></i>" +
							"</td>");
					// Writes max(0, colNr - 3) empty cells, so none for colNr 2 or 3.
					for( int i=2; i<colNr-1; i++ )
						fw.append("<td></td>");
					fw.append("<td>" + priceRow + "</td>");
				fw.append("</tr>");
			} catch (IOException e) {}
	}
	
	/** 
	 * Writes the reservations table to the html file, without closing the file
	 * @param topOffs -1 when not needed or the value in pixels 
	 */
	private static void writeReservations(Activity act, DatabaseHelper dbb, ConfigStore ddbb, long empId, long fromTimeTS, long toTimeTS, FileWriter fw, int topOffs ) {		
		// Column visibility comes from boolean flags in the app's private preferences file named
		// after the package. Every flag defaults to true, so a key that was never saved shows its
		// column.
		final SharedPreferences preferences = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
		// With a pixel offset, the table is wrapped in an absolutely positioned div so it sits
		// below the calendar grid. exportFullReport passes -1, and there the table simply flows
		// after the earlier content.
		if( topOffs != -1 )
			try {
				fw.append("<div  style=\" position: absolute; top: " + topOffs + "px; " +
						"left: 20px; text-align: center; color: #000;\">");	
			} catch (IOException e) {		
				e.printStackTrace();
			}
		try {
			// Header cells are chosen by the same preference flags that the row loop checks again,
			// so a column added here must also be added to the row and payment rows. Customer and
			// vehicle share one column: its header reads Customer when participants are shown, and
			// Vehicle when only the vehicle flag is on.
			fw.append("<table class=\"bbrdo\"><tr><th>" + act.getString(R.string.text_appoitment_date) +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_dur), true ) )
				fw.append("<th>" + act.getString(R.string.text_reserv_duration) +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_employee), true ) )
				fw.append("<th>" + act.getString(R.string.text_WorkStationC) +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_title), true ) )
				fw.append("<th>" + act.getString(R.string.text_Title) +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_participants), true ) )
				fw.append("<th>" + act.getString(R.string.text_Customer) +"</th>");
			else if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_vehicle), true ) )
				fw.append("<th>" + act.getString( R.string.text_VehicleC ).replace(":", "") +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_srvcs), true ) )
				fw.append("<th>" + act.getString(R.string.text_ServicesC) +"</th>");
			if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_desc), true ) )
				fw.append("<th>" + act.getString(R.string.text_Description) +"</th>");
			fw.append("</tr>");			
		} catch (IOException e) {}

			// The bounds are widened to whole days: the start moves to 00:00:00 of its day and the
			// end to 23:59:00 of its day, with milliseconds left as they were. A value of -1
			// leaves that side of the range open.
			Calendar cal = Calendar.getInstance();
			if( fromTimeTS != -1) {
				cal.setTimeInMillis( fromTimeTS );
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				fromTimeTS = cal.getTimeInMillis();
			}
			if( toTimeTS != -1) {
				cal.setTimeInMillis( toTimeTS );
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				toTimeTS = cal.getTimeInMillis();
			}
        
			// The query fetches every reservation that is not in the cached state. The employee
			// and date-range filters are applied in Java inside the loop, not in SQL.
			String tbl = act.getString(R.string.db_tbl_reservation);
			String[] cols = new String[] {
					act.getString(R.string.tc_rsv_emp_id),
					act.getString(R.string.tc_rsv_year),
					act.getString(R.string.tc_rsv_month),
					act.getString(R.string.tc_rsv_day),
					act.getString(R.string.tc_rsv_hour),
					act.getString(R.string.tc_rsv_minute),
					act.getString(R.string.tc_rsv_end_hour),
					act.getString(R.string.tc_rsv_end_minute),
					act.getString(R.string.tc_rsv_duration),
					act.getString(R.string.tc_rsv_title),
					act.getString(R.string.tc_rsv_note),
					act.getString(R.string.tc_rsv_progress_note),					
					act.getString(R.string.tc_rsv_grp_id),
					act.getString(R.string.tc_rsv_vehicle_id),
					act.getString(R.string.tc_rsv_persons_list),
					act.getString(R.string.tc_rsv_srvcs)
					};
			String orderby = act.getString(R.string.tc_rsv_year) + "," + 
					act.getString(R.string.tc_rsv_month) + "," +
					act.getString(R.string.tc_rsv_day) + "," +
					act.getString(R.string.tc_rsv_hour) + "," +
					act.getString(R.string.tc_rsv_minute);
			
			String filter = act.getString(R.string.tc_rsv_state) +" <> ? " ;
			
			String[] filterParams = new String[] {
					""+act.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
					};
		
			// Rows come back sorted by year, month, day, hour and minute, so the report rows need
			// no further sorting.
			SQLiteDatabase db = dbb.getReadableDatabase();
			Cursor cursor = db.query(tbl, cols, filter, filterParams, null, null, orderby, null);
			ContentValues details = new ContentValues();
			int year, mon, day;
			int hr, m;
			int timem;
			long id;
		
			double totalCost = 0;
			
			// Because this is a do-while, each continue below jumps to the moveToNext condition.
			// Skipped rows therefore still advance the cursor, and they never reach the total
			// cost.
			if( cursor != null && cursor.moveToFirst() ) {
				do {
					year = cursor.getInt(cursor.getColumnIndex(act.getString(R.string.tc_rsv_year) ));
					mon = cursor.getInt(cursor.getColumnIndex(act.getString(R.string.tc_rsv_month)));
					day = cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_day)));
					hr = cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_hour)));
					m  = cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_minute)));
					timem =   DateUtils.minutesBetween(cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_hour))), 
							cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_minute))),
							cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_end_hour))), 
							cursor.getInt(cursor.getColumnIndex( act.getString(R.string.tc_rsv_end_minute)))
							);
					id = cursor.getLong(cursor.getColumnIndex(act.getString(R.string.tc_rsv_emp_id)));
					
					// A reservation whose group is missing, or whose group has its available flag
					// at 0, is left out of the report entirely, including the payment total.
					details = GroupRepository.loadGroupById(cursor.getLong(cursor.getColumnIndex(act.getString(R.string.tc_rsv_grp_id))), act, dbb);
					if( details == null || details.getAsInteger(act.getString(R.string.tc_cugrp_available)) == 0 )
						continue;
					
					// An empId of -1 means all employees; any other value lists only that
					// employee's reservations.
					if( empId != -1 && empId != id ) continue;
					// The stored month is zero-based, as Calendar expects. The SQL filters
					// elsewhere in the class add 1 to it for the same reason.
					cal.set(year, mon, day, hr, m);
			
					
					if( fromTimeTS != -1 && cal.getTimeInMillis() < fromTimeTS)
						continue; //out of range
					if( toTimeTS != -1 && cal.getTimeInMillis() > toTimeTS)
						continue; //out of range
					
					String dateString = String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
					// The weekday is cut to two letters, the first in upper case and the second in
					// lower case, so an abbreviation "tue" becomes "Tu". A one-letter abbreviation
					// is kept as it is. The format ignores its second cal argument.
					String dayOfWeek = String.format(Locale.getDefault(),"%ta", cal, cal).substring(0,1).toUpperCase();
					if( String.format(Locale.getDefault(),"%ta", cal, cal).length() > 1 )
						dayOfWeek += String.format(Locale.getDefault(),"%ta", cal, cal).substring(1,2).toLowerCase();
					
					String clock = DateUtils.formatClock(act, hr, m);

					String duration = formatDuration(act, timem);
					
					// Vehicle text is looked up only when the vehicle flag is on and the id is not
					// negative. A null or empty registration falls back to an empty string, and a
					// found one is escaped.
					long vId = -1;
					String vehicleInfo = "";
					if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_vehicle), true ) ) {
						vId = cursor.getLong(cursor.getColumnIndex(act.getString(R.string.tc_rsv_vehicle_id)));
						if( vId >= 0 ) {
							vehicleInfo = 
									VehicleDao.getRegistrationNo(vId, act, dbb);
							if( vehicleInfo != null && !vehicleInfo.isEmpty() )
								vehicleInfo = TextUtils.htmlEncode(vehicleInfo);
							else vehicleInfo = "";
						}
					}
					ContentValues userData;
					
					// The customer cell starts from the vehicle text, so the vehicle and the
					// participants share one cell, separated by ",<br>". For vehicle V and one
					// customer with surname S and name N, the cell becomes V,<br>S N. An empty
					// surname adds no leading space. Ids with no user record are skipped.
					String persons = vehicleInfo;
					if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_participants), true ) ) {
						ArrayList<Long> c = ReservationDb.parseIdList(cursor.getString(cursor.getColumnIndex(act.getString(R.string.tc_rsv_persons_list))));			
						for( long lo : c ) {
							userData = UserDatabase.getUserValues( lo, act, dbb);
							if( userData != null ) {
								if( persons.length() > 0 ) persons += ",<br>";
									
								if( userData.getAsString(act.getString(R.string.tc_user_surname)).length() > 0 )
									persons += htmlText(userData.get(act.getString(R.string.tc_user_surname))) + " ";
								
								persons += htmlText(userData.get(act.getString(R.string.tc_user_name)));
							}
						}
					}
					
						// The service summary gives display text under "txt" and a price under
						// "tot". Only rows that reach this point add to totalCost, so filtered-out
						// reservations never count.
						String services = "";
						ContentValues resServicesData = ReservationDb.buildServiceSummary(cursor.getString(cursor.getColumnIndex(act.
								getString(R.string.tc_rsv_srvcs))), act, dbb);
						if( resServicesData != null  ) {
							services = resServicesData.getAsString("txt");
							totalCost += resServicesData.getAsDouble("tot");
						}
					
					// Progress notes are appended under a dashed separator line only when they are
					// non-empty; otherwise the description cell shows just the note.
					String note =
							cursor.getString(cursor.getColumnIndex(act.getString(R.string.tc_rsv_note)));
					String progressNotes = cursor.getString(cursor.getColumnIndex(act.getString(R.string.tc_rsv_progress_note)));
					if( progressNotes != null && !progressNotes.isEmpty() )
						note = note + "\n" + "-------" + "\n" + progressNotes;
					
					// Text is escaped before newlines become <br>, so the inserted tags survive
					// while stored markup is shown literally. The customer cell is written when
					// either the participants or the vehicle flag is on, which matches the header
					// logic. persons is already escaped piece by piece, so it is not escaped
					// again.
					try {
						fw.append("<tr>");
							fw.append("<td><b>" + dayOfWeek + "</b>&nbsp;&nbsp;&nbsp;" + dateString +
									"&nbsp;&nbsp;&nbsp;<b>" + clock + "</b></td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_dur), true ) )
								fw.append("<td>" + duration + "</td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_employee), true ) )
								fw.append("<td>" + htmlText(EmployeeDao.getEmployeeName(id, act, dbb)) + "</td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_title), true ) )
								fw.append("<td>" + htmlText(cursor.getString(cursor.getColumnIndex(act.getString(R.string.tc_rsv_title)))) + "</td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_participants), true ) ||
								preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_vehicle), true ) )
								fw.append("<td>" + persons + "</td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_srvcs), true ) )
								fw.append("<td>" + htmlText(services).replace("\n", "<br>") + "</td>");
							if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_desc), true ) )
								fw.append("<td>" + htmlText(note).replace("\n", "<br>") + "</td>");
						fw.append("</tr>");
					} catch (IOException e) {}
					
				} while( cursor.moveToNext() );
				
				// The cursor close, the payment row and the closing table and div tags sit inside
				// this branch. They are written only when the query returned at least one row.
				cursor.close();
				// The payment row is added when the include-payments preference is on, which is
				// the default. Its figure is the sum of the "tot" values of the listed rows.
				if( preferences.getBoolean( act.getString(R.string.appShPref_htmlDlg_inc_payments), true ) ) {
					NumberFormat formatter = new DecimalFormat("#.##");
					String units = " " + htmlText(ConfigStore.getConfigValue(act, act.getString(R.string.appCfg_paymentUnits)).
							split( "[\\ ,]")[0].trim());
					String priceRow = 
						"<td id=\"cdt1\">" +
							"<table class=\"bwrdo\">" +
								"<tr>" +
									"<td id=\"c1\">" +
										"<i>" + act.getString(R.string.text_PriceC) + "</i>" +
									"</td>" +
									"<td id=\"rgt\">&nbsp;<b>" + formatter.format(totalCost) + "</b> " + units + "</td>" +
								"</tr>" +
							"</table>" +
						"</td>";
						try {
							fw.append("<tr>");
								fw.append("<td id=\"cdt1\">" + 
									"<i><b>" + act.getString(R.string.text_SumC) + "</b></i>" +
										"</td>");
								
								// The sum label fills the first cell. With the services column
								// hidden, the price cell follows it directly. Otherwise one empty
								// cell is written for each visible column before services, then
								// the price, then a blank under the description, so the price
								// lines up under the services header.
								if( !preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_srvcs), true ) )
									fw.append(priceRow);
								else {
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_dur), true ) )
										fw.append("<td></td>");
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_employee), true ) )
										fw.append("<td></td>");
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_title), true ) )
										fw.append("<td></td>");
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_participants), true ) )
										fw.append("<td></td>");
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_srvcs), true ) )
										fw.append(priceRow);
									if( preferences.getBoolean( act.getString(R.string.appShPref_htmlRsv_desc), true ) )
										fw.append("<td></td>");
								}
							fw.append("</tr>");
						} catch (IOException e) {}
				}
				try {
					fw.append("</table>");
					if( topOffs != -1 )
						fw.append("</div>");
				} catch (IOException e) {}
			}
	}

	/**
	 * The footer is an unpositioned div, so it flows after whatever was written last; the calendar
	 * export writes its own absolutely positioned variant instead. The app name is wrapped in
	 * single quotes.
	 */
	public static void writeFooter (FileWriter fw, Context c) {
		try {
			fw.append("<div class=\"lbl\" style=\" " +
					"left: 20px; text-align: center; color: #000;\">'"+
					c.getString(R.string.app_name) + "' " + 
					c.getResources().getString(R.string.text_fotterLogoSuffix) + "</div>");
		} catch (IOException e) {}		
	}

	/**
	 * Builds the text from whole hours and leftover minutes, separated by a newline. 135 gives "2
	 * <hours>\n15 <minutes>", 60 gives only "1 <hours>" and 45 gives "45 <minutes>". Zero or a
	 * negative value gives an empty string. The unit words come from string resources.
	 */
	private static String formatDuration(Context ctx, int duration) {
		String duration_text = "";
		if( duration >= 60 )
			duration_text = (duration/60) + " " + ctx.getString(R.string.text_unit_hours);
		if( duration%60 > 0 ) {
			if( duration > 60 )
				duration_text = duration_text + "\n" + (duration%60) + " " + ctx.getString(R.string.text_unit_minutes);
			else
				duration_text = (duration%60) + " " + ctx.getString(R.string.text_unit_minutes);
		}
		return duration_text;
	}
		
	/** Exports html from group reservation table  
	 * @param actC - current activity
	 * @param dbb - database instance
	 * @param id - of group to report
	 * @param cStart - calendar of window range start
	 * @param cEnd - calendar of window range end 
	 * @param path - file directory to store in 
	 * @param fname - the file name 
	 * */	
	public static void exportGroupReport(Activity actC, DatabaseHelper dbb, 
			long id, Calendar cStart, Calendar cEnd,
			String path, String fname) {
		String tbl = "", orderby = "", filter = "";
		FileWriter fw = null;
        File f; 
    	Resources res = actC.getResources();

        // The file goes into an HTML subfolder of path, which is created with any missing parents.
        // FileWriter replaces any existing file of the same name. Any failure leaves fw null, and
        // the check right after handles that.
        try {
        	f = new File(path + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}

        if( fw == null ) {
         	showResultDialog(actC, false, "");
         	return;
        }
        
        try {
			// readRawResource returns null on a read error, and Writer.append writes the text
			// "null" for a null argument. A missing header therefore shows that word instead of
			// failing.
			fw.append(readRawResource(actC, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}
        
		// The group note is converted with toString below, so the loaded values must contain the
		// note key.
		ContentValues values = CuGroupQueries.loadGroupValues(actC, id);

		//write header with table containing group info
		try {
			// The info table shows the group name, its escaped note with newlines as <br>, and the
			// report window as day, full month name and year of cStart and cEnd.
			fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_Group) + ":</i>" +
							"</td><td>" + 
					"<b>" + htmlText(values.get( res.getString(R.string.tc_cugrp_name) )) + 
					"</b></td></tr><tr><td id=\"c1\">" +	
					"<i>" + actC.getResources().getString(R.string.text_Description) + ":</i>" +
							"</td><td>" +
					htmlText(values.get( res.getString(R.string.tc_cugrp_note)).toString()).replace("\n", "<br>") + 
					"</td></tr><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_report) + ":</i>" +
							"</td><td id=\"nowrp\">" +
					"<b>" + String.format(Locale.getDefault(), "%te %tB %tY", cStart, cStart, cStart) + 
							"&nbsp; .... &nbsp;" +
							String.format(Locale.getDefault(), "%te %tB %tY", cEnd, cEnd, cEnd) + "</b></td>" +
							"</tr>" + 
					"</table><p>"); 
		} catch (IOException e) {}

		tbl = res.getString(R.string.db_tbl_reservation);
		
		String[] cols = new String[]{
				"_id", 
				res.getString(R.string.tc_rsv_emp_id),
				res.getString(R.string.tc_rsv_year),
				res.getString(R.string.tc_rsv_month),
				res.getString(R.string.tc_rsv_day),
				
				res.getString(R.string.tc_rsv_hour),
				res.getString(R.string.tc_rsv_minute),
				res.getString(R.string.tc_rsv_end_hour),
				res.getString(R.string.tc_rsv_end_minute),
				res.getString(R.string.tc_rsv_duration),
				
				res.getString(R.string.tc_rsv_grp_id),
				res.getString(R.string.tc_rsv_state),

				res.getString(R.string.tc_rsv_title),
				res.getString(R.string.tc_rsv_note),
				res.getString(R.string.tc_rsv_progress_note),
				
				res.getString(R.string.tc_rsv_vehicle_id),
				res.getString(R.string.tc_rsv_persons_list),
				res.getString(R.string.tc_rsv_srvcs)};
		
		// Rows match on group id, non-cached state and a date window. Each side of BETWEEN is
		// built as year-month-day text, with 1 added to the zero-based month and month and day
		// zero-padded by substr('0' || x, -2). The text then passes through strftime('%Y %m %d',
		// ..., '-0 day'), so both sides compare as equal-length text. Month 2 and day 7 of year Y
		// give 'Y 03 07'. The bounds are inlined as numbers, and time of day is ignored, so both
		// end days are included.
		filter = res.getString(R.string.tc_rsv_grp_id) +" = ?AND " +
				res.getString(R.string.tc_rsv_state) + " <> ? " + 
				" AND ( strftime('%Y %m %d', " + 
				res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_month) 
					+ "+1), -2) ||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_day) 
					+"), -2),  '-0 day' ) BETWEEN strftime('%Y %m %d', "
				+cStart.get(Calendar.YEAR) + 
					"||'-'||substr('0' || ("+cStart.get(Calendar.MONTH)+"+1), -2) ||'-'" +
					"||substr('0' || ("+cStart.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) " +
				"AND strftime('%Y %m %d', " +
				cEnd.get(Calendar.YEAR) + "||'-'||substr('0' || ("+cEnd.get(Calendar.MONTH)+"+1), -2) " +
					"||'-'||substr('0' || ("+cEnd.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) )";
		
		orderby = res.getString(R.string.tc_rsv_year) + "," + 
				res.getString(R.string.tc_rsv_month) + "," +		
				res.getString(R.string.tc_rsv_day) + "," +
				res.getString(R.string.tc_rsv_hour) + "," +				
				res.getString(R.string.tc_rsv_minute);

		// Bound values must follow the placeholder order in the filter: the group id first, then
		// the cached state to exclude.
		String[] filterParams = new String[]{
				""+id, 
				""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
		};

		double totalCost = 0;
		ContentValues resServicesData, userData;
		Calendar cal = Calendar.getInstance();
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, filter, filterParams, null, null, orderby, null);

		//write table beginning
		try {
			// Six columns: date with time and duration, employee, customer, title, services and
			// description.
			fw.append("<table class=\"bbrdo\"><tr><th>" + actC.getResources().getString(R.string.text_appoitment_date) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_WorkStation) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Customer) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Title) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_ServicesC) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Description) +"</th></tr>");
		} catch (IOException e) {}
		
		// Unlike writeReservations, this loop applies no group availability check or employee
		// filter; every row the query returns is listed.
		if( cursor != null && cursor.moveToFirst() ) {
			do {
				int year = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_year) ));
				int mon = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_month)));
				int day = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_day)));
				int hr = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour)));
				int m  = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute)));
				int timem =   DateUtils.minutesBetween(cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute))),
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_minute)))
						);
				long id_empl = cursor.getLong(cursor.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
										
				// Only year, month and day are set, so the time fields keep earlier values. This
				// does not matter here because only the date is formatted.
				cal.set(year, mon, day);
				
				String dateString = String.format(Locale.getDefault(), "%te %tB %tY", cal, cal, cal);
				// The date cell puts the start clock after the date and the bold duration on a
				// second line. The duration is not escaped because it is built from numbers and
				// resource text.
				String dataRow = dateString + " " + DateUtils.formatClock(actC, hr, m) + "<br>" +
						"    <b>" + formatDuration(actC, timem) + "</b>";
				String reservedBy = EmployeeDao.getEmployeeName(id_empl, actC, dbb);

				String user = "";
				// When the vehicle id is not negative and a registration exists, its escaped text
				// starts the customer cell. Customers follow, joined by ",<br>", each as an
				// escaped surname (if any) and name.
				long vId = cursor.getLong(cursor.getColumnIndex(actC.getString(R.string.tc_rsv_vehicle_id)));
				if( vId >= 0 ) {
					user = 
							VehicleDao.getRegistrationNo(vId, actC, dbb);
					if( user != null && !user.isEmpty() )
						user = TextUtils.htmlEncode(user);
					else user = "";
				}
					
				ArrayList<Long> c = ReservationDb.parseIdList(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_persons_list))));			
					for( long lo : c ) {
						userData = UserDatabase.getUserValues( lo, actC, dbb);
						if( userData != null ) {
							if( user.length() > 0 ) user += ",<br>";
							if( userData.getAsString(res.getString(R.string.tc_user_surname)).length() > 0 )
								user += htmlText(userData.get(res.getString(R.string.tc_user_surname))) + " ";
								user += htmlText(userData.get(res.getString(R.string.tc_user_name)));
						}
					}
				
				String srvcs = "";
				resServicesData = ReservationDb.buildServiceSummary(cursor.getString(cursor.getColumnIndex(actC.
						getString(R.string.tc_rsv_srvcs))), actC, dbb);
				// The "txt" and "tot" keys are checked separately. A summary holding only one of
				// them still adds what it has to the services cell or to the total.
				if( resServicesData != null && resServicesData.containsKey ("txt") )
					srvcs = resServicesData.getAsString("txt");
					if( resServicesData != null && resServicesData.containsKey ("tot") )
						totalCost += resServicesData.getAsDouble("tot");

				try {
					// The note and the progress note are always joined with a dashed separator,
					// even when the progress note is empty. Both are escaped first and then have
					// their newlines turned into <br>.
					fw.append("<tr><td id=\"cdt1\">" + dataRow +
							"</td><td>" + htmlText(reservedBy) + 
							"</td><td>" + user +
							"</td><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_title)))) + 
							"</td><td>" + htmlText(srvcs).replace("\n", "<br>") + 
							"</td><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_note)))).replace("\n", "<br>") + 
							"<br>-----<br>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_progress_note)))).replace("\n", "<br>") + 
							"</td></tr>");
				} catch (IOException e) {}
			} while( cursor.moveToNext() );
			cursor.close();
		}
		else totalCost = 0;

		// With no rows the total stays 0, and a sum row showing 0 is still written. colNr 5 gives
		// four cells: the label, two blanks and the price.
		writePriceRow(actC, fw, totalCost, 5);
		
		//write file end
		try {
			// Closing tags are written before flush and close. If any append throws, the remaining
			// steps, including close, are skipped.
			fw.append("</table>");
			writeFooter(fw, actC);
			fw.append("</body></html>");
			fw.flush();			
			fw.close();
		} catch (IOException e) {}

		//open file in preview
        String bcp_path = ConfigStore.getConfigValue(actC, 
        		actC.getResources().getString(R.string.app_cfg_param_bcp_path));

		// The viewer Uri is built from the configured backup path plus HTML and fname, not from
		// the path argument, so callers must pass that same backup path for the viewer to find the
		// file. NEW_TASK allows the start, and REORDER_TO_FRONT brings an existing viewer forward
		// instead of stacking a new one. fp carries the Uri as text and thx carries the theme
		// index.
		Uri f_uri = new AuthHelper().getFileUri(actC, bcp_path + File.separator + "HTML", fname);
        Intent fileIntent = new Intent(actC, ActHtmlViewer.class);

        fileIntent.putExtra("fp", f_uri.toString());
        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(actC));
        fileIntent.addFlags( 
        		Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );		
        actC.startActivity(fileIntent);
	}

	/** 
	 * Exports a report with reservations found by a text search
	 * or belonging to one person
	 * @param actC - current activity
	 * @param dbb - database instance
	 * @param id - of the person to report
	 * @param cStart - calendar of window range start
	 * @param cEnd - calendar of window range end 
	 * @param path - file directory to store in 
	 * @param fname - the file name 
	 * @param searchText - search criteria
	 * @param mode - search by text or by person  
	 * */	
	public static void exportSearchReport(Activity actC, 
			DatabaseHelper dbb, 
			long id, Calendar cStart, Calendar cEnd,
			String path, String fname, String searchText, 
			int mode ) {
		String tbl = "", orderby = "", filter = "";

		// In text mode, an empty or null search returns at once, before any file is created and
		// without a dialog. LIKE wildcards in the user's text are escaped with a backslash to suit
		// the ESCAPE '\' clause. "50%" becomes "50\%" and is bound later as "%50\%%", which
		// matches that literal text anywhere in the field.
		String likeText = searchText;
		if( mode == SearchReservationActivity.modeText ) {
			if( searchText == null || searchText.isEmpty() )
				return;
			likeText = searchText.replace("%", "\\%").replace("_", "\\_");
		}
		
		FileWriter fw = null;
        File f;
    	Resources res = actC.getResources();

        // The file setup matches the other exports: an HTML subfolder of path, any existing file
        // overwritten, and fw left null on failure.
        try {
        	f = new File(path + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}

        if( fw == null ) {
         	showResultDialog(actC, false, "");
         	return;
        }

        try {
			fw.append(readRawResource(actC, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}

        // Person mode prints the person's contact details above the reservations and returns early
        // when no record with that id exists. Text mode instead shows the escaped search text
        // between ellipses.
        if( mode == SearchReservationActivity.modePerson ) {
			ContentValues vals = UserDao.getUserValues(actC, id);
			if( vals == null || vals.size() == 0 )
				return;

			// The rows show surname and name, phone, email, address, the note with newlines as
			// <br>, and the window. The note key must be present because toString is called on it.
			try {
					fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" +
							actC.getResources().getString(R.string.text_personName) + ":</i></td><td><b>" + 
							htmlText(vals.get( res.getString(R.string.tc_user_surname) ))			+ " "+ 
							htmlText(vals.get( res.getString(R.string.tc_user_name) )) + 
							"</b></td></tr><tr><td id=\"c1\">" +
							"<i>" + actC.getResources().getString(R.string.text_tel_no) + ":</i></td><td>" + 
							htmlText(vals.get( res.getString(R.string.tc_user_tel_no))) + 
							"</td></tr><tr><td id=\"c1\">" +
							"<i>" + actC.getResources().getString(R.string.text_email) + ":</i></td><td>" + 
							htmlText(vals.get( res.getString(R.string.tc_user_email))) + 
							"</td></tr><tr><td id=\"c1\">" +
							"<i>" + actC.getResources().getString(R.string.text_address) + ":</i></td><td>" + 
							htmlText(vals.get( res.getString(R.string.tc_user_address))) + 
							"</td></tr><tr><td id=\"c1\">" +
							"<i>" + actC.getResources().getString(R.string.text_Description) + ":</i></td><td>" + 
							htmlText(vals.get( res.getString(R.string.tc_user_note)).toString()).replace("\n", "<br>") + 
							"</td></tr><tr><td id=\"c1\">" +
							"<i>" + actC.getResources().getString(R.string.text_report) + ":</i></td><td id=\"nowrp\">" +
							"<b>" + String.format(Locale.getDefault(), "%te %tB %tY", cStart, cStart, cStart) + 
									"&nbsp; .... &nbsp;" +
									String.format(Locale.getDefault(), "%te %tB %tY", cEnd, cEnd, cEnd) + "</b></td>" +
									"</tr>" + 
							"</table><p>"); 
			} catch (IOException e) {}

    	} else {
    		try {
				fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" +
					actC.getResources().getString(R.string.text_Description) + ":</i></td><td>" + 
					"... " + htmlText(searchText) + " ... </td></tr><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_report) + ":</i></td><td id=\"nowrp\">" +
					"<b>" + String.format(Locale.getDefault(), "%te %tB %tY", cStart, cStart, cStart) + 
					"&nbsp; .... &nbsp;" +
					String.format(Locale.getDefault(), "%te %tB %tY", cEnd, cEnd, cEnd) + "</b></td>" +
					"</tr>" + 
					"</table><p>"); 
			} catch (IOException e1) {
			}
    	}

		tbl = res.getString(R.string.db_tbl_reservation);
		
		String[] cols = new String[]{
				"_id", 
				res.getString(R.string.tc_rsv_emp_id),
				res.getString(R.string.tc_rsv_year),
				res.getString(R.string.tc_rsv_month),
				res.getString(R.string.tc_rsv_day),
				
				res.getString(R.string.tc_rsv_hour),
				res.getString(R.string.tc_rsv_minute),
				res.getString(R.string.tc_rsv_end_hour),
				res.getString(R.string.tc_rsv_end_minute),
				res.getString(R.string.tc_rsv_duration),
				
				res.getString(R.string.tc_rsv_grp_id),
				res.getString(R.string.tc_rsv_state),

				res.getString(R.string.tc_rsv_title),
				res.getString(R.string.tc_rsv_note),
				res.getString(R.string.tc_rsv_progress_note),
				res.getString(R.string.tc_rsv_vehicle_id),
				res.getString(R.string.tc_rsv_persons_list),
				res.getString(R.string.tc_rsv_srvcs)};
		
		// Uses the same date-window filter as the group report, but with no group or employee
		// condition. The text condition is appended after it, and the person restriction is
		// applied in the loop.
		filter = 
				res.getString(R.string.tc_rsv_state) + " <> ? " + 
				" AND ( strftime('%Y %m %d', " + 
				res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_month) 
					+ "+1), -2) ||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_day) 
					+"), -2),  '-0 day' ) BETWEEN strftime('%Y %m %d', "
				+cStart.get(Calendar.YEAR) + 
					"||'-'||substr('0' || ("+cStart.get(Calendar.MONTH)+"+1), -2) ||'-'" +
					"||substr('0' || ("+cStart.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) " +
				"AND strftime('%Y %m %d', " +
				cEnd.get(Calendar.YEAR) + "||'-'||substr('0' || ("+cEnd.get(Calendar.MONTH)+"+1), -2) " +
					"||'-'||substr('0' || ("+cEnd.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) )";
		
		if( mode == SearchReservationActivity.modeText ) {
			SharedPreferences preferences = 
					actC.getSharedPreferences(actC.getPackageName(), Context.MODE_PRIVATE);
					
			// Both search toggles default to true when unset.
			boolean searchInTitle = preferences.getBoolean(
					actC.getString(R.string.appShPref_searchInTitle),true);			
			boolean searchInDescr = preferences.getBoolean(
					actC.getString(R.string.appShPref_searchInDescr),true);
			preferences.getBoolean(
					actC.getString(R.string.appShPref_searchInProgress),true);
			preferences.getBoolean(
					actC.getString(R.string.appShPref_searchIncludeTasks),true);
			boolean haveCriteria = false;
			
			// With both toggles on, the appended clause reads title||note LIKE ? ESCAPE '\'. In
			// SQLite, if either column is NULL the concatenation is NULL and the row does not
			// match.
			filter += " AND ";
			// Title and note are concatenated with || before matching, so a match may span the
			// joint between them. If both toggles are off, an empty string is matched instead.
			if( searchInTitle ) {
				filter += actC.getString(R.string.tc_rsv_title);
				haveCriteria = true;
			}
			if( searchInDescr ) {
				if( haveCriteria ) filter += "||";
				filter += actC.getString(R.string.tc_rsv_note);
				haveCriteria = true;								
			}
			if( !haveCriteria ) filter += "''";
			// the search text is bound as a parameter
			filter += " LIKE ? ESCAPE '\\'";
		}
		
		orderby = res.getString(R.string.tc_rsv_year) + "," + 
				res.getString(R.string.tc_rsv_month) + "," +		
				res.getString(R.string.tc_rsv_day) + "," +
				res.getString(R.string.tc_rsv_hour) + "," +				
				res.getString(R.string.tc_rsv_minute);

		// The LIKE placeholder is the last one in the filter, so its pattern comes after the state
		// value. Person mode binds only the state.
		String[] filterParams;
		if( mode == SearchReservationActivity.modeText )
			filterParams = new String[]{
					""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
					"%" + likeText + "%"
			};
		else
			filterParams = new String[]{
					""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
			};

		double totalCost = 0;
		ContentValues resServicesData;
		Calendar cal = Calendar.getInstance();
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, filter, filterParams, null, null, orderby, null);

		//write table beginning
		try {
			// The column order here is date, employee, title, services, customer and description,
			// which differs from the group report. The row writer below follows this order.
			fw.append("<table class=\"bbrdo\"><tr><th>" + actC.getResources().getString(R.string.text_appoitment_date) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_WorkStation) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Title) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_ServicesC) +"</th>" +					
					"<th>" + actC.getResources().getString(R.string.text_Customer) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Description) +"</th></tr>");
		} catch (IOException e) {}
		
		if( cursor != null && cursor.moveToFirst() ) {
			do {
				
				// Person mode filters in Java: the reservation's persons list is parsed, and rows
				// not naming this id are skipped before any cost is added. contains(id) boxes the
				// long to a Long, so list elements are compared by value.
				ArrayList<Long> persList = 
						ReservationDb.parseIdList( cursor.getString(cursor.getColumnIndex(actC.getString(R.string.tc_rsv_persons_list))) );
				
				if( mode == SearchReservationActivity.modePerson && !persList.contains(id) )
					continue;
				
				int year = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_year) ));
				int mon = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_month)));
				int day = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_day)));
				int hr = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour)));
				int m  = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute)));
				int timem =   DateUtils.minutesBetween(cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute))),
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_minute)))
						);
				long id_empl = cursor.getLong(cursor.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
										
				cal.set(year, mon, day);
				
				String dateString = String.format(Locale.getDefault(), "%te %tB %tY", cal, cal, cal);
				String dataRow = dateString + " " + DateUtils.formatClock(actC, hr, m) + "<br>" +
						"    <b>" + formatDuration(actC, timem) + "</b>";
				String reservedBy = EmployeeDao.getEmployeeName(id_empl, actC, dbb);

				String srvcs = "";
				resServicesData = ReservationDb.buildServiceSummary(
						cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_srvcs))), 
						actC, dbb);
				if( resServicesData != null && resServicesData.containsKey ("txt") )
					srvcs = resServicesData.getAsString("txt");
					if( resServicesData != null && resServicesData.containsKey ("tot") )
						totalCost += resServicesData.getAsDouble("tot");				
				
				// The registration is escaped once, after the null check, so a missing vehicle
				// leaves an empty string. Each participant is then added on its own line through
				// getUserDisplayName with style argument 2 and escaped. The <br> separator is
				// added only when earlier text exists.
				String user = "";
				long vId = cursor.getLong(cursor.getColumnIndex(actC.getString(R.string.tc_rsv_vehicle_id)));
				if( vId >= 0 ) {
					user = 
						VehicleDao.getRegistrationNo(vId, actC, dbb);
					if( user != null && !user.isEmpty() )
						user = user + "";
					else user = "";
				}
				user = TextUtils.htmlEncode(user);
				
					for( int i=0; i<persList.size(); i++ ) {
						if( !user.isEmpty() ) user = user + "<br>";
						user = user + htmlText(UserDatabase.getUserDisplayName(actC, dbb, persList.get(i), 2));
					}

				try {
					fw.append("<tr><td id=\"cdt1\">" + dataRow +
							"</td><td>" + htmlText(reservedBy) + 
							"</td><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_title)))) + 
							"</td><td>" + htmlText(srvcs).replace("\n", "<br>") + 
							"</td><td>" + user + 
							"<br><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_note)))).replace("\n", "<br>") + 
							"<br>-----<br>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_progress_note)))).replace("\n", "<br>") + 
							"</td></tr>");					
				} catch (IOException e) {}
			} while( cursor.moveToNext() );
			cursor.close();
		}
		
		// colNr 4 gives three cells: the label, one blank and the price.
		writePriceRow(actC, fw, totalCost, 4);
		
		//write file end
		try {
			fw.append("</table>");
			writeFooter(fw, actC);
			fw.append("</body></html>");
			fw.flush();			
			fw.close();
		} catch (IOException e) {}

		//open file in preview
		String bcp_path = ConfigStore.getConfigValue(actC, 
        		actC.getResources().getString(R.string.app_cfg_param_bcp_path));

		Uri f_uri = new AuthHelper().getFileUri(actC, bcp_path + File.separator + "HTML", fname);
        Intent fileIntent = new Intent(actC, ActHtmlViewer.class);

        fileIntent.putExtra("fp", f_uri.toString());
        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(actC));
        fileIntent.addFlags( 
        		Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        actC.startActivity(fileIntent);
	}
	
	/**
	 * empl_ids holds Long employee ids; any other element type fails the cast in the loop. The
	 * window comes from two millisecond timestamps, which also name the output file.
	 */
	public static void exportAbsenceReport(	Activity act, DatabaseHelper dbb,
			ArrayList empl_ids, long startTM, long endTM) {
		Resources res = act.getResources();
		Calendar fromDateCal = Calendar.getInstance();
		fromDateCal.setTimeInMillis( startTM );
		Calendar toDateCal = Calendar.getInstance();
		toDateCal.setTimeInMillis( endTM );
	    	    
		// An empty backup path falls back to the root of external storage. The same bcpPath is
		// later used for the viewer Uri, so the file and the Uri point to the same folder.
		String bcpPath = ConfigStore.getConfigValue(act, 
				act.getResources().getString(R.string.app_cfg_param_bcp_path) );
        if( bcpPath.trim().equals("") )
        	bcpPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        
    	// The file name is the localized off-periods label with spaces replaced by underscores,
    	// followed by the start and end days as YYYYMMDD, giving Label-YYYYMMDD-YYYYMMDD.html.
    	String fname = act.getString(R.string.text_OFFperiods).replace(" ", "_") 
		    		+ "-" + 
		    		String.format(Locale.getDefault(), "%tY%tm%td", 
		    			fromDateCal, fromDateCal, fromDateCal) + 
	    			"-" + 
	    			String.format(Locale.getDefault(), "%tY%tm%td", 
	    		    			toDateCal, toDateCal, toDateCal) + 
	    			".html";
    	
        FileWriter fw = null;
        File f; 
        try {
        	f = new File(bcpPath + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}
        
        if( fw == null ) {
        	showResultDialog(act, false, "");
        	return;
        }
        
        try {
			fw.append(readRawResource(act, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}

		Calendar cal = Calendar.getInstance();

		// Each employee gets a header table and a three-column absence table, which writeTotalRow
		// closes after the rows. An id with no employee record ends the export at that point, so
		// later employees are not written.
		for( Object p : empl_ids ) {
			long empId = (Long)p;
			
			ContentValues vals = EmployeeDao.getEmployeeValues(empId, act, dbb);
			if( vals == null || vals.size() == 0 )
				return;
			
			String empl_name = vals.getAsString(act.getString(R.string.tc_emp_name));
			
			try {
					// The window here is shown with short month names, while the other reports use
					// full names.
					fw.append("<table class=\"bbrdo\">" + 
							"<tr><td id=\"c1\"><i>" + act.getResources().getString(R.string.text_WorkStation) + ":</i></td><td><b>" + 
							htmlText(empl_name) + "</b></td></tr>" +
							"<tr><td id=\"c1\">" +
							"<i>" + act.getResources().getString(R.string.text_report) + ":</i></td><td id=\"nowrp\">" +
							"<b>" + String.format(Locale.getDefault(), "%te %tb %tY", fromDateCal, fromDateCal, fromDateCal) + 
									"&nbsp; .... &nbsp;" +
									String.format(Locale.getDefault(), "%te %tb %tY", toDateCal, toDateCal, toDateCal) + "</b></td>" +
									"</tr>" + 
							"</table><p>"); 
			} catch (IOException e) {}

			try {
				// Three columns: the period, its day count and the description.
				fw.append("<table class=\"bbrdo\"><tr><th>" + act.getResources().getString(R.string.text_appoitment_date) +"</th>" +
						"<th>" + act.getResources().getString(R.string.text_DaysC) +"</th>" +
						"<th>" + act.getResources().getString(R.string.text_Description) +"</th></tr>");
			} catch (IOException e) {}
			
			int iCntW;
			
			// Absences come from AbsenceRepository for this employee and the window's millisecond
			// bounds.
			ArrayList absences = AbsenceRepository.getOverlappingAbsences(empId, fromDateCal.getTimeInMillis(), toDateCal.getTimeInMillis(), act, dbb);
			int sumDelta = 0;
			Iterator etrTmp = absences.iterator();
			
			while(etrTmp.hasNext()) {
				iCntW = 0;
				ContentValues absenceDetails = 
					(ContentValues)etrTmp.next();					
				// The row shows the formatted start and end. The day count steps from the start in
				// whole days while still before the end, capped at 1000 steps. From day 1 08:00 to
				// day 3 08:00 gives 2, and to day 3 09:00 gives 3, because a partial day counts as
				// a whole one. Equal start and end give 0.
				cal.setTimeInMillis( absenceDetails.getAsLong(act.getString(R.string.tc_absence_from_ts)) );
				
				String fromDate = DateFormatter.formatDate( act, cal );
				
				cal.setTimeInMillis( absenceDetails.getAsLong(act.getString(R.string.tc_absence_to_ts)) );
				String timeStr = fromDate + " ... " + DateFormatter.formatDate(act, cal );
				
				long rangeTime = cal.getTimeInMillis();
				cal.setTimeInMillis( absenceDetails.getAsLong(act.getString(R.string.tc_absence_from_ts)) );
				
				// count the days of the absence
				while( cal.getTimeInMillis()<rangeTime && iCntW < 1000 ) {
					iCntW++;
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
								
				// The description is escaped. When it is empty, five non-breaking spaces keep the
				// cell visible.
				String desc = absenceDetails.getAsString(act.getString(R.string.tc_absence_descr));
				if( desc != null )
					desc = TextUtils.htmlEncode(desc);
				if( desc == null || desc.isEmpty() ) {
					for(int i=0; i<5; i++)
						desc += "&nbsp;";
				}

				// sumDelta adds up this employee's day counts and starts again at 0 for the next
				// employee.
				sumDelta += iCntW;
				
				try {
					// The period and the count are not escaped because they come from date
					// formatting and an integer; the description was escaped above.
					fw.append("<tr><td id=\"cgrpnm\" style=\"width:16em;\">" +
							timeStr + 
							"</td><td style=\"width:3em;\">" + 
							iCntW + 
							"</td><td>" +
							desc.replace("\n", "<br>") +
							"</td></tr>");					
				} catch (Exception e) {}				
			}
			
			writeTotalRow(act, fw, sumDelta);
		}

		//write file end
		try {
			fw.append("</table>");
			writeFooter(fw, act);
			fw.append("</body></html>");
			
			fw.flush();			
			fw.close();
			
		} catch (IOException e) {}

		
		String bcp_path = ConfigStore.getConfigValue(act, 
        		act.getResources().getString(R.string.app_cfg_param_bcp_path));

		// The Uri uses bcpPath with its external-storage fallback, the same folder the file was
		// written to.
		Uri f_uri = new AuthHelper().getFileUri(act, bcpPath + File.separator + "HTML", fname);
        Intent fileIntent = new Intent(act, ActHtmlViewer.class);

        fileIntent.putExtra("fp", f_uri.toString());
        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(act));
        fileIntent.addFlags( 
        		Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        act.startActivity(fileIntent);

	}
	
	/** Exports the reservation list of one employee */
	public static void exportEmployeeReport(Activity actC, DatabaseHelper dbb, 
			long empl_id, Calendar cStart, Calendar cEnd,
			String path, String fname) {
		String tbl = "", orderby = "", filter = "";
		FileWriter fw = null;
        File f; 
    	Resources res = actC.getResources();

        try {
        	f = new File(path + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}

        if( fw == null ) {
        	showResultDialog(actC, false, "");
        	return;
        }
        
        try {
			fw.append(readRawResource(actC, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}
        
		// Returns when the employee record is missing. The values must also hold the note key,
		// which is read with toString below.
		ContentValues values = EmployeeDao.getEmployeeValues(empl_id, actC, dbb);
		if( values == null )
			return;
		String employee = EmployeeDao.getEmployeeName(empl_id, actC, dbb);
		
		try {
			// The employee info table shows the escaped name, the note with newlines as <br>, and
			// the report window with full month names.
			fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_WorkStation) + ":</i></td><td>" + 
					"<b>" + htmlText(employee) + "</b></td></tr><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_Description) + ":</i></td><td>" + 
					htmlText(values.get( res.getString(R.string.tc_emp_note)).toString()).replace("\n", "<br>") + 
					"</td></tr><tr><td id=\"c1\">" +
					"<i>" + actC.getResources().getString(R.string.text_report) + ":</i></td><td id=\"nowrp\">" +
					"<b>" + String.format(Locale.getDefault(), "%te %tB %tY", cStart, cStart, cStart) + 
							"&nbsp; .... &nbsp;" +
							String.format(Locale.getDefault(), "%te %tB %tY", cEnd, cEnd, cEnd) + "</b></td>" +
							"</tr>" + 
					"</table><p>"); 
		} catch (IOException e) {}

		tbl = res.getString(R.string.db_tbl_reservation);
		
		String[] cols = new String[]{
				"_id", 
				res.getString(R.string.tc_rsv_emp_id),
				res.getString(R.string.tc_rsv_year),
				res.getString(R.string.tc_rsv_month),
				res.getString(R.string.tc_rsv_day),
				
				res.getString(R.string.tc_rsv_hour),
				res.getString(R.string.tc_rsv_minute),
				res.getString(R.string.tc_rsv_end_hour),
				res.getString(R.string.tc_rsv_end_minute),
				res.getString(R.string.tc_rsv_duration),
				
				res.getString(R.string.tc_rsv_grp_id),
				res.getString(R.string.tc_rsv_state),

				res.getString(R.string.tc_rsv_title),
				res.getString(R.string.tc_rsv_note),
				res.getString(R.string.tc_rsv_progress_note),
				res.getString(R.string.tc_rsv_vehicle_id),
				res.getString(R.string.tc_rsv_persons_list),
				res.getString(R.string.tc_rsv_srvcs)};
		
		// Uses the same date-window filter as the group report, with the employee id bound in
		// place of the group id. Only this employee's reservations that are not in the cached
		// state come back.
		filter = res.getString(R.string.tc_rsv_emp_id) +" = ?AND " + 
				res.getString(R.string.tc_rsv_state) + " <> ? " + 
				" AND ( strftime('%Y %m %d', " + 
				res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_month) 
					+ "+1), -2) ||'-'||substr('0' || ("+
				res.getString(R.string.tc_rsv_day) 
					+"), -2),  '-0 day' ) BETWEEN strftime('%Y %m %d', "
				+cStart.get(Calendar.YEAR) + 
					"||'-'||substr('0' || ("+cStart.get(Calendar.MONTH)+"+1), -2) ||'-'" +
					"||substr('0' || ("+cStart.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) " +
				"AND strftime('%Y %m %d', " +
				cEnd.get(Calendar.YEAR) + "||'-'||substr('0' || ("+cEnd.get(Calendar.MONTH)+"+1), -2) " +
					"||'-'||substr('0' || ("+cEnd.get(Calendar.DAY_OF_MONTH)+"), -2),  '-0 day' ) )";
		
		orderby = res.getString(R.string.tc_rsv_year) + "," + 
				res.getString(R.string.tc_rsv_month) + "," +		
				res.getString(R.string.tc_rsv_day) + "," +
				res.getString(R.string.tc_rsv_hour) + "," +				
				res.getString(R.string.tc_rsv_minute);

		String[] filterParams = new String[]{
				""+empl_id, 
				""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
		};

		double totalCost = 0;
		ContentValues resServicesData;
		Calendar cal = Calendar.getInstance();
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, filter, filterParams, null, null, orderby, null);

		//write table beginning
		try {
			// Five columns: date, title, customer, services and description. The employee appears
			// once in the info table instead of on each row.
			fw.append("<table class=\"bbrdo\"><tr><th>" + actC.getResources().getString(R.string.text_appoitment_date) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Title) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Customer) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_ServicesC) +"</th>" +
					"<th>" + actC.getResources().getString(R.string.text_Description) +"</th></tr>");
		} catch (IOException e) {}
		
		if( cursor != null && cursor.moveToFirst() ) {
			do {
				int year = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_year) ));
				int mon = cursor.getInt(cursor.getColumnIndex(res.getString(R.string.tc_rsv_month)));
				int day = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_day)));
				int hr = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour)));
				int m  = cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute)));
				int timem =   DateUtils.minutesBetween(cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_minute))),
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_hour))), 
						cursor.getInt(cursor.getColumnIndex( res.getString(R.string.tc_rsv_end_minute)))
						);
				cursor.getLong(cursor.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
										
				cal.set(year, mon, day);
				
				String dateString = String.format(Locale.getDefault(), "%te %tB %tY", cal, cal, cal);
				String dataRow = dateString + " " + DateUtils.formatClock(actC, hr, m) + "<br>" + 
						"    <b>" + formatDuration(actC, timem) + "</b>";

				String user = "";
				// Same customer-cell rule as the group report: the registration comes first, then
				// each customer as an escaped surname and name, joined by ",<br>".
				long vId = cursor.getLong(cursor.getColumnIndex(actC.getString(R.string.tc_rsv_vehicle_id)));
				if( vId >= 0 ) {
					user = 
						VehicleDao.getRegistrationNo(vId, actC, dbb);
					if( user != null && !user.isEmpty() )
						user = TextUtils.htmlEncode(user);
					else user = "";
				}
				
				ContentValues userData;
				ArrayList<Long> c = ReservationDb.parseIdList(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_persons_list))));			
					for( long lo : c ) {
						userData = UserDatabase.getUserValues( lo, actC, dbb);
						if( userData != null ) {
							if( user.length() > 0 ) user += ",<br>";
							if( userData.getAsString(res.getString(R.string.tc_user_surname)).length() > 0 )
								user += htmlText(userData.get(res.getString(R.string.tc_user_surname))) + " ";
								user += htmlText(userData.get(res.getString(R.string.tc_user_name)));
						}
					}
				
				String srvcs = "";
				// Every listed reservation's "tot" value is added to the total.
				resServicesData = ReservationDb.buildServiceSummary(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_srvcs))), actC, dbb);
				if( resServicesData != null && resServicesData.containsKey ("txt") )
					srvcs = resServicesData.getAsString("txt");
					if( resServicesData != null && resServicesData.containsKey ("tot") )
						totalCost += resServicesData.getAsDouble("tot");

				try {
					fw.append("<tr><td id=\"cdt1\">" + dataRow +
							"</td><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_title)))) + 
							"</td><td>" + user + 
							"</td><td>" + htmlText(srvcs).replace("\n", "<br>") + 
							"</td><td>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_note)))).replace("\n", "<br>") + 
							"<br>-----<br>" + htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_rsv_progress_note)))).replace("\n", "<br>") + 
							"</td></tr>");
				} catch (IOException e) {}
			} while( cursor.moveToNext() );
			cursor.close();
		}
		else totalCost = 0;

		// colNr 4 gives three cells: the label, one blank and the price.
		writePriceRow(actC, fw, totalCost, 4);
		
		//write file end
		try {
			fw.append("</table>");
			writeFooter(fw, actC);
			fw.append("</body></html>");
			fw.flush();			
			fw.close();
		} catch (IOException e) {}

		//open file in preview
        String bcp_path = ConfigStore.getConfigValue(actC, 
        		actC.getResources().getString(R.string.app_cfg_param_bcp_path));

		// As in the group report, the Uri is built from the configured backup path, so path must
		// name that same folder.
		Uri f_uri = new AuthHelper().getFileUri(actC, bcp_path + File.separator + "HTML", fname);
        Intent fileIntent = new Intent(actC, ActHtmlViewer.class);

        fileIntent.putExtra("fp", f_uri.toString());
        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(actC));
        fileIntent.addFlags( 
        		Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        actC.startActivity(fileIntent);
	}

	/**
	 * Writes a full report: a header with the date range, then optional tables of groups,
	 * services, employees and customers, then the reservation table from writeReservations.
	 * Returns "/HTML/" plus the file name, or the localized failure text when the writer cannot be
	 * opened.
	 */
	public static synchronized String exportFullReport(Activity act, DatabaseHelper dbb, 
			long empl_id, boolean includeRange) {
		// ddbb is the ConfigStore instance that reads the currency setting and is handed to
		// writeReservations. cv is a snapshot of all config values, used for the backup path.
		ConfigStore ddbb = new ConfigStore(act);
		ContentValues cv = ConfigStore.readAllConfig(act);
    	Resources res = act.getResources();
		SharedPreferences preferences = 
				act.getSharedPreferences(	act.getPackageName(), Context.MODE_PRIVATE);
		// The default start is midnight today. With includeRange, a saved positive start replaces
		// it, and a saved positive end becomes the upper bound. Otherwise the end is -1, an open
		// range, so without includeRange the report covers reservations from today onward.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		long rangeFrom = cal.getTimeInMillis();
		long rangeTo;
    	long fromTS = preferences.getLong(act.getString(R.string.appShPref_htmlDlg_from), 0);
    	if( includeRange ) {
    		if( fromTS > 0 ) {
    			cal.setTimeInMillis(fromTS);
    			rangeFrom = fromTS;
    		}
    		rangeTo = preferences.getLong(act.getString(R.string.appShPref_htmlDlg_to), 0);
    		if( rangeTo <= 0 )
    			rangeTo = -1;
    	} else rangeTo = -1;
		// cal holds the start day here, so both the label and the first date in the file name use
		// it. The end day is added only when an upper bound exists.
		String fromDate = DateUtils.formatDayMonthYear( act, cal ) + " ... ";
		
    	// The name drops ".html" from the resource value, then adds the start day, an optional end
    	// day and the extension again. A value of name.html gives name_YYYYMMDD.html or
    	// name_YYYYMMDD-YYYYMMDD.html.
    	String fname = res.getString(R.string.backup_file_name).replace(".html", "") + "_" +
        		String.format(Locale.getDefault(), "%tY%tm%td", cal, cal, cal);
    	
    	if( rangeTo > 0 ) {
    		cal.setTimeInMillis(rangeTo);
    		fromDate += DateUtils.formatDayMonthYear( act, cal );
    		fname += "-" + 
    		String.format(Locale.getDefault(), "%tY%tm%td", cal, cal, cal);
    	}
    	
        fname += ".html";
        
        // The backup path comes from the config snapshot read at the start; an empty value falls
        // back to external storage.
        String bcpPath = cv.getAsString(act.getResources().getString(R.string.app_cfg_param_bcp_path));
        if( bcpPath.trim().equals("") )
        	bcpPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter fw = null;
        File f; 
        try {
        	f = new File(bcpPath + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}
        
        if( fw == null ) {
        	showResultDialog(act, false, "");
        	return act.getResources().getString(R.string.text_failed);
        }
        
        //write file header
        try {
			fw.append(readRawResource(act, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}

        try {
			// The label shows the start day followed by " ... ", plus the end day when an upper
			// bound exists.
			fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" +
					act.getResources().getString(R.string.text_report) + "</i></td><td><b>" + 			 
					fromDate +  "</b></td></tr>" + 
			"</table><p>"); 
		} catch (IOException e1) {}
        
        
        //write groups
		if( !includeRange || (includeRange && 
				preferences.getBoolean( act.getString(R.string.appShPref_htmlDlg_inc_groups), true )) )	{
		
        // Each section below is written when no range was requested, or when its include
        // preference is on (default true). With includeRange false, every section appears.
        try {
			fw.append("<table class=\"bbrdo\"><tr><th>" +
				act.getResources().getString(R.string.text_Group) + "</th><th>" + 
				act.getResources().getString(R.string.text_Description) + "</th></tr>");
		} catch (IOException e1) {}
		
		String tbl = res.getString(R.string.db_tbl_cugrp);
		String[] cols = new String[]{ 
				res.getString(R.string.tc_cugrp_name),
				res.getString(R.string.tc_cugrp_note)
				};
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		// Groups are listed in the table's natural order, with escaped names and notes. A failure
		// on one row skips only that row.
		Cursor cursor = db.query(tbl, cols, null, null, null, null, null, null);

        if( cursor != null && cursor.moveToFirst() ) {
        	do {
        		try {
					fw.append("<tr><td id=\"cgrpnm\">" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_cugrp_name)))) + 
							"</td><td>" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_cugrp_note)))).replace("\n", "<br>") + 
							"</td></tr>");
				} catch (Exception e) {}
        	}while( cursor.moveToNext() );
        	cursor.close();
        }
        	
		try {
			fw.append("</table>");
		} catch (IOException e) {}
		
		}
		
        //write services
		if( !includeRange || (includeRange && 
				preferences.getBoolean( act.getString(R.string.appShPref_htmlDlg_inc_srvcs), true )) )	 {
		
        try {
			fw.append("<table class=\"bbrdo\"><tr><th>" +
					act.getResources().getString(R.string.text_Service) + "</th><th>" + 
					act.getResources().getString(R.string.text_reserv_duration).replace(":", "") + "</th><th>" + 
					act.getResources().getString(R.string.text_PriceC).replace(":", "") + "</th><th>" + 
					act.getResources().getString(R.string.text_Description) + "</th></tr>");
		} catch (IOException e1) {}
		
		String tbl = res.getString(R.string.db_tbl_service);
		String[] cols = new String[]{ 
				res.getString(R.string.tc_srvc_name),
				res.getString(R.string.tc_srvc_def_dur_mins),
				res.getString(R.string.tc_srvc_price),
				res.getString(R.string.tc_srvc_note)
				};
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, null, null, null, null, null, null);
		
        // The currency symbol is the first space- or comma-separated token of the payment units
        // setting. It is read through the ConfigStore instance rather than the static helper, and
        // then escaped.
        String currencySymbol = " " + htmlText(ddbb.readConfigValue(
        		res.getString(R.string.appCfg_paymentUnits)).trim().split("[,\\ ]")[0]);
       
        if( cursor != null && cursor.moveToFirst() ) {
        	do {
        		try {
					// The duration is formatted from the default-minutes column, and the price is
					// printed as stored, followed by the symbol.
					fw.append("<tr><td id=\"cgrpnm\">" + 
							htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_srvc_name)))) + 
							"</td><td>" + 
							formatDuration(act, cursor.getInt( cursor.getColumnIndex(res.getString(R.string.tc_srvc_def_dur_mins)))) +  
							"</td><td>" +
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_srvc_price)) )) + 
							""+currencySymbol+""+
							"</td><td>" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_srvc_note)))).replace("\n", "<br>") +
							"</td></tr>");
				} catch (Exception e) {}
        	}while( cursor.moveToNext() );
        	cursor.close();
        }
        	
		try {
			fw.append("</table>");
		} catch (IOException e) {}		
		
		}
		
        //write employees
		if( !includeRange || (includeRange && 
				preferences.getBoolean( act.getString(R.string.appShPref_htmlDlg_inc_employees), true )) )	 {

        try {
			fw.append("<table class=\"bbrdo\"><tr><th>" +
					res.getString(R.string.text_WorkStationC) + "</th><th>" + 
					res.getString(R.string.text_Description) + "</th></tr>");
		} catch (IOException e1) {}
		
		String tbl = res.getString(R.string.tbl_employee);
		String[] cols = new String[]{ 
				res.getString(R.string.tc_emp_name),
				res.getString(R.string.tc_emp_note)
				};
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, null, null, null, null, null, null);
        
        if( cursor != null && cursor.moveToFirst() ) {
        	do {
        		try {
					fw.append("<tr><td id=\"cgrpnm\">" + 
							htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_emp_name)))) + 
								"</td><td>" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_emp_note)))).replace("\n", "<br>") +
							"</td></tr>");
				} catch (Exception e) {}
        	}while( cursor.moveToNext() );
        	cursor.close();
        }
        	
		try {
			fw.append("</table>");
		} catch (IOException e) {}				
		
		}
		
        //write customers
		if( !includeRange || (includeRange && 
				preferences.getBoolean( act.getString(R.string.appShPref_htmlDlg_inc_customers), true )) )	 {
		
        try {
			fw.append("<table class=\"bbrdo\"><tr><th>" +
					res.getString(R.string.text_CustomerC) + "</th><th>" + 
					res.getString(R.string.text_Group) + "</th><th>" + 
					res.getString(R.string.text_tel_no) + 
					"<br>" + res.getString( R.string.text_email) + 
					"</th><th>" + 
					res.getString(R.string.text_address) + "</th><th>" +
					res.getString(R.string.text_Description) + "</th></tr>");
		} catch (IOException e1) {}
		
		String tbl = res.getString(R.string.db_tbl_user);
		String[] cols = new String[]{ 
				res.getString(R.string.tc_user_surname),
				res.getString(R.string.tc_user_name),
				res.getString(R.string.tc_user_tel_no),
				res.getString(R.string.tc_user_email),
				res.getString(R.string.tc_user_address),
				res.getString(R.string.tc_user_note),
				res.getString(R.string.tc_user_group_id)
				};
		
		SQLiteDatabase db = dbb.getReadableDatabase();
		Cursor cursor = db.query(tbl, cols, null, null, null, null, null, null);
        
        if( cursor != null && cursor.moveToFirst() ) {
        	do {
        		try {
        			// A customer whose group cannot be loaded is skipped by continue, which in
        			// this do-while still moves the cursor on. The displayed name is the surname,
        			// then a space only when the surname is non-empty, then the first name.
        			ContentValues groupValues = 
        					GroupRepository.loadGroupById(cursor.getLong(cursor.getColumnIndex(res.getString(R.string.tc_user_group_id))),
        							act, dbb);
                    
        			String groupName = "";
        			if( groupValues != null )
        				groupName = groupValues.getAsString(res.getString(R.string.tc_cugrp_name));
        			else continue;
        			
        			String customer = cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_user_surname)));
        			if( !customer.isEmpty() )
        				customer += " ";
        			customer += cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_user_name)));
        			
        			fw.append("<tr><td id=\"cgrpnm\">" + htmlText(customer) + 
							"</td><td>" +
							htmlText(groupName) +
							"</td><td>" +							
							htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_user_tel_no)))) + 
								"<br>" + 
							htmlText(cursor.getString(cursor.getColumnIndex(res.getString(R.string.tc_user_email)))) + 
								"</td><td>" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_user_address)))).replace("\n", "<br>") + 
								"</td><td>" + 
							htmlText(cursor.getString( cursor.getColumnIndex(res.getString(R.string.tc_user_note)))).replace("\n", "<br>") + 
							"</td></tr>");
				} catch (Exception e) {}
        	}while( cursor.moveToNext() );
        	cursor.close();
        }
        	
		try {
			fw.append("</table>");
		} catch (IOException e) {}				
		
		}

		// Reservations use the computed range and the employee filter. The offset of -1 lets the
		// table flow after the sections above.
		writeReservations(act, dbb, ddbb, empl_id, rangeFrom, rangeTo, fw, -1);
	    
		//write footer
        try {
        	writeFooter(fw, act);
			fw.append("</body></html>");
			
			fw.flush();			
			fw.close();
			
      } catch (IOException e) {}

		String bcp_path = ConfigStore.getConfigValue(act, 
        		act.getResources().getString(R.string.app_cfg_param_bcp_path));

		Uri f_uri = new AuthHelper().getFileUri(act, bcpPath + File.separator + "HTML", fname);
		
		// The viewer opens only for a user-requested range; without one, the file is written and
		// only its relative path is returned. Only NEW_TASK is set here.
		if( includeRange ) {
	    	Intent fileIntent = new Intent(act, ActHtmlViewer.class);
			fileIntent.putExtra("fp", f_uri.toString());
	        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(act));
			fileIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		    act.startActivity(fileIntent);
		}
		
		// The returned path is relative to the backup folder, unlike exportCalendarReport, which
		// returns a full path.
		return "/HTML/" + fname; 
	}
	
	
	/**
	 * Draws a day-by-day calendar of reservation blocks, for one employee or, with empl_id -1, for
	 * each employee in turn, followed by the reservation table. rangeFrom is moved forward in
	 * place one day per drawn day, so the caller's Calendar changes. Returns the full file path,
	 * or the not-saved text when the writer cannot be opened.
	 */
	public static synchronized String exportCalendarReport(Activity act, DatabaseHelper dbb, 
			ConfigStore ddbb, long empl_id, 
			Calendar rangeFrom, Calendar rangeTo, boolean showView) {
    	// The millisecond bounds are captured before rangeFrom is moved forward below, so
    	// writeReservations still gets the original range.
    	long rangeFromL = rangeFrom.getTimeInMillis();
    	long rangeToL = rangeTo.getTimeInMillis();
		ContentValues cv = ConfigStore.readAllConfig(act);
    	
        String bcpPath = cv.getAsString(act.getResources().getString(R.string.app_cfg_param_bcp_path));
        if( bcpPath.trim().equals("") )
        	bcpPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        
		// File name pattern: Rpt_YYYYMMDD.html for all employees, or
		// Rpt_YYYYMMDD_Employee_Name.html, with spaces turned into underscores, when one employee
		// is chosen.
		String name_suffix = "_" + 
        		String.format(Locale.getDefault(), "%tY%tm%td", rangeFrom, rangeFrom, rangeFrom);
		
		String fname = "Rpt"; 
		fname += name_suffix;
		if( empl_id != -1 ) {
			String nm = EmployeeDao.getEmployeeName(empl_id, act, dbb);
			if( nm != null && !nm.isEmpty() )
				fname += "_" + nm.replace(" ", "_");
		}
		fname += ".html";
        
        FileWriter fw = null;
        File f; 
        try {
        	f = new File(bcpPath + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	f = new File(f, fname);        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}
        
        if( fw == null ) {
        	showResultDialog(act, false, "");
        	return act.getResources().getString(R.string.text_file_not_saved);
        }
        
        //write file header
        try {
	        // Two raw resources are written in order, tc1 then rpt_hdr1. A null from either read
	        // is written as "null".
	        fw.append(readRawResource(act, R.raw.tc1));
			fw.append(readRawResource(act, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}

        // iX is the next free x position in pixels, starting right of the time-label column.
        // iXstart remembers where the current day's columns began, so that day's header box can
        // span them.
        int iY, iX = 81, iXstart = iX;
         		
		// writeTimeLabels returns the number of slot rows, not pixels. Later positions multiply it
		// by 33, the row height used throughout this layout.
		iY = writeTimeLabels(rangeFrom.get(Calendar.YEAR), 
				rangeFrom.get(Calendar.MONTH),
				rangeFrom.get(Calendar.DAY_OF_MONTH),
				act, dbb, ddbb, fw);
		
		int sizeHightIndex = 0;
		// Days are drawn while the start is more than one second before the end. The counter is
		// checked after each day, so at most 10 days are drawn: the 10th pass sees 9 > 8 and
		// breaks.
		while( rangeFrom.getTimeInMillis() + 1000 < rangeTo.getTimeInMillis() ) {
			if( empl_id != -1 ) {
				iX = writeDayColumn( 
					empl_id, iY, iX,
					rangeFrom.get(Calendar.YEAR), 
					rangeFrom.get(Calendar.MONTH),
					rangeFrom.get(Calendar.DAY_OF_MONTH),
					true, act, dbb, ddbb, fw);
			}
			else {
				// The employee list is reloaded for each day, and each employee's column set moves
				// iX further right.
				ArrayList emplList = EmployeeDao.listEmployeeRecords( act, dbb);
				int wCnt = emplList.size();
				for( int w=0; w<wCnt; w++) {
					long id = ((HistoryRow)emplList.get(w)).getId();
					iX = writeDayColumn( 
							id, iY, iX,
							rangeFrom.get(Calendar.YEAR), 
							rangeFrom.get(Calendar.MONTH),
							rangeFrom.get(Calendar.DAY_OF_MONTH),
							true, act, dbb, ddbb, fw);
				}
			}
			
			//day title
			final String dayRectColor = "#ececec";
			final String dayHeaderColor = "color: #555555; font-weight:normal;";

			String colour_dayHeaderYearMonth = dayHeaderColor;
			String colour_fill = dayRectColor;
			// Sundays get bold red header text and a light red fill; other days use the grey
			// defaults.
			if( rangeFrom.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
				colour_dayHeaderYearMonth = "color: #aa0000; font-weight:bold;";
				colour_fill = "#ffdddd";
			}
			try {
				// The header box is drawn only with borders: top and bottom of 16 px each (33/2 in
				// integer math), and left and right each half the day's width minus 4. A day 276
				// px wide gets side borders of 134 px, so the box is 268 px wide and starts at
				// iXstart.
				fw.append("<div class=\"\" style=\"position: absolute; " + 
					"border-top: " + (33/2) + "px solid "+colour_fill +"; " + 
					"border-bottom: " +  (33/2) + "px solid " + colour_fill + "; " +
					"border-left: " +  ((iX-iXstart)/2 - 4) + "px solid " + colour_fill + "; " + 
					"border-right: " +  ((iX-iXstart)/2 - 4) + "px solid " + colour_fill + "; " + 
					"top: " + 0 + "px; left: " + iXstart + "px;\"></div>");
				// The label over the box shows the short weekday, the day of month and the short
				// month name of rangeFrom.
				fw.append("<div class=\"lbl\" style=\"position: absolute; " + 
						"top: " + 0 + "px; " + 
						"left: " + iXstart + "px; " +
						"width: " + (iX-iXstart - 4) + "px; " +
						"height: " + 33 + "px; " +
						"padding-top: " + 4 + "px; " + 
						" text-align: center; " +
						colour_dayHeaderYearMonth + 
						" \">" + 
				String.format(Locale.getDefault(), "%ta %te %tb",
						rangeFrom, rangeFrom, rangeFrom) + "</div>");
			} catch (Exception e) {}

			// The next day starts where this day's columns ended, and rangeFrom moves one day
			// forward.
			iXstart = iX;
			rangeFrom.add(Calendar.DAY_OF_MONTH, 1);
			if( sizeHightIndex++ > 8 )
				break;
		} 
		
		// The footer sits two rows below the last time slot, and the reservation table four rows
		// below it. With 20 slot rows, the footer is at 726 px and the table at 24 × 33 = 792 px.
		try {
			//FOOTER
			fw.append("<div class=\"lbl\" style=\" " + 
					"position: absolute; "+
					"top: " + (iY + 2) * 33 + "px; " +
					"left: 20px; text-align: center; "+
					"color: #000;\">'"+
					act.getString(R.string.app_name) + "' " + 
					act.getResources().getString(R.string.text_fotterLogoSuffix) + "</div>");
			iY += 4;
			writeReservations(act, dbb, ddbb, empl_id, 
					rangeFromL, rangeToL, fw,
					iY * 33);
			fw.append("</body></html>");
			
			fw.flush();			
			fw.close();
			
      } catch (IOException e) {}
      
        String bcp_path = ConfigStore.getConfigValue(act, 
        		act.getResources().getString(R.string.app_cfg_param_bcp_path));

		Uri f_uri = new AuthHelper().getFileUri(act, bcpPath + File.separator + "HTML", fname);
        
		// The viewer opens only when showView is set; the returned full path lets callers use the
		// file without it.
		if( showView ) {
	       Intent fileIntent = new Intent(act, ActHtmlViewer.class);
	       fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(act));
	       fileIntent.putExtra("fp", f_uri.toString());
	       fileIntent.addFlags( 
	       		Intent.FLAG_ACTIVITY_NEW_TASK |
	       		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
	       act.startActivity(fileIntent);
      }
		return bcpPath + "/HTML/" + fname;
	}

	/**
	 * Lists open to-do tasks due no later than dueDate, showing each task's offset in days from
	 * today. State 2 keeps only tasks with no reservation link and drops the employee and vehicle
	 * columns. State 1 keeps only linked tasks, and other values keep both. Done tasks are always
	 * skipped. employee and vehicleId are passed to the filter label.
	 */
	public static void exportTasksReport(int state, int employee, 
			int vehicleId, long dueDate, Activity actC, DatabaseHelper dbb) {
		ConfigStore ddbb = new ConfigStore(actC);
		ContentValues cv = ConfigStore.readAllConfig(actC);
        
		String bcpPath = cv.getAsString(actC.getString(R.string.app_cfg_param_bcp_path));
        if( bcpPath.trim().equals("") )
        	bcpPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter fw = null;
        File f = null; 
        try {
        	f = new File(bcpPath + "/HTML");
        	if (!f.exists())
        		f.mkdirs();
        	// The file name comes from a string resource, so each export replaces the previous
        	// tasks file.
        	f = new File(f, actC.getString(R.string.tasksHtml_fileName));        	
			fw = new FileWriter(f);			  
        } catch (Exception e) {}
        
        if( fw == null ) {
        	showResultDialog(actC, false, "");
        	return;
        }

        //write file header
        try {
			fw.append(readRawResource(actC, R.raw.rpt_hdr1 ));
		} catch (IOException e1) {}
        
        // The info table shows today's date and a label built from the state, employee and vehicle
        // filters.
        Calendar now = Calendar.getInstance();
        try {
			fw.append("<table class=\"bbrdo\"><tr><td id=\"c1\"><i>" +
					actC.getResources().getString(R.string.text_report) + "</i></td>" +
						"<td><b>" + String.format(Locale.getDefault(), "%te %tB %tY", 
								now, now, now)  +  "</b></td>" +
						"</tr>" + 
						"<tr><td>" + actC.getResources().getString(R.string.text_Tasks) + "</td><td>" +
						ToDoTasksActivity.buildFilterLabel(
							state, employee, vehicleId, actC) +
							"</table><p>"); 
		} catch (IOException e1) {}
        
        //write header of table
        try {
			// Header columns: due, then employee and vehicle unless state is 2, then title,
			// description and progress. The row writer uses the same condition.
			fw.append("<table class=\"bbrdo\"><tr><th>" +
				actC.getResources().getString(R.string.text_Due) + "</th>");

        if(state != 2)
		{
			fw.append(
					"<th>" + 
					actC.getResources().getString(R.string.text_WorkStation) + 
					"</th>");
			fw.append(
	    		"<th>" + 
	    		actC.getResources().getString(R.string.text_VehicleC).replace(":", "") +
					"</th>");
		}		
			fw.append(
				"<th>" + 
				actC.getResources().getString(R.string.text_Title) + 
				"</th><th>" + 
				actC.getResources().getString(R.string.text_Description) + 
				"</th><th>" + 
				actC.getResources().getString(R.string.text_Progress) + 
				"</th></tr>");
		} catch (IOException e1) {}
						
		ArrayList data = TodoTaskDao.loadAllTodoTasks(actC, dbb);
		
		if( data == null)
			return;

		// prevDayTS is the end of yesterday and nowDayTS the end of today, both at 23:59:59 with
		// milliseconds as at creation. Due times between them count as today.
		Calendar cal = Calendar.getInstance();
		Calendar cal_prev = Calendar.getInstance();
		cal_prev.add(Calendar.DATE, -1);
		cal_prev.set(Calendar.HOUR_OF_DAY, 23);
		cal_prev.set(Calendar.MINUTE, 59);
		cal_prev.set(Calendar.SECOND, 59);
		long prevDayTS = cal_prev.getTimeInMillis();
		cal_prev.add(Calendar.DATE, 1);
		long nowDayTS = cal_prev.getTimeInMillis();
		// Group names are loaded once into a map keyed by group id, so rows do not each need a
		// separate group lookup.
		HashMap<Long, String> groupNames = GroupRepository
				.getNameMap(actC, dbb);
		
		// maxDays caps both day-stepping loops; tasks further from today than that are left out.
		int maxDays = 5370;
		
		for( Object o : data ) {
			String label = "";
			// Tasks due after dueDate are skipped first. Then state selects tasks with or without
			// a reservation link, where -1 means no link.
			HistoryRow histRow = ((HistoryRow)o);
			//compare due date
			if( histRow.getValues().getAsLong( actC.getString(R.string.tc_todotask_due_ts)) > dueDate ) {
				continue;
			} else if( state == 2 &&
					histRow.getValues().getAsLong(actC.getString(R.string.tc_todotask_rsv_id)).longValue() != -1 ) {
				continue;
			} else if( state == 1 &&
					histRow.getValues().getAsLong(actC.getString(R.string.tc_todotask_rsv_id)).longValue() == -1 ) {
				continue;				
			}
			
			//filter done
			if( histRow.getValues().getAsInteger(actC.getString(R.string.tc_todotask_done)) == 1 ) {
				continue;
			}

			// Standalone tasks and sub-item tasks use their own due time. A task linked directly
			// to a reservation shows the reservation's start time instead.
			if( histRow.getValues().getAsLong( actC.getString(R.string.tc_todotask_rsv_id)) 
					== -1 || 
				histRow.getValues().getAsLong( actC.getString(R.string.tc_todotask_subitem_id) ) != -1 )
				cal.setTimeInMillis( histRow.getValues().getAsLong( actC.getString(R.string.tc_todotask_due_ts)) );
			else
				cal.setTimeInMillis( 
						ToDoTasksActivity.getReservationTime(
						histRow.getValues().getAsLong(
								actC.getString(R.string.tc_todotask_rsv_id)),
								actC, dbb) );
			
			String clock = DateUtils.formatClock(
					actC, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			// days between the due day and today
			int iCntW = 0;
			// The offset is counted by stepping one day at a time toward today. A task due
			// tomorrow at 10:00 lands inside today after one step back, giving +1. A task due two
			// days ago at 15:00 needs two steps forward to reach today at 15:00, giving -2.
			if( cal.getTimeInMillis() > nowDayTS ) {
				while( cal.getTimeInMillis() > nowDayTS ) {
					cal.add(Calendar.DAY_OF_MONTH, -1);
					if( ++iCntW > maxDays )
						break;
				}
				if( iCntW > maxDays )
					continue;
			} //future
			else if( cal.getTimeInMillis() < prevDayTS )
			{						
				while( cal.getTimeInMillis() < prevDayTS ) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
					if( --iCntW < -maxDays )
						break;
				}
				if( iCntW < -maxDays )
					continue;
			} //past
			
			// The cell shows a signed count plus a unit, such as "+1" with the singular unit or
			// "-2" with the plural; 0 shows a blank and a bold Today. Only +1 uses the singular,
			// and -1 shows the plural.
			String dueDateStr = "";
			if( iCntW == 0 )
				dueDateStr += "&nbsp;";
			else if( iCntW < 0) {
				dueDateStr += "-" + (-iCntW);
			} else if( iCntW > 0)
				dueDateStr += "+" + iCntW;
			String iCntWstr = "";
				
			if( iCntW == 0 )
				iCntWstr = "&nbsp;&nbsp;" + "<b>" + 
					actC.getString(R.string.text_Today) + "</b>";
			else if( iCntW == 1 )
				iCntWstr = "&nbsp;&nbsp;" + actC.getString(R.string.text_unit_day);
			else iCntWstr = "&nbsp;&nbsp;" + actC.getString(R.string.text_unit_days);
			dueDateStr += iCntWstr;
			
			ContentValues resource_values = null;
			if( histRow.getValues().getAsLong(actC.getString(R.string.tc_todotask_rsv_id)) != -1 ) {
				resource_values = ReservationDb.getReservationValues(
						histRow.getValues().getAsLong(actC.getString(R.string.tc_todotask_rsv_id)),
								actC, dbb);
				if( resource_values == null )
					continue;

				String vehicleRegisrtrationNo_a = 
						VehicleDao.getRegistrationNo(
							resource_values.getAsLong(actC.getString(R.string.tc_rsv_vehicle_id)), 
							actC, dbb);
				
				label = TodoListAdapter.buildLabel(	actC, dbb,
						groupNames.get(resource_values.getAsLong(actC.getString(R.string.tc_rsv_grp_id))),
						resource_values.getAsString(actC.getString(R.string.tc_rsv_title)),
						resource_values.getAsString(actC.getString(R.string.tc_rsv_persons_list)),
						vehicleRegisrtrationNo_a);					
			} else label = htmlText(histRow.getValues().getAsString(actC.getString(R.string.tc_todotask_title)));
			
			String employeeName = "";
			String note = ""; 
			String progressText = ""; 
			String vehicleReg = "";
			// For linked tasks, the employee, note and progress come from the reservation, and the
			// registration only when the vehicle id is not negative. Otherwise the task's own
			// description and progress are used.
			if( histRow.getValues().getAsLong(actC.getString(R.string.tc_todotask_rsv_id)) != -1 ) {
				employeeName =
						EmployeeDao.getEmployeeName(resource_values.getAsLong
								(actC.getString(R.string.tc_rsv_emp_id)), actC, dbb);
				note = resource_values.getAsString(actC.getString(R.string.tc_rsv_note));
				progressText = resource_values.getAsString(actC.getString(R.string.tc_rsv_progress_note));
				if( resource_values.getAsLong(actC.getString(R.string.tc_rsv_vehicle_id)) >= 0 )
					vehicleReg =
							VehicleDao.getRegistrationNo(resource_values.getAsLong
								(actC.getString(R.string.tc_rsv_vehicle_id)), actC, dbb);
			} else {
				note = histRow.getValues().getAsString(actC.getString(R.string.tc_todotask_desc));
				progressText = histRow.getValues().getAsString(actC.getString(R.string.tc_todotask_progress));
			}				
			
			try {
				fw.append("<tr><td id=\"cgrpnm\">" + 
						dueDateStr + 
						"&nbsp;&nbsp;@&nbsp;" + 
						clock +
						"</td>");

				// The employee and vehicle cells are left out for state 2, matching the header.
				if(state != 2) {
		        	fw.append(
					"<td>" + 
		    		htmlText(employeeName) + 
		    		"</td>");
		        	fw.append(
		    		"<td>" + 
		    		htmlText(vehicleReg) + 
		    		"</td>");
				}
				
				fw.append(
				"<td>" + label + "</td>" +
	    		"<td>" + htmlText(note).replace("\n", "<br>") + "</td>" +
	    		"<td>" + htmlText(progressText).replace("\n", "<br>") + "</td>" +
	    		"</tr>");		
			} catch (Exception e) {}
		}
		
		
		//write file end
		try {
			fw.append("</table>");
			
			writeFooter(fw, actC);
			fw.append("</body></html>");
			fw.flush();
			fw.close();
		} catch (IOException e) {}
		
		// f is non-null here because fw was created from it. Its name builds the viewer Uri under
		// the same bcpPath folder.
		String f_pth = f.getName();

		String bcp_path = ConfigStore.getConfigValue(actC, 
        		actC.getResources().getString(R.string.app_cfg_param_bcp_path));

		Uri f_uri = new AuthHelper().getFileUri(actC, bcpPath + File.separator + "HTML", f_pth);
        Intent fileIntent = new Intent(actC, ActHtmlViewer.class);

        fileIntent.putExtra("fp", f_uri.toString() );
        fileIntent.putExtra("thx", ThemeUtils.getThemeIndex(actC));
        fileIntent.addFlags( 
        		Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        
        actC.startActivity(fileIntent);
	}

	/**
	 * Copies the current theme's fifteen group colors into groupColors as #RRGGBB text. Entry 0 of
	 * the id array is a placeholder that the loop never reads.
	 */
	private static void resolveThemeColors(Context ctx) {
		int[] colors = new int[] {
				-1,
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp1_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp2_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp3_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp4_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp5_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp6_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp7_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp8_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp9_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp10_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp11_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp12_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp13_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp14_hColor_hr),
				ThemeUtils.getThemeResourceId(ctx, R.attr.grp15_hColor_hr)
				};
		for(int i=1; i<groupColors.length; i++) {
			// %x prints the ARGB int in hex. With a non-zero alpha byte it has 8 digits, and the
			// first two are cut off, so 0xFF123456 becomes "ff123456", then "123456", then
			// "#123456".
			groupColors[i] = String.format("%x", ContextCompat.getColor( ctx, colors[i] ));
			if( groupColors[i].length()>6 )
				groupColors[i] = 
					groupColors[i].substring( 2, groupColors[i].length() );
			groupColors[i] = "#"+groupColors[i];
		}
	}

	/**
	 * Writes a horizontal line and a clock label for each time slot down the left side, and
	 * returns how many slot rows were written. The hour range comes from the configured show-from
	 * and show-to hours, widened to cover the reservations over seven days from the given date.
	 * The slot length in minutes comes from the time slot setting.
	 */
	public static int writeTimeLabels( int iYear, int iMonth, int iDay, 
			Activity act, DatabaseHelper dbb, ConfigStore ddbb, FileWriter fw ) {		
		ContentValues cv = ConfigStore.readAllConfig(act);
		final int fiSlotSize = Integer.parseInt(cv.getAsString(
				act.getResources().getString(R.string.app_cfg_param_time_slot_size)));
		
		String stFrom = cv.getAsString(act.getResources().getString(R.string.app_cfg_param_show_from_hour));
		String stTo = cv.getAsString(act.getResources().getString(R.string.app_cfg_param_show_to_hour));
		
		// Only the hour part before the colon sets the range, so a value of "08:30" yields 8.
		int iFrom = Integer.parseInt(stFrom.split(":")[0].trim());
		Integer.parseInt(stFrom.split(":")[1].trim());
		int iTo = Integer.parseInt(stTo.split(":")[0].trim());
		Integer.parseInt(stTo.split(":")[1].trim());
		
		// ReservationRepository returns the earliest and latest hours used over iDays days, or -1
		// when there are none, and they only ever widen the configured range. With settings of 8
		// to 18 and reservations from 7 to 20, the labels run from 7 to 20.
		int iDays = 7;
		//get start-end period
		int arr[] = ReservationRepository.getHourRangeForDays(act, dbb, 
				iYear, iMonth, iDay, iDays);
		int iFromHr_a = arr[0];
		if( iFromHr_a == -1 || iFromHr_a > iFrom )
			iFromHr_a = iFrom;
		int iToHr_a = arr[1];
		if( iToHr_a == -1 || iToHr_a < iTo )
			iToHr_a = iTo;

		Calendar calTmp = Calendar.getInstance();		
		// Rows start 68 px from the top and move down 33 px per slot; j counts the rows written.
		int iY = 68;
		String itemLabel = "";
		int spaceL = 0;
		int j = 0;
		
		iFrom = iFromHr_a;
		iTo = iToHr_a;
		
		// Each hour gets a row every fiSlotSize minutes, except that the last hour stops after its
		// first slot. Hours 8 to 10 with 30-minute slots give the 8:00, 8:30, 9:00, 9:30 and 10:00
		// rows, so 5 is returned. Hours of 24 or more are printed modulo 24.
		do {
			calTmp.set(Calendar.HOUR_OF_DAY, iFrom);
			calTmp.set(Calendar.MINUTE, 0);
			for(int m=0; m<60; m+=fiSlotSize) {
				
				if( iFrom >= 24 )
					itemLabel = DateUtils.formatClock(act, iFrom % 24, m );
				else
					itemLabel = 
							DateUtils.formatClock(act, iFrom, m );
				// Labels shorter than 8 characters are pushed right by 9 px per missing character
				// so they line up on the right. A 4-character label starts at 3 + 4 × 9 = 39 px.
				if( itemLabel.length() < 8  )
					spaceL = 3 + (8-itemLabel.length())*9;
				else spaceL = 3;
				
				try {
					fw.append("<div class=\"hr\" style=\"position: absolute; " + 
							"top: " + iY + "px; " +
							"left: 1px; " +
							"\"></div>");
					fw.append("<div class=\"lbl\" style=\"position: absolute; " + 
							"top: " + (iY + 4) + "px; " +
								"left: " + spaceL + "px;\">" + itemLabel + "</div>");
				} catch (IOException e) {}
				iY+=33;
				j++;
				if( iFrom == iTo )
					break;
			}
			iFrom++;
		} while( iFrom <= iTo);
		
		return j;
	}
	
	/**
	 * Draws one employee's reservation blocks for one day starting at x = iX, and returns the x
	 * where the next column set should start. It normalizes the date, then draws each block with
	 * its label, a vertical separator, and an employee header box spanning the block columns.
	 */
	public static int writeDayColumn( 
			long empl_id,
			int iY,	int iX, int iYear, int iMonth, int iDay,
			boolean waysWriteEmployeeHeader, 
			Activity act, DatabaseHelper dbb, ConfigStore ddbb, FileWriter fw ) {
		// Colors are re-read from the theme on every call, so a theme change between exports is
		// picked up.
		resolveThemeColors(act);
		int maxHeight = 0, maxLevelInCol;
		
		// Setting the fields and reading them back lets the lenient Calendar roll invalid values
		// over. A day past the month's end therefore moves into the next month before the blocks
		// are collected.
		Calendar calTmp = Calendar.getInstance();
		calTmp.set( Calendar.YEAR, iYear );
		calTmp.set( Calendar.MONTH, iMonth);
		calTmp.set( Calendar.DATE, iDay );
		calTmp.set(Calendar.HOUR_OF_DAY, 1);		
		iYear 	= calTmp.get(Calendar.YEAR);
		iMonth 	= calTmp.get(Calendar.MONTH);
		int iDayOfMonth	= calTmp.get(Calendar.DAY_OF_MONTH);

			// DayViewBuilder supplies the positioned blocks, each with a start slot, a slot span,
			// a side-by-side column, a group index and a label.
			ArrayList<LayoutBlock> coordinates = 
					DayViewBuilder.collectDayBlocks(act, dbb, ddbb, empl_id, iY, 
							iYear, iMonth, iDayOfMonth, 
							0 );
			LayoutBlock block;
			int top, left, height;
						
			if( coordinates != null ) {
				int size = coordinates.size();
				maxLevelInCol = 1;
				for(int ii=0; ii<size; ii++ ) {
					block = coordinates.get(ii);
					// Each block sits 70 px below its start slot's offset and 136 px further right
					// per side-by-side column. Despite its name, maxHeight tracks the largest left
					// edge, and maxLevelInCol counts the side-by-side columns.
					top 	= block.getStartSlot() * 33;
					left = iX + block.getColumn() * 136;
					
					if( maxHeight < left ) {
						maxHeight = left;
					}
					if( maxLevelInCol < block.getColumn() + 1 )
						maxLevelInCol = block.getColumn() + 1;
					
					// The box is drawn with borders only, so height is half the pixel span. A
					// 3-slot block gives height 49 and borders of 47 px top and bottom, making a
					// 94 px tall box; 66 px borders left and right make it 132 px wide.
					height = (block.getSlotSpan() * 33) / 2;
					top += 70;
				
					try {					
						fw.append("<div class=\"gc3\" style=\"position: absolute; " + 
							"border-top: " + (height-2) +"px solid "+groupColors[block.getGroupIndex()]+"; " + 
							"border-bottom: " +  (height-2) +"px solid " + groupColors[block.getGroupIndex()]+"; " + 
							"border-left: " +  66 + "px solid " + groupColors[block.getGroupIndex()]+"; " + 
							"border-right: " +  66 + "px solid " + groupColors[block.getGroupIndex()]+"; " + 
							
							"top: " + (top) + "px; left: " + (left) + "px;\"></div>");
						
				int top_text;
			
				// The text padding roughly centers the label in multi-slot blocks, leaving more
				// room for labels of 16 or more characters. Single-slot blocks use a fixed 4 px.
				if(block.getSlotSpan() > 1 )
					if( block.getLabel().length() < 16 )
						top_text = height - 15;
					else
						top_text = height - 19;
				else top_text = 4;
				
				String colour = "ffffff";
				int themeIndx = ThemeUtils.getThemeIndex(act);
				// Theme indexes above 3 use black label text, and lower ones white.
				if( themeIndx > 3 ) //light theme
					colour = "000000";
				
				// Labels are written only when waysWriteEmployeeHeader is true, and both calls in
				// exportCalendarReport pass true. The label is escaped.
				if(waysWriteEmployeeHeader) {	
					fw.append("<div class=\"lbl\" style=\"position: absolute; " + 
							"top: " + (top) + "px; " +
							"left: " + (left) + "px; " +
							"width: " + (132) + "px; " +
							"height: " + ((height-2)*2) + "px; " +
							"padding-top: " + (top_text) + "px; " + 
							" color: #" + colour + "; " +
							"text-align: center;" +
							"\">" + 
							htmlText(block.getLabel()) + "</div>");
				}
				} catch (IOException e) {
				} 
			}
			} else {
				// With a null block list, the column set starts and ends at iX (clamped to 0) and
				// has one column. An empty but non-null list leaves maxHeight at 0.
				maxHeight = iX > 0 ? iX : 0;
				maxLevelInCol = 1;
			}
			
			// line from top to bottom of the day
			try {					
				// The separator runs down iY slot rows from the header, at the right edge of the
				// rightmost block column.
				fw.append("<div style=\"position: absolute; " + 
						"top: " + 68 + "px; " +
						"left: " + (maxHeight + 136) + "px; " +
						"border-top: " + (iY * 33) + "px solid #dadada; " + 
						"border-left: 1px solid #dadada; " +
						"\"></div>");
					
			} catch (IOException ee) {}
			
			// employee header
			try {
				// The header box spans every side-by-side column at 136 px each, drawn as two side
				// borders of half the width minus 2.
				int totalWidth = maxLevelInCol * 136;
				fw.append("<div class=\"\" style=\"position: absolute; " + 
						"border-top: 16px solid #ececff; " + 
						"border-bottom: 16px solid #ececff; " +
						"border-left: " +  (totalWidth/2 - 2) + "px solid #ececff; " +
						"border-right: " +  (totalWidth/2 - 2) + "px solid #ececff; " +
						"top: 35px; left: " + iX + "px;\"></div>");
				
				fw.append("<div class=\"lbl\" style=\"position: absolute; " + 
						"top: 35px; " +
							"left: " + iX + "px; " +
							"width: " + (totalWidth - 2) + "px; " +
							"height: 33px; " +
							"padding-top: 4px; " + 
							" text-align: center; color: #000; font-weight:normal; \">" +
							htmlText(EmployeeDao.getEmployeeName(
									empl_id, act, dbb)) + "</div>");
			} catch (IOException e1) {}
			
			// Returns the rightmost column's left edge plus 140. With iX 81 and blocks in columns
			// 0 and 1, the largest left edge is 217, so 357 is returned; with a null list, 81 +
			// 140 = 221.
			maxHeight += 140; //spacing
	    	
	    	return maxHeight;
	}
	
    /**
     * Reads a raw resource as UTF-8 text line by line, ending each line with '\n' whatever the
     * original line break was. Returns null when reading fails, and callers pass that straight to
     * append.
     */
    private static String readRawResource(Context ctx, int resId) {
    	StringBuilder body = new StringBuilder();
    	try {
	    	InputStream inputStream = ctx.getResources().openRawResource(resId);

	    	InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
		    BufferedReader buffreader = new BufferedReader(inputreader);
		    String line;

            while (( line = buffreader.readLine()) != null) {
                body.append(line);
                body.append('\n');
            }
    	} catch (IOException e) {
    		return null;
    	}
    	return body.toString();
	}
	

	/**
	 * Shows a one-button report dialog: on success it lists the file name with "/mnt" removed, and
	 * on failure it shows the not-saved text. Does nothing for a null or finishing activity, and
	 * any exception from show is ignored. Every call in this class passes false.
	 */
	public synchronized static void showResultDialog(Activity act, boolean result, String fName) {
	    if( act == null || act.isFinishing() )
    		return;
		AlertDialog alertDialog = new AlertDialog.Builder(act).create();
		if( result ) {
			alertDialog.setTitle( act.getResources().getString(R.string.text_report) );
			alertDialog.setMessage(	act.getResources().getString(R.string.text_file_saved) +
					":\n" + fName.replace("/mnt", ""));
			// The OK button only cancels the dialog; nothing else runs on dismissal.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			    }
			});
		} else {
			alertDialog.setTitle( act.getResources().getString(R.string.text_report) );
			alertDialog.setMessage(	act.getResources().getString(R.string.text_file_not_saved));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			    }
			});
		}
		try {
			alertDialog.show();
		} catch (Exception e) {}
	}
	
}
