/*
 * Shows a month grid in a popup so the user can pick a day, and reports the picked day to a
 * Handler.Callback. show stores the preselected date and employee, reads the enabled-weekday list
 * from configuration, wires the arrow and today buttons, then calls buildMonthView. The arrows
 * call shiftMonth, which moves the shared calendar field by one month and rebuilds the grid.
 * buildMonthView lays out a Monday-first header and one row per week, and uses countWeeks and
 * addBlankRow to give every month the same table height. A day click or the today button closes
 * the popup and posts a ViewConfig through sendResult.
 */
package app.support;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.dialog.PopupHelper;
import app.dialog.ViewConfig;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public class MonthCalendarPicker {
	/**
	 * Holds the month being displayed; only its year and month are read when building the grid,
	 * and it keeps its value across show calls on the same instance.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Comma-separated weekday numbers, Monday 1 through Sunday 7, that isDayEnabled treats as
	 * enabled; show replaces this default with the configured value.
	 */
	String showDays = "1,2,3,4,5,6,7";
	int employeeId = -1;
	
	/**
	 * Default header colours; show replaces them with theme colours before the first build.
	 */
	int normalTextColor = Color.WHITE;
	int redTextColor = 0xffff5555;
	
	/**
	 * The left arrow moves back one month and any other view moves forward. The move is tried on a
	 * copy first, so a step that would leave the years 1970 to 2100 changes nothing. Returns false
	 * in both cases.
	 */
	private boolean shiftMonth(final Activity activity, final View dialog, final PopupWindow popupWindow,final Handler.Callback responseHandler, View v){
		int toDo = 1;
		if( v.getId() == R.id.date_arr_left) {
			toDo = -1;
		}
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(calendar.getTimeInMillis());
		c2.add(Calendar.MONTH, toDo);
		if( c2.get(Calendar.YEAR) < 1970 || c2.get(Calendar.YEAR) > 2100 ) {
			return false;
		}
        calendar.add(Calendar.MONTH, toDo);
        //set title
        ((TextView)dialog.findViewById(R.id.top_center_tv)).setText(DateUtils.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));
        
        buildMonthView( activity, dialog, popupWindow, responseHandler);
        return false;
	}
	
	/**
	 * Counts the week rows the shown month needs in a Monday-first layout, walking day by day the
	 * same way buildMonthView does. Example: a 31-day month starting on a Wednesday reaches the
	 * 1st at i = 2 and its last day at i = 32, where the next step leaves the month; weeks = 1 + 4
	 * (at i = 7, 14, 21, 28) = 5. A 28-day month starting on a Monday gives 4.
	 */
	private int countWeeks() {

		Calendar cal = Calendar.getInstance();

		// month currently shown
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR) );		
		cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH) );

        // set the calendar to the first day of the month and at hour = 01:00
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 1 );
		int startMonthDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		
		// make sure 'cal' will be Monday for the first iteration 
        while( cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONTH ) {
        	cal.add( Calendar.DAY_OF_MONTH, -1 );
        }

		int weeks = 1;
		boolean outsideMonth = true;
		for(int i = 0; i < 52 ; i++ ) {
			
			// first day of the month reached
			if(cal.get(Calendar.DAY_OF_WEEK) == startMonthDayOfWeek ) {
				outsideMonth = false;
			}

			if(i % 7 == 0 && i > 0 ) {
				weeks++;
			}
			int lastMonth = cal.get(Calendar.MONTH);
			cal.add(Calendar.DAY_OF_MONTH, 1 );
			
	        // The month change is checked only after the 1st is reached, so the step from the
	        // previous month into the 1st does not end the loop.
	        if( !outsideMonth ) {
	        	if( cal.get(Calendar.MONTH) != lastMonth ) {
					break;
	        	}
	        }
		}

		return weeks;
	}
	
	// adds a spacer row for months shorter than six weeks
	private static void addBlankRow(Activity activity, int weeks, TableLayout tbl, TableLayout.LayoutParams tl, TableRow.LayoutParams lp, TableRow.LayoutParams lpb, int btnMargins) {
		if( weeks < 6 ) {
    		TableRow row = new TableRow(activity);
    		row.setPadding(btnMargins, btnMargins, btnMargins, btnMargins);
    		CellButton dayCell = new CellButton(activity, 1, 1, 1);
			ThemeUtils.setTextViewStyle(activity, dayCell, R.style.dataForm_labelStyle);
    		dayCell.setBackgroundColor(0x112233);
    		dayCell.setPadding(0,0,0,0);
    		if(weeks == 4 ) {
    			row.addView(dayCell, lp);
    		} else {
    			row.addView(dayCell, lpb);
    		}
			tbl.addView(row, tl);
    	}
	}

	/**
	 * Clears the table and rebuilds it from scratch on each call, which is how shiftMonth
	 * refreshes the grid after moving the calendar.
	 */
	private void buildMonthView( final Activity activity, final View dialog, final PopupWindow popupWindow, final Handler.Callback responseHandler ) {
    
    	int btnMargins = activity.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);
		int margins = (int)(btnMargins * 1.6f);
		
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tl.setMargins(0, 0, 0, 0);

    	TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margins, 0, margins, 0); 
		lp.height = activity.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
		lp.width = activity.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

    	TableRow.LayoutParams lpb = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpb.setMargins(margins, 0, margins, 0);
		lpb.height = (int)(activity.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height) * 0.5f);
		lpb.width = activity.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);
		
		TableLayout tbl = (TableLayout)dialog.findViewById(R.id.month_days_table);
		tbl.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) );
		tbl.removeAllViews();

		// get calendar for weekday information
	    Calendar cal = Calendar.getInstance();
		// Today's date is read before cal is moved to the shown month; it is used for the today
		// marker below.
		int todayMonth = cal.get(Calendar.MONTH);
		int todayDay = cal.get(Calendar.DATE);
		int todayYear = cal.get(Calendar.YEAR);
	    
		// month currently shown
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR) );		
		cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH) );

        // set the calendar to the first day of the month and at hour = 01:00
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 1 );
		int startMonthDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		
		// Index 0 holds the header and 1 to 6 hold the week rows. A month needs at most six rows:
		// six leading days plus 31 days makes 37 cells.
		TableRow[] row = new TableRow[7];
		int dayRow = 0;
	    row[dayRow] =  new TableRow(activity);
        
	    // build day names row of days
	    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    	TextView[] dayName = new TextView[7];
    	for( int i = 0; i < 7; i++ ){
    		dayName[i] = new TextView(activity);
			ThemeUtils.setTextViewStyle(activity, dayName[i], R.style.dataForm_labelStyle);

    		dayName[i].setContentDescription("dy"+i);
    		dayName[i].setPadding(0, 0, 0, 0);

    		// if Sunday, then make it RED by default
    		if( cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
        		dayName[i].setTextColor(redTextColor);        		
    		} else {
        		dayName[i].setTextColor( normalTextColor );        		
    		}
    		dayName[i].setGravity( Gravity.CENTER );
    		switch( cal.get(Calendar.DAY_OF_WEEK) ) {
    			case Calendar.SUNDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Sun)); break;
    			case Calendar.MONDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Mon)); break;
    			case Calendar.TUESDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Tue)); break;
    			case Calendar.WEDNESDAY	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Wed)); break;
    			case Calendar.THURSDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Thu)); break;
    			case Calendar.FRIDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Fri)); break;
    			case Calendar.SATURDAY 	: 	dayName[i].setText( activity.getString(R.string.text_weekday_Sat)); break;
    			default: break;
    		}
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		row[dayRow].addView(dayName[i], lp);
        }

    	tbl.addView(row[dayRow], tl);

    	int weeks = countWeeks();
    	addBlankRow(activity, weeks, tbl, tl, lp, lpb, btnMargins);
	        
		CellButton[] dayNum = new CellButton[52];

        // set the calendar to the first day of the month and at hour = 01:00
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR) );		
		cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH) );
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 1 );
		
		// make sure 'cal' will be Monday for the first iteration 
        while( cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONTH ) {
        	cal.add( Calendar.DAY_OF_MONTH, -1 );
        }

		boolean outsideMonth = true;
        
		for(int i = 0; i < 52 ; i++ ) {
			// first day of the month reached
			if(cal.get(Calendar.DAY_OF_WEEK) == startMonthDayOfWeek ) {
				outsideMonth = false;
			}

			// Every seventh cell adds the finished row to the table and starts a new one. The
			// first row is created without being added because only the header comes before it.
			if(i % 7 == 0) {
				if( i > 0 ) {
					tbl.addView(row[dayRow], tl);
				}
	    		dayRow++;
	    		row[dayRow] = new TableRow(activity);
	    		row[dayRow].setPadding(btnMargins, btnMargins, btnMargins, btnMargins);				
			}
			
    		dayNum[i] = new CellButton( activity, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			ThemeUtils.setButtonTextStyle(activity, dayNum[i], R.style.dataForm_labelStyle);
			dayNum[i].setPadding(0,0,0,0);
			
	        // Only days of the shown month get colours, text and a click listener; the leading
	        // days from the previous month stay blank and do not respond to clicks.
	        if( !outsideMonth ) {
	    		dayNum[i].setTextColor(Color.WHITE);
				boolean isToday = (cal.get(Calendar.YEAR) == todayYear) && (cal.get(Calendar.MONTH) == todayMonth) && (cal.get(Calendar.DATE) == todayDay);
				boolean isSelectedDay = (cal.get(Calendar.YEAR) == selectedYear) && (cal.get(Calendar.MONTH) == selectedMonth) && (cal.get(Calendar.DATE) == selectedDay);

	        	// Whether a day is enabled changes only how it looks; disabled days still get the
	        	// click listener below.
	        	if( isDayEnabled(cal.get(Calendar.DAY_OF_WEEK))  ) {
	        		// enabled day; today gets its own marker
		    		if( !isToday ) {
			    		dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDay_drawable));
			    		dayNum[i].setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
	        		} else {
			    		dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerToday_drawable));
			    		dayNum[i].setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
			    		dayNum[i].setTypeface(null,Typeface.BOLD);
	    			}
	        	} else {
		    		if( !isToday ) {
		        		dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledDay_drawable));
			    		dayNum[i].setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
	        		} else {
			    		dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledToday_drawable));
			    		dayNum[i].setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
			    		dayNum[i].setTypeface(null,Typeface.BOLD);	    				    				
	        		}
	        	}
	    	
	    		// The selected day overrides the text colour and weight. It takes the marker
	    		// background only when it is not also today, so the today drawable is kept when
	    		// both apply.
	    		if(isSelectedDay) {
	    			dayNum[i].setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textRedColor2));
		    		dayNum[i].setTypeface(null, Typeface.BOLD);
		    		if( !isToday ) {
		        		if( isDayEnabled(cal.get(Calendar.DAY_OF_WEEK)) ) {
		        			dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerMarker1_drawable));
		        		} else {
		        			dayNum[i].setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledMarker1_drawable));
		        		}
		    		}
	    		}

		        dayNum[i].setOnClickListener(new OnClickListener() {
		        	@Override
		        	public void onClick(View view) {
		        		popupWindow.dismiss();
		        		CellButton dc = (CellButton)view;
		        		// The CellButton fields row/column/slot carry the clicked date, which is sent
		        		// together with the originally selected date.
		        		sendResult(new ViewConfig(employeeId, dc.row, dc.column, dc.slot, selectedYear, selectedMonth, selectedDay), responseHandler);
		        	}
		        });
	    	} else {
	    		dayNum[i].setBackgroundColor(0x112233);
	        }
			
	    	dayNum[i].setGravity( Gravity.CENTER );

	        if( !outsideMonth ) {
	    		dayNum[i].setText(""+cal.get(Calendar.DATE));
	        }
	        
			row[dayRow].addView(dayNum[i], lp);
	        
	        // Stepping past the last day of the month changes the month and ends the loop, so no
	        // trailing cells from the next month are added.
	        if( !outsideMonth ) {
	        	int lastMonth = cal.get(Calendar.MONTH);
	    		cal.add(Calendar.DAY_OF_MONTH, 1 );
	        	if( cal.get(Calendar.MONTH) != lastMonth ) {
					break;
	        	}
	        } else {
	    		cal.add(Calendar.DAY_OF_MONTH, 1 );
	        }
		}
        
        // Adds the last, possibly partial, week row, which the loop itself never adds.
        tbl.addView(row[dayRow], tl);

        addBlankRow(activity, weeks, tbl, tl, lp, lpb, btnMargins);
        tbl.refreshDrawableState();
	}
    
    
    /**
     * Maps Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 through Sunday 7 and looks
     * for it in showDays. Example: Sunday gives cd = 8, which matches entry 7; Monday (2) matches
     * entry 1. An empty list enables no day, and a non-numeric entry makes Integer.parseInt throw.
     */
    private boolean isDayEnabled( int dayOfWeek ) {    	
    	if( showDays.length() == 0 ) {
    		return false;
    	}
    	String[] days = showDays.split(",");
    	for(String d : days ) {
    		int cd = dayOfWeek;
    		if(cd == 1 ) {
    			cd = 8;
    		}
    		if(Integer.parseInt(d) == cd - 1 ) {
    			return true;
    		}
    	}
    	return false;
    }    
    
	/**
	 * Sends the result as Message.obj through a Handler built on the callback, so the callback
	 * runs later on the calling thread's looper rather than inside this call. Always returns true.
	 */
	public boolean sendResult(ViewConfig result, Handler.Callback responseHandler) {
		Handler handler = new Handler(responseHandler);
		Message reply = new Message();
		reply.obj = result;
		handler.sendMessage(reply);
		return true;
	}

	int selectedYear;
	int selectedMonth;
	int selectedDay;
	
    public void show( Activity activity, int _selectedYear, int _selectedMonth, int _selectedDay, int _employeeId, final Handler.Callback responseHandler , View anchor) {
    	PopupHelper popupHelper = new PopupHelper();
		popupHelper.createPopup(activity, R.layout.date_picker_act);

    	View dialog = popupHelper.getContentView();
		PopupWindow popupWindow = popupHelper.getPopupWindow();

        this.selectedYear = _selectedYear;
        this.selectedMonth = _selectedMonth;
        this.selectedDay = _selectedDay;
        this.employeeId = _employeeId;
        
        normalTextColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
    	redTextColor = ThemeUtils.getThemeColor(activity, R.attr.textRedColor);
        
        
        // If any part of the preselection is -1, the calendar keeps the month it already holds,
        // which for a new picker is the current month.
        if( selectedYear != -1 && selectedMonth != -1 && selectedDay != -1  ) {
		    calendar.set(Calendar.SECOND,0);
		    calendar.set(Calendar.MINUTE,0);
		    calendar.set(Calendar.HOUR_OF_DAY,1);
		    calendar.set(Calendar.YEAR, selectedYear);
		    calendar.set(Calendar.MONTH, selectedMonth);
		    calendar.set(Calendar.DATE, selectedDay);
        }
        

        showDays = ConfigStore.getConfigValue(activity,activity.getString(R.string.app_cfg_param_show_days));
        
        ((TextView)dialog.findViewById(R.id.top_center_tv)).setText(DateUtils.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));

    	dialog.findViewById(R.id.date_arr_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	shiftMonth(activity, dialog, popupWindow, responseHandler, v);
            }
        });    	
    	
    	dialog.findViewById(R.id.date_arr_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	shiftMonth(activity, dialog, popupWindow, responseHandler, v);
            }
        });
    	
    	dialog.findViewById(R.id.go_today_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			    // Sends today's date as the chosen day, with the original selection alongside, the
			    // same way a grid click does.
			    Calendar cal2 = Calendar.getInstance();
		        popupWindow.dismiss();
        		sendResult(new ViewConfig(employeeId, cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH),cal2.get(Calendar.DAY_OF_MONTH), selectedYear, selectedMonth, selectedDay), responseHandler);
            }
        });
    	
		// The grid is built only after showDays and the selection are set, because buildMonthView
		// reads both.
		buildMonthView(activity, dialog, popupWindow, responseHandler);
        
		popupHelper.applyDimming(activity, anchor, ThemeUtils.getThemeIndex(activity));
		
    }
}
