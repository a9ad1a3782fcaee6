/*
 * Builds an Android multi-day schedule grid with a header row and a body row. The header holds one
 * date button per day and a label per employee; the body holds a touchable column per employee for
 * enabled days, or a single column for disabled days, filled with appointment buttons placed by
 * start time and length. renderWeekView drives the whole build: it reads settings once, loads
 * absences and working periods once, and for each day builds the header views and calls
 * populateDayAppointments for each column. It posts every view insertion and removal to a UI
 * Handler. Static state links the steps: columnWidths keeps each column's measured width so a
 * layout-change listener can size and align the header labels, and the selection fields are
 * written by highlightHour and read through the getters. collectDayBlocks runs its own query and
 * packs appointments into numbered sub-columns per time slot, returning LayoutBlock items and no
 * views.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.UserDatabase;
import app.support.ReservationDb;
import app.support.DatabaseHelper;
import support.SelectedDate;
import app.support.HistoryRow;
import app.support.FooterMenu;
import app.support.VehicleDao;
import app.support.DateUtils;
import app.support.CuGroupQueries;
import app.support.ConfigStore;
import app.support.ThemeUtils;
import app.support.AbsenceRepository;
import app.support.GroupRepository;
import app.support.DayPeriodDb;
import app.support.EmployeeDao;

import app.schedule.views.LayoutBlock;
import app.schedule.views.ScheduleButton;
import app.schedule.views.SelectableButton;
import app.schedule.views.DateView;

import gmin.app.reservations.ts.free.shape.EmployeeDayLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Declared abstract and holding only static fields and methods, so all state below is shared by
 * every caller and survives between renders until renderWeekView resets it.
 */
public abstract class DayViewBuilder {

    /**
     * Passed to each ReservationButton this class creates; no method here assigns it, so it keeps
     * whatever value it was last given.
     */
    static float scale = 1.f;
    /**
     * Measured pixel width of each day column, stored in the order the columns are built; the
     * layout listener reads it by position to size the header labels in that same order.
     */
    private static ArrayList columnWidths = new ArrayList();
    /**
     * Next position to write in columnWidths; each populateDayAppointments call stores at this
     * index and then increments it, and renderWeekView sets it back to 0.
     */
    private static int columnWidthIndex = 0;
    /**
     * Number of header labels already given a width by the layout listener; labels at lower
     * positions are skipped on later layout passes, so each width is applied once per render.
     */
    private static int maxWidthIndex = 0;
    /**
     * Running counter that gives each appointment button a distinct content description
     * ("dayApptBtn0", "dayApptBtn1", …) across all columns of one render.
     */
    static int buttonCounter;
    /**
     * One column per day: the single column of a disabled day, or the column at employee-list
     * index 0 of an enabled day. The listener reads their screen x positions to place the header
     * blocks.
     */
    private static ArrayList dayLayouts = new ArrayList();
    /**
     * One RowHolder per day wrapping that day's header block, at the same index as the matching
     * entry of dayLayouts; the listener aligns the two lists by index.
     */
    private static ArrayList weekDayHolders = new ArrayList();
    /**
     * Current selection: set to the first shown day by renderWeekView and replaced by
     * highlightHour from the touched column's fields.
     */
    static SelectedDate selectedDate;
    static long selectedEmployeeId;

    /**
     * Appends a full-height spacer of the separator width, with half a button margin on each side,
     * to a horizontal LinearLayout. No background is set on it, so it adds width and shows nothing
     * of its own.
     */
    private static void addVerticalSeparator(final Activity activity, LinearLayout dl_container, boolean isFirstDay) {
        final LinearLayout.LayoutParams vline_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vline_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vline_params.width = activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width);
        vline_params.bottomMargin = 0;
        vline_params.topMargin = 0;
        vline_params.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin) / 2;
        vline_params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin) / 2;

        View vline = new View(activity);
        dl_container.addView(vline, vline_params);
    }

    /**
     * Adds thin horizontal lines to a sub-column, one at the top of row i (topMargin lineHeight ×
     * i). numHours is counted in slot rows here, because callers pass
     * HourGridBuilder.getCellCount(). With slotSize 15, mod is 4, so lines fall on rows 0, 4, 8, …
     * which is once per hour. Slot sizes not listed in the switch keep mod 1 and get a line on
     * every row.
     */
    private static void drawGridLines(final Activity activity, final Handler uiHandler, final SharedPreferences shPref, RelativeLayout hours_ll, int widthItem, int startHour, int slotSize, int numHours, int marginRight){
        float scaleDivider = 1.f;
        int lineHeight;
        int mod = 1;
        // When this preference is off the method adds nothing, and the scale divider is not even
        // read.
        boolean showGridLines = shPref.getBoolean( activity.getString(R.string.shPref_showGridLines), true);
        if( showGridLines) {
            scaleDivider = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.f);
        }
        // Maps the slot length in minutes to how many rows apart the lines are: 30→2, 20→3, 15→4,
        // 10→6, 5→6.
        switch( slotSize ) {
            case 30: mod = 2; break;
            case 20: mod = 3; break;
            case 15: mod = 4; break;
            case 10: mod = 6; break;
            case 5: mod = 6; break;
        }
        // a line is drawn on the first row and then on every mod-th row
        int counter = mod + 1;
        if( showGridLines) {
            // Row height is the minimum appointment height shrunk by the user scale divider; for
            // example 48 px with a divider of 1.5 gives 32 px per row.
            lineHeight = (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
            for (int i = 0; i < numHours; i += 1) {
                // Row 0 always draws and resets counter to mod. After that, counter counts down
                // and a line is drawn when it reaches 0. With mod 2: row 1 sees 1 and skips, row 2
                // sees 0 and draws, row 3 skips, and so on.
                if( i > 0) {
                    counter -= 1;
                    if( counter > 0)
                        continue;
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = lineHeight * i;
                int gridLineHeight = activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
                lp.height = gridLineHeight;
                // The empty-day placeholder passes -1, so its lines keep MATCH_PARENT width.
                // Otherwise each line spans the item width plus the cell padding.
                if( widthItem>0)
                    lp.width = widthItem + marginRight;

                TextView vline = new TextView(activity);
                vline.setPadding(0, 0, 0, 0);
                vline.setClickable(false);
                vline.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.day_vLineSeparator_color));
                // 0.25 + 0.5, so every line is drawn at 75 % opacity over the theme separator
                // colour.
                vline.setAlpha(0.25f + 0.5f);
                hours_ll.addView(vline, lp);

                counter = mod;
            }
        }
    }

    /**
     * Shades the time outside an employee's working period in one sub-column. It adds one block
     * from the top of the grid down to the work start, and a second block from the work end to the
     * bottom. A disabled day gets one block covering the whole column. Example: grid starting at
     * 8:00, 30-minute slots, work from 10:00: the loop advances 480→600 in 4 steps, so the top
     * block is 4 × lineHeight minus the bottom margin.
     */
    private static void drawOosArea(Activity activity, final Handler uiHandler, RelativeLayout hours_ll, boolean dayEnabled, int fromHour, int fromMin, int toHour, int toMin, int startHour, int slotSize, int lineHeight, int numHours, int widthItem, int marginRight, int lineWidth, HashMap lineCalendar, float scaleDivider) {

        final SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        float columnWidthPercent = shPref.getInt(activity.getString(R.string.shPref_columnWidthPercent), 100 ) / 100.f;
        int defaultWidth = activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth);
        // Block width: the out-of-service minimum width divided by the scale divider, truncated to
        // an int, then multiplied by the column-width percentage; e.g. 120 px, divider 2, 80 % →
        // 60 × 0.8 = 48 px.
        int scaledWidth = (int) ( (float) ((int) ((float) defaultWidth / scaleDivider) ) * columnWidthPercent);

        int oosAreaColor = ThemeUtils.getThemeColor(activity, R.attr.calDay_oosArea_color);

        int idFrom = 0;
        RelativeLayout.LayoutParams vline_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        RelativeLayout.LayoutParams vline_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        vline_params2.width = scaledWidth;

        vline_params.width = scaledWidth;


        int subMin = fromHour * 60 + fromMin;
        int fromMinWorkDay = startHour*60;
        // Counts slots from the grid start up to the work start, rounding up; a 10:10 start with
        // 30-minute slots from 8:00 gives 5 slots, so the shading also covers the partly worked
        // slot.
        while (fromMinWorkDay < subMin ) {
            fromMinWorkDay += slotSize;
            idFrom += 1;
        }
        vline_params.topMargin = 0;
        vline_params.height = 0;
        // With idFrom 0 (work starts at or before the grid start) the height stays 0. The block is
        // still added, as an invisible zero-height view.
        if( idFrom > 0 )
            vline_params.height = idFrom * lineHeight - activity.getResources().getDimensionPixelSize( R.dimen.appBtn_marginBottom);
        // vline_params2.topMargin is still the LayoutParams default of 0 here, so a disabled day
        // gets one block of the full column height, lineHeight × numHours.
        if( dayEnabled==false)
            vline_params.height = (lineHeight*numHours) - vline_params2.topMargin;

        View vlineView = new View(activity);
        vlineView.setBackgroundColor(oosAreaColor);
        vlineView.setPadding(0, 0, 0, 0);
        hours_ll.addView( vlineView, vline_params);


        idFrom = 0;
        // End of the visible grid in minutes of the day; for example, a start of 8 with 10 rows
        // gives 18:00 = 1080.
        subMin = (startHour + numHours) * 60;
        int toMinutes = toHour * 60 + toMin;

        // The lower block exists only for an enabled day whose work ends before the grid ends.
        // Example: end 16:00, grid from 8:00 in 30-minute slots: (960 − 480) / 30 = 16 slots, so
        // the block starts at 16 × lineHeight plus two bottom margins.
        if( dayEnabled && toMinutes < subMin) {
            fromMinWorkDay = startHour*60;
            while (fromMinWorkDay < toMinutes) {
                fromMinWorkDay += slotSize;
                idFrom += 1;
            }

            vline_params2.topMargin = (idFrom * lineHeight) + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) * 2;
            vline_params2.bottomMargin = 0;
            vline_params2.height = (lineHeight*numHours) - vline_params2.topMargin;
            // Clamps the height at zero when the work end lies within the last two margins of the
            // grid, so the block collapses and is never given a negative height.
            if( vline_params2.height < 0)
                vline_params2.height = 0;
        }

        // Repeats the same test as above, so the second block is added only when its params were
        // actually filled in.
        if( dayEnabled && toMinutes < subMin) {
            View vlineView2 = new View(activity);
            vlineView2.setBackgroundColor(oosAreaColor);
            vlineView2.setPadding(0, 0, 0, 0);
            hours_ll.addView( vlineView2, vline_params2);
        }
    }


    /**
     * Sets final widths inside each sub-column of a day column. Keys of hashSubLayouts are Integer
     * 0..size-1, which is why get(i) with an int index finds them. Sub-columns that have no
     * appointment button are handled by the first branch. In those that do, only children that are
     * neither buttons, TextViews nor ImageViews are widened, which in this file means the plain
     * shading blocks from drawOosArea. Grid lines are TextViews, and the transparent placeholder
     * is a Button, so both keep their widths.
     */
    private static void resizeColumns(boolean dayEnabled, int widthItem, int cellPadding, int columnCount, HashMap hashSubLayouts){

        for( int i=0; i<hashSubLayouts.size(); i+=1) {


            // A sub-column counts as occupied when any child is a ReservationButton; the search
            // stops at the first one found.
            boolean btnFound = false;
            for( int j=0; j<((RelativeLayout)hashSubLayouts.get(i)).getChildCount(); j+=1) {
                if( ((RelativeLayout)hashSubLayouts.get(i)).getChildAt(j) instanceof ReservationButton) {
                    btnFound = true;
                    break;
                }
            }
            if( btnFound==false) {
                // columns without appointments resize the children of the first column
                if( ((RelativeLayout)hashSubLayouts.get(0)).getChildCount()==0) {
                    if( dayEnabled)
                        ((RelativeLayout)hashSubLayouts.get(0)).getChildAt( 0).getLayoutParams().width = widthItem + cellPadding;
                    else
                        ((RelativeLayout)hashSubLayouts.get(0)).getChildAt( 0).getLayoutParams().width = widthItem + (2 * cellPadding);
                }

                // Children 0 and 1 of the first sub-column are whatever was added first. That is
                // two grid lines when grid lines are shown. Otherwise it is the top shading block
                // and then the lower block or the transparent placeholder.
                if( ((RelativeLayout)hashSubLayouts.get(0)).getChildCount()>0) {
                    ((RelativeLayout)hashSubLayouts.get(0)).getChildAt(0).getLayoutParams().width = widthItem + (2*cellPadding);
                }

                if( ((RelativeLayout)hashSubLayouts.get(0)).getChildCount()>1) {
                    ((RelativeLayout)hashSubLayouts.get(0)).getChildAt(1).getLayoutParams().width = widthItem + (2*cellPadding);
                }
                // Skips the per-child loop below, so an empty sub-column never has its own
                // children resized.
                continue;
            }


            for( int j=0; j<((RelativeLayout)hashSubLayouts.get(i)).getChildCount(); j+=1) {
                if( ((RelativeLayout)hashSubLayouts.get(i)).getChildAt(j) instanceof ReservationButton)
                    continue;
                if( ((RelativeLayout)hashSubLayouts.get(i)).getChildAt(j) instanceof TextView)
                    continue;
                if( ((RelativeLayout)hashSubLayouts.get(i)).getChildAt(j) instanceof ImageView)
                    continue;
                // The last sub-column gets the padding on both sides to close the right edge: with
                // widthItem 100 and cellPadding 8, inner blocks become 108 px wide and the last
                // one 116 px.
                if( i == hashSubLayouts.size()-1) {
                    ((RelativeLayout) hashSubLayouts.get(i)).getChildAt(j).getLayoutParams().width = widthItem + (2 * cellPadding);
                }
                else
                    ((RelativeLayout)hashSubLayouts.get(i)).getChildAt(j).getLayoutParams().width = widthItem + cellPadding;
            }
        }

    }

    /**
     * Adds the coloured vertical line that starts each employee column. Themes with an index below
     * 4 use the theme separator colour for the first column and the fixed employee colour for the
     * others. Higher theme indexes swap the two, so the first column always differs from the rest.
     */
    private static void addEmployeeSeparator(final Activity activity, final Handler uiHandler, final EmployeeDayLinearLayout dl_container, boolean isFirstDay){
        final LinearLayout.LayoutParams vline_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vline_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vline_params.width = activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width);
        vline_params.bottomMargin = 0;
        vline_params.topMargin = 0;
        vline_params.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)/2;
        vline_params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)/2;
        View vlineView = new View(activity);

        if( ThemeUtils.getThemeIndex(activity)<4) {
            if (isFirstDay) {
                vlineView.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.day_vLineSeparator_color));
            } else {
                vlineView.setBackgroundColor( activity.getResources().getColor( R.color.employee_vLineSeparator_Color ) );
            }
        }
        else {
            if (isFirstDay) {
                vlineView.setBackgroundColor( activity.getResources().getColor( R.color.employee_vLineSeparator_Color ) );
            } else {
                vlineView.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.day_vLineSeparator_color));
            }
        }
        dl_container.addView( vlineView, vline_params);
    }

    /**
     * Restores every hour button in R.id.hours to its unselected look: the default selector,
     * normal text colour and weight, and unscaled text. This undoes what highlightHour does to the
     * chosen row, and the enabled-day touch listener calls it on finger up.
     */
    private static void resetHourButtons(Activity activity){
        LinearLayout hours_ll = (LinearLayout) activity.findViewById(R.id.hours);
        for( int j=0; j<hours_ll.getChildCount(); j+=1) {
            if( hours_ll.getChildAt(j) instanceof Button) {
                ((SelectableButton)hours_ll.getChildAt(j)).setBackgroundResource( R.drawable.day_hour_selector );
                ((SelectableButton)hours_ll.getChildAt(j)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalHourBtnTextColor));
                ((SelectableButton)hours_ll.getChildAt(j)).selected = false;
                ((SelectableButton)hours_ll.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                ((SelectableButton)hours_ll.getChildAt(j)).setTextScaleX(1.f);
            }
        }
    }

    /**
     * Reads the configured number of days to show; Integer.parseInt throws NumberFormatException
     * if the stored value is missing or not a number.
     */
    public static int getViewDays( final Activity activity, final ConfigStore database){
        int result = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_view_days)));
        return result;
    }

    /**
     * Turns a stored id list into a display string of "surname name" pairs joined by ", ". An id
     * whose summary lookup returns null is skipped, and a single space is added only when both
     * parts are non-empty. For example, entries (Smith, Ann) and ("", Bo) give "Smith Ann, Bo". An
     * empty list gives "".
     */
    private static String getEmployeeNames( final Activity activity, final DatabaseHelper dbHelper, String idList){
        String result = "";
        ArrayList listIds = ReservationDb.parseIdList(idList);
        if( listIds.size() > 0 ) {
            for(Iterator it= listIds.iterator(); it.hasNext();) {
                long id = (long) it.next();
                ContentValues values = UserDatabase.getUserSummaryValues(id, activity, dbHelper);

                if( values==null)
                    continue;
                if( result.length() > 0)
                    result = result.concat(", ");
                if( values.getAsString(activity.getString(R.string.tc_user_surname)).length()>0) {
                    result = result.concat(values.getAsString(activity.getString(R.string.tc_user_surname)));
                    if (values.getAsString(activity.getString(R.string.tc_user_name)).length() > 0)
                        result = result.concat(" ");
                }
                if( values.getAsString(activity.getString(R.string.tc_user_name)).length()>0) {
                    result = result.concat(values.getAsString(activity.getString(R.string.tc_user_name)));
                }
            }
        }
        return result;
    }

    /**
     * Returns the selection last stored by setSelectedDate. It is null until a render has got past
     * its day-count check or a column has been touched.
     */
    public static SelectedDate getSelectedDate(){
        return  selectedDate;
    }

    public static long getSelectedEmployeeId(){
        return  selectedEmployeeId;
    }

    /**
     * Handles a finger-down on a day column by highlighting the hour row under the touch and
     * making that column the selected one. With grid lines on, half a row is added before
     * dividing, so it rounds to the nearest row. Otherwise it floors. With lineHeight 40 and y 65:
     * on gives (65 + 20) / 40 = 2, off gives 65 / 40 = 1.
     */
    private static void highlightHour(Activity activity, EmployeeDayLinearLayout sender, float y){
        (new FooterMenu()).hideInfoBarIfVisible(activity);

        SharedPreferences shPref = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE);
        float scaleDivider = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.f );
        int selectedHour = 0;
        LinearLayout hours_ll = (LinearLayout) activity.findViewById(R.id.hours);

        int clickedItemId = -1;
        int lineHeight = (int)( (float) activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        if( shPref.getBoolean( activity.getString(R.string.shPref_showGridLines), true) ) {
            clickedItemId = (int)( y + (lineHeight/2) );
            clickedItemId = clickedItemId / lineHeight;
        }
        else {
            clickedItemId = (int) y;
            clickedItemId = clickedItemId / lineHeight;
        }

        selectedHour = clickedItemId;

        // Compares the child index j directly with the row number, so the row chosen above marks
        // the child at that position in R.id.hours; every other SelectableButton is given the
        // unselected look.
        for( int j=0; j<hours_ll.getChildCount(); j+=1) {
            if( hours_ll.getChildAt(j) instanceof SelectableButton) {
                if( j != selectedHour) {
                    ((SelectableButton)hours_ll.getChildAt(j)).setBackgroundResource( R.drawable.day_hour_selector );
                    ((SelectableButton)hours_ll.getChildAt(j)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalHourBtnTextColor));
                    ((SelectableButton)hours_ll.getChildAt(j)).selected = false;
                    ((SelectableButton)hours_ll.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                    ((SelectableButton)hours_ll.getChildAt(j)).setTextScaleX(1.f);
                } else {
                    ((SelectableButton)hours_ll.getChildAt(j)).setBackgroundResource( R.drawable.day_selected_hour_selector );
                    ((SelectableButton)hours_ll.getChildAt(j)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalHourBtnPressedTextColor));
                    ((SelectableButton)hours_ll.getChildAt(j)).selected = true;
                    ((SelectableButton)hours_ll.getChildAt(j)).setTypeface(null, Typeface.BOLD);
                    ((SelectableButton)hours_ll.getChildAt(j)).setTextScaleX(0.942f);
                }
            }
        }
        RelativeLayout days_topBar_rl = (RelativeLayout) activity.findViewById(R.id.days_header);
        days_topBar_rl.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),0,0,0);
        LinearLayout days_ll = (LinearLayout) activity.findViewById(R.id.days_container);

        // Clears the selected state of every day column before selecting the touched one, so at
        // most one column shows as selected after this runs.
        for( int i=0; i<days_ll.getChildCount(); i+=1) {
            if( days_ll.getChildAt(i) instanceof EmployeeDayLinearLayout)
                ((EmployeeDayLinearLayout)days_ll.getChildAt(i)).reset();
        }
        // Stores the sender's startMinute, endMinute and employeeIndex fields as the selected date
        // and its date field as the selected employee id, passing them as they stand.
        setSelectedDate( sender.startMinute, sender.endMinute, sender.employeeIndex);
        sender.select();
        setSelectedEmployeeId( sender.date);
    }

    /**
     * Fills one day column (dl_container) for one employee and one date. It clears the column,
     * adds the employee separator, reads this employee's working period for the weekday, queries
     * the day's confirmed reservations, and places each as a button in the first sub-column it
     * fits. Then it adds the sub-columns, resizes them, measures the column and stores its width
     * in columnWidths. It returns the number of sub-columns, or 0 when no reservation was found.
     * Passing -2L skips the working-period lookup, so the whole column is shaded as out of
     * service.
     */
    public static int populateDayAppointments( final Activity activity, final DatabaseHelper dbHelper, final ConfigStore database, final Handler uiHandler, HashMap groupsColor, HashMap groupLabels, ArrayList oosDays, ArrayList oosWorkingPeriod, long employeeId, EmployeeDayLinearLayout dl_container, int year, int month, int dayOfMonth, int dayOfWeek, int layoutType, int numHours, boolean isFirstDay){

        SharedPreferences shPref = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE);
        float scaleDivider = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.f );

        LinearLayout.LayoutParams vline_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int lineHeight = (int)( (float) activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        int cellPadding = activity.getResources().getDimensionPixelSize( R.dimen.calView_reserv_btn_marginLeft);

        HashMap hashSubLayouts = new HashMap();
        HashMap hashSubOffsets = new HashMap();
        dl_container.removeAllViews();
        // Fixes the column height to the full grid, lineHeight × numHours, so columns with few or
        // no appointments still span every row.
        dl_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, lineHeight * numHours));
        addEmployeeSeparator(activity, uiHandler, dl_container, isFirstDay);
        int defaultWidth = activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minWidth);
        defaultWidth -= 2* activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin);
        float columnWidthPercent = shPref.getInt(activity.getString(R.string.shPref_columnWidthPercent), 100 ) / 100.f;
        // Item width: the minimum button width minus two margins, divided by the scale divider and
        // multiplied by the width percentage. For example (200 − 2×10) / 2 × 0.8 = 72 px.
        int widthItem = (int) ((float) defaultWidth / scaleDivider * columnWidthPercent);

        int slotSize = 30;
        // Falls back to 30-minute slots when the config value is missing or not a number; the
        // exception is discarded on purpose so the column still draws.
        try {
            slotSize = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        }
        catch( Exception e) {}

        int startHour = HourGridBuilder.getStartHour();

        // Defaults used for shading when no working-period row matches: 10:00 to 16:00, with the
        // day disabled.
        int fromHour = 10;
        int fromMin = 0;
        int toHour = 16;
        int toMin = 0;
        int dayOfWeekSelected = dayOfWeek;
        boolean dayEnabled = false;
        if( employeeId != -2L) {
            if (oosWorkingPeriod != null && oosWorkingPeriod.size() > 0) {
                for (Iterator it = oosWorkingPeriod.iterator(); it.hasNext(); ) {
                    ContentValues cValues = (ContentValues) it.next();
                    // The first working-period row matching both this employee and the weekday
                    // wins; the loop breaks after copying its enabled flag and hours.
                    if (employeeId == cValues.getAsLong(activity.getString(R.string.tc_dp_employee_id))) {
                        if (dayOfWeekSelected == cValues.getAsInteger(activity.getString(R.string.tc_dp_calendar_day))) {
                            // A day counts as enabled only when the stored flag equals exactly 1.
                            dayEnabled = (((int) 1 == cValues.getAsInteger(activity.getString(R.string.tc_dp_day_enabled))));
                            fromHour = cValues.getAsInteger(activity.getString( R.string.tc_dp_from_hour24));
                            fromMin = cValues.getAsInteger(activity.getString( R.string.tc_dp_from_mins));
                            toHour = cValues.getAsInteger(activity.getString( R.string.tc_dp_to_hour24));
                            toMin = cValues.getAsInteger(activity.getString( R.string.tc_dp_to_mins));
                            break;
                        }
                    }
                }
            }
        }

        // A recorded absence on this date overrides the working period and shades the whole
        // column.
        boolean employeeAbsent = AbsenceRepository.isAbsentOnDate(activity, oosDays, employeeId, year, month, dayOfMonth);
        if( employeeAbsent==true)
            dayEnabled = false;


        Cursor cursor = null;

        String table = activity.getString(R.string.db_tbl_reservation);
        String[] columns = new String[]{
                "_id",
                activity.getString(R.string.tc_rsv_emp_id),
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_end_hour),
                activity.getString(R.string.tc_rsv_end_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_reminder_mode),
                activity.getString(R.string.tc_rsv_sms_reminder_mode),
                activity.getString(R.string.tc_rsv_persons_list),
                activity.getString(R.string.tc_rsv_vehicle_id)
        };
        // Only reservations in the OK state for this employee and date are drawn. Rows are ordered
        // by start time and, for equal starts, longest first, which the greedy sub-column
        // placement below depends on.
        final String selection = activity.getString(R.string.tc_rsv_emp_id) + " = ?  AND " + activity.getString(R.string.tc_rsv_state) + " = ?  AND " + activity.getString(R.string.tc_rsv_year) + " = ?  AND " + activity.getString(R.string.tc_rsv_month) + " = ?  AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        String orderBy = activity.getString(R.string.tc_rsv_hour) + " ASC, " + activity.getString(R.string.tc_rsv_minute) + " ASC, " + activity.getString(R.string.tc_rsv_duration) + " DESC";
        String[] selectionArgs = {
                "" + employeeId,
                "" + activity.getResources().getInteger( R.integer.APPOINTMENT_STATE_OK),
                "" + year,
                "" + month,
                "" + dayOfMonth
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query( table, columns, selection, selectionArgs, null, null, orderBy, null);

        int rowsFound = 0;

        if ( cursor!=null && cursor.moveToFirst() ) {

            while(true) {

                rowsFound += 1;

                final long recId = cursor.getLong( cursor.getColumnIndex("_id") );
                final int btnHour = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                final int btnMin = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                // Length in minutes is computed from the start and end columns; the stored
                // duration column is used only for ordering.
                final int duration = DateUtils.minutesBetween(btnHour, btnMin, cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_hour))), cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_minute))) );
                final long groupId = cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_grp_id)));
                final int reminderIcon = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_reminder_mode))); // <0 or >-1
                final int reminderIconSMS = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_sms_reminder_mode))); // <0 or >-1

                final ReservationButton baren = new ReservationButton( activity, recId, btnHour, btnMin, duration, groupId, scale );
                baren.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );

                ThemeUtils.setTextViewStyle(activity, baren, R.style.dataForm_labelStyle);
                baren.setTextColor( ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor) );
                baren.setContentDescription(activity.getString(R.string.appointment_ok));
                baren.setGravity(Gravity.CENTER);
                // A tap opens the appointment details; a long press opens the item menu and
                // returns true, so the long press is consumed and no tap follows.
                baren.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View btn) {
                        ((CsAppMl21Activity) activity).showAppointmentInfo(btn, false);
                    }
                });
                baren.setOnLongClickListener( new View.OnLongClickListener() {
                    public boolean onLongClick(View btn) {
                        ((CsAppMl21Activity) activity).showHourItemMenu(btn, activity);
                        return( true );
                    }
                });


                // groupId must be a key of groupsColor, whose value is unboxed here as the
                // button's background resource.
                int itemBackground = (int) groupsColor.get(groupId);
                String groupName = (String) groupLabels.get(groupId);
                // The vehicle registration number is the starting label. The label option then
                // picks the source: for title, the title, then the person names, then the group
                // name; for names, the names, then the group; for vehicle, the registration, then
                // the group; for anything else, the group name.
                String btnText = VehicleDao.getRegistrationNo(cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_vehicle_id))), activity, dbHelper);

                int opt = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_use_as_label)));
                if( opt==activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                    btnText = cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_title)));
                    if( btnText.length()==0)
                        btnText = getEmployeeNames( activity, dbHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if( btnText.length()==0)
                        btnText = groupName;
                }
                else if( opt==activity.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                    btnText = getEmployeeNames( activity, dbHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if( btnText.length()==0)
                        btnText = groupName;
                }
                else if( opt==activity.getResources().getInteger(R.integer.OPT_LABEL_USE_VEHICLE)) {
                    if( btnText.isEmpty())
                        btnText = groupName;
                }
                else
                    btnText = groupName;
                // A null result from any lookup ends up as an empty label rather than null.
                if( btnText==null)
                    btnText = "";

                baren.setBackgroundResource( itemBackground);
                // Replaces the generic description set above with a unique one per button,
                // numbered by the shared buttonCounter.
                baren.setContentDescription("dayApptBtn" + buttonCounter);
                buttonCounter += 1;

                // Height of the appointment in slot units; a 45-minute booking on 30-minute slots
                // gives 1.5.
                float lines = (float)duration / (float)slotSize;

                // Pixel height scales with that ratio, less a bottom margin to leave a gap: 60 px
                // × 1.5 / 1 − 4 = 86 px.
                int apptHeight = (int)( ((float)activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minHeight) *lines) / scaleDivider  );
                apptHeight -= activity.getResources().getDimensionPixelSize( R.dimen.appBtn_marginBottom);
                RelativeLayout.LayoutParams vline_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                vline_params2.addRule( RelativeLayout.ALIGN_PARENT_LEFT);

                float topOffset;
                int endMinutes = btnHour* 60 + btnMin;
                baren.setEllipsize(TextUtils.TruncateAt.END);
                // Appointments of one slot or less show one line; longer ones allow as many whole
                // lines as slots, so 1.5 gives 1 line and 2.5 gives 2.
                if (lines <= 1)
                    baren.setSingleLine();
                else
                    baren.setMaxLines((int) lines);

                int subMin = startHour*60;
                while (subMin < endMinutes ) {
                    subMin += slotSize;
                }
                // End minute of this appointment, stored after placement as the sub-column's new
                // end.
                int endMinutes2 = (btnHour * 60 + btnMin) + duration;
                int subId = 0;

                // first sub-column whose last appointment ends before this one starts
                while( subId < hashSubLayouts.size() )
                {
                    // Uses <=, so a booking starting exactly when another ends shares its
                    // sub-column. Example: A 9:00–10:00 goes in 0 (end 600); B at 9:30 (570) sees
                    // 600 > 570 and opens 1; C at 10:00 (600) fits 0 again.
                    if( (int) hashSubOffsets.get(subId) <= (btnHour*60 + btnMin)) {
                        break;
                    }
                    subId += 1;
                }
                int lastId = hashSubLayouts.size();
                // When no existing sub-column fits, subId equals the current count, and a new
                // full-height sub-column is created with its own grid lines and shading, starting
                // with an end offset of 0.
                if( !hashSubLayouts.containsKey(subId))
                {
                    RelativeLayout llall = new RelativeLayout(activity);
                    llall.setContentDescription("daySubCol" + subId);

                    llall.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, lineHeight * numHours));

                    drawGridLines(activity, uiHandler, shPref, llall, widthItem, startHour, slotSize, HourGridBuilder.getCellCount(), cellPadding);

                    drawOosArea(activity, uiHandler, llall, dayEnabled, fromHour, fromMin, toHour, toMin, startHour, slotSize, lineHeight, numHours, widthItem, cellPadding, 0, hashSubLayouts, scaleDivider);

                    hashSubLayouts.put(new Integer(subId), llall);
                    hashSubOffsets.put(new Integer(subId), 0);
                }


                // Vertical position in slot units from the grid start: 9:30 with a grid starting
                // at 8 and 30-minute slots gives 3, so the top margin is 3 × lineHeight plus the
                // bottom margin.
                topOffset = ((( (float) (btnHour*60 + btnMin) - startHour*60)) / (float)slotSize);

                vline_params2.topMargin = (int)(  lineHeight * topOffset);

                vline_params2.topMargin += activity.getResources().getDimensionPixelSize( R.dimen.appBtn_marginBottom);

                vline_params2.leftMargin = cellPadding;

                vline_params2.width = widthItem;
                vline_params2.height = apptHeight;

                baren.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, (int)( (float)baren.getTextSize() / scaleDivider) );
                if( lines<1.f) {
                    baren.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int) (((float) apptHeight) * (1.f - (0.4f * lines))));
                }

                int containerLeftPadding = activity.getResources().getDimensionPixelSize( R.dimen.calView_hour_btn_paddingRight);
                int containerRightPadding = activity.getResources().getDimensionPixelSize( R.dimen.calView_hour_btn_paddingRight);
                int containerTopPadding = 0;
                if( lines < 1.f) {
                    float yRatio = .2f;
                    containerTopPadding = (int) (((1.f - (lines)) * yRatio) * (float) (apptHeight));
                    containerTopPadding = 0 - containerTopPadding;
                }
                // A reminder of either kind (mode above −1) widens the left padding by the scaled
                // icon size, so the label starts to the right of the icon.
                if( reminderIcon>-1 || reminderIconSMS>-1 )
                    containerLeftPadding = (int) (activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size) / scaleDivider + activity.getResources().getDimensionPixelSize( R.dimen.calView_hour_btn_paddingLeft));
                baren.setPadding( containerLeftPadding, containerTopPadding, containerRightPadding, 0);

                baren.setText( btnText);

                ((RelativeLayout) hashSubLayouts.get( subId)).addView( baren, vline_params2);

                // Records this booking's end as the sub-column's latest end, used by the fit test
                // for the rows that follow.
                hashSubOffsets.put( new Integer(subId), (int)( endMinutes2 ));


                // The bell icon sits at the button's top margin, raised by 1.1 × divider × margin
                // when scaled. Its left margin is the cell padding plus one margin, plus another
                // when scaled, all divided by the divider, and its width is the icon size over the
                // divider.
                if( reminderIcon>-1) {
                    RelativeLayout.LayoutParams lmp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lmp.topMargin = vline_params2.topMargin;
                    if( scaleDivider>1.f)
                        lmp.topMargin -= (((int)(1.1f* scaleDivider * (float) activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom))));
                    lmp.leftMargin = vline_params2.leftMargin + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    if( scaleDivider>1.f)
                        lmp.leftMargin += activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    int sizeD = activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size);
                    lmp.leftMargin = (int) (((float) lmp.leftMargin) / scaleDivider);
                    lmp.width = (int) (((float) sizeD) / scaleDivider);

                    ImageView iv = new ImageView(activity);
                    iv.setImageResource(R.drawable.bell);
                    ((RelativeLayout) hashSubLayouts.get(subId)).addView(iv, lmp);
                }

                // The SMS icon uses the same scheme, moved down by its own scaled offset and
                // placed further right (1.4 × cell padding plus a margin), so it can sit beside
                // the bell.
                if( reminderIconSMS>-1) {
                    RelativeLayout.LayoutParams lmp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lmp.topMargin = vline_params2.topMargin;
                    lmp.topMargin += (int) (activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_topMarginOffset) / scaleDivider);
                    if( scaleDivider>1.f)
                        lmp.topMargin -= (((int)(1.1f* scaleDivider * (float) activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom))));
                    lmp.leftMargin = (int) (vline_params2.leftMargin * 1.4 + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
                    if( scaleDivider>1.f)
                        lmp.leftMargin += activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    int sizeD = activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_size);
                    lmp.leftMargin = (int) (((float) lmp.leftMargin) / scaleDivider);
                    lmp.width = (int) (((float) sizeD) / scaleDivider);

                    ImageView iv = new ImageView(activity);
                    iv.setImageResource(R.drawable.auto_sms_gray);
                    ((RelativeLayout) hashSubLayouts.get(subId)).addView(iv, lmp);
                }

                // The cursor is closed when the last row has been read, and the read loop ends
                // there.
                if( !cursor.moveToNext()) {
                    cursor.close();
                    break;
                }

            }

            // Adds the sub-columns left to right in key order, each WRAP_CONTENT wide and as tall
            // as the column.
            for( int i=0; i<hashSubLayouts.size(); i+=1) {
                if( hashSubLayouts.get(i)==null)
                    continue;
                if( employeeId == -2L)
                    hashSubLayouts.size();
                dl_container.addView((View) hashSubLayouts.get(new Integer(i)),vline_params);
            }

        }
        int columnCount;
        // A day with no bookings still gets one sub-column sized to the out-of-service width. Its
        // grid lines get -1 so they span its full width, and the return value stays 0.
        if( hashSubLayouts.size()==0) {

            int widthDefault =  activity.getResources().getDimensionPixelSize( R.dimen.oos_date_btn_minWidth);
            int s = (int)( (float) widthDefault / scaleDivider * columnWidthPercent);
            RelativeLayout subLl = new RelativeLayout(activity);
            subLl.setLayoutParams(new RelativeLayout.LayoutParams( s, lineHeight*numHours));
            hashSubLayouts.put( new Integer(0), subLl);
            drawGridLines(activity, uiHandler, shPref, subLl, -1,  startHour, slotSize, HourGridBuilder.getCellCount(), cellPadding );
            drawOosArea(activity, uiHandler, subLl, dayEnabled, fromHour, fromMin, toHour, toMin, startHour, slotSize, lineHeight, numHours, widthItem, cellPadding, 0, hashSubLayouts, scaleDivider);
            dl_container.addView((View) hashSubLayouts.get(new Integer(0)));
            columnCount = 0;
        }
        else {
            columnCount = hashSubLayouts.size();
        }

        // A transparent full-height Button with a fixed id goes into the first sub-column; being a
        // TextView, it is left alone by resizeColumns.
        Button bNull = new Button(activity);
        bNull.setId(9999);
        bNull.setBackgroundColor( Color.TRANSPARENT);
        bNull.setText("");
        final RelativeLayout.LayoutParams vline_params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lineHeight * numHours);
        vline_params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout)hashSubLayouts.get(0)).addView( bNull, vline_params3);

        // Widths are settled before measuring, so the measured width includes them. UNSPECIFIED
        // specs let the column report its natural width regardless of its current size.
        resizeColumns( dayEnabled, widthItem, cellPadding, columnCount, hashSubLayouts);
        dl_container.measure(View.MeasureSpec.makeMeasureSpec(dl_container.getWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(dl_container.getHeight(), View.MeasureSpec.UNSPECIFIED));
        int width = dl_container.getMeasuredWidth();

        // Adjusts the measured width for the header: an empty column adds two button margins, a
        // filled one removes one.
        width = rowsFound==0 ? width + 2*activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin)
                : width - activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin);
        // Stored at the next index, in the same order the header creates its labels; the layout
        // listener pairs them by that position.
        columnWidths.add( columnWidthIndex, new Integer( width));
        columnWidthIndex += 1;

        if( rowsFound==0)
            return  0;
        return columnCount;
    }

    /**
     * Runs the reservation query for one employee and date without building views, returning a
     * LayoutBlock per booking. It includes every state except the cached one. Each booking gets a
     * slot row and the lowest sub-column free in every row it covers. columnCount sets the length
     * of data, which is indexed by slot row, so it must exceed the last row any booking reaches.
     * The method returns null, not an empty list, when no row matches.
     */
    public static ArrayList collectDayBlocks(final Activity activity, final DatabaseHelper dbHelper, final ConfigStore database, long employeeId, int columnCount, int year, int month, int dayOfMonth, int dayOfWeek){
        ArrayList items = new ArrayList();
        ArrayList groups = GroupRepository.loadGroupEntries( activity, dbHelper);

        HashMap hashSubLayouts = new HashMap();
        // Per-row state: minute holds how many sub-column numbers the row has handed out, items
        // lists the numbers taken, and hour counts the bookings touching the row.
        SlotGroup[] data = new SlotGroup[columnCount];
        for (int columnId = 0; columnId < data.length; columnId++) {
            data[columnId] = new SlotGroup();
            data[columnId].hour = 0;
            data[columnId].minute = 0;
            data[columnId].duration = 0;
            data[columnId].items = new ArrayList();
        }


        // Same 30-minute fallback as populateDayAppointments when the slot size cannot be read.
        int slotSize = 30;
        try {
            slotSize = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        }
        catch( Exception e) {}

        int startHour = HourGridBuilder.getStartHour();

        int rowsFound = 0;
        Cursor cursor = null;

        String table = activity.getString(R.string.db_tbl_reservation);
        String[] columns = new String[]{
                "_id",
                activity.getString(R.string.tc_rsv_year),
                activity.getString(R.string.tc_rsv_month),
                activity.getString(R.string.tc_rsv_day),
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_end_hour),
                activity.getString(R.string.tc_rsv_end_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_emp_id),
                activity.getString(R.string.tc_rsv_state),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_note),
                activity.getString(R.string.tc_rsv_persons_list),
                activity.getString(R.string.tc_rsv_vehicle_id)
        };

        final String selection = activity.getString(R.string.tc_rsv_emp_id) + " = ? AND " + activity.getString(R.string.tc_rsv_state) + " <> ? "
                + "AND " + activity.getString(R.string.tc_rsv_year) + " = ? AND " + activity.getString(R.string.tc_rsv_month) + " = ? AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        String orderBy = activity.getString(R.string.tc_rsv_hour) + " ASC," + activity.getString(R.string.tc_rsv_minute) + " ASC," + activity.getString(R.string.tc_rsv_duration) + " DESC";
        String[] selectionArgs = {
                "" + employeeId,
                "" + activity.getResources().getInteger( R.integer.APPOINTMENT_STATE_IN_CACHE),
                "" + year,
                "" + month,
                "" + dayOfMonth
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query( table, columns, selection, selectionArgs, null, null, orderBy, null);

        if ( cursor!=null && cursor.moveToFirst() ) {

            while(true) {

                rowsFound += 1;

                final int year0 = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_year)));
                final int month0 = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_month)));
                final int day0 = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_day)));
                final int btnHour = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                final int btnMin = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                final int duration = DateUtils.minutesBetween(btnHour, btnMin, cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_hour))), cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_minute))) );
                final long groupId = cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_grp_id)));

                // Group details are loaded for each row; the group's stored constant id becomes
                // the block colour value.
                ContentValues values = CuGroupQueries.loadGroupValues( activity, groupId );

                String btnText = VehicleDao.getRegistrationNo(cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_vehicle_id))), activity, dbHelper);

                int groupColor =  values.getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
                int itemBackground = GroupRepository.getGroupSelectorRes(activity, groupColor);

                String groupName = "";
                // Linear search of the loaded groups for a display name; an unknown group keeps an
                // empty name.
                for(Iterator it= groups.iterator(); it.hasNext();) {
                    HistoryRow entry = (HistoryRow) it.next();
                    if(entry.getId()==groupId) {
                        groupName = entry.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));
                        break;
                    }
                }
                int opt = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_use_as_label)));
                if(opt == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {
                    btnText = cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_title)));
                    if( btnText.length()==0)
                        btnText = getEmployeeNames( activity, dbHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if( btnText.length()==0)
                        btnText = groupName;
                }
                else if( opt == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {
                    btnText = getEmployeeNames( activity, dbHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if( btnText.length()==0)
                        btnText = groupName;
                }
                else if( opt == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_VEHICLE)) {
                    if( btnText.isEmpty())
                        btnText = groupName;
                }
                else
                    btnText = groupName;
                if( btnText==null)
                    btnText = "";
                // Labels longer than 12 characters are cut to 10 plus "...", so "Annual service"
                // (14) becomes "Annual ser...".
                if( btnText.length()>12)
                    btnText = btnText.substring(0, 10) + "...";


                // Number of slots covered, rounded up: 45 minutes on 30-minute slots gives (45 +
                // 29) / 30 = 2, and anything up to one slot gives 1.
                int lineCount = 1;
                if( duration > slotSize )
                    lineCount = (duration + slotSize - 1) / slotSize;

                // Start row, rounded up to the next slot boundary. With a grid from 8:00 and
                // 30-minute slots, 9:10 (550) steps 480→510→540→570, giving row 3 and leaving
                // subMin at 570.
                int topMargin0 = 0;
                int endMinutes = btnHour* 60 + btnMin;
                int subMin = startHour*60;
                while (subMin < endMinutes ) {
                    subMin += slotSize;
                    topMargin0 += 1;
                }
                int endMinutes2 = (btnHour * 60 + btnMin) + duration;
                int subId = 0;
                int offset = 0;
                boolean found = false;
                // reserve the same sub-column index in every slot the appointment covers
                while ( subMin < endMinutes2) {
                    // Rows run from the rounded start until the end is reached: 9:30–10:30 covers
                    // rows 3 and 4. A booking that ends before the next boundary, such as
                    // 9:05–9:20, reserves no row and is given sub-column 0.
                    int row = topMargin0 + offset;
                    // In the first row, the lowest number below the row's count that is not yet
                    // taken is reused. If none is free, a new one equal to the count is taken.
                    // Example: row 3 holds [0] with count 1, so 0 is taken, nothing is free, subId
                    // becomes 1, the count becomes 2 and items becomes [0, 1].
                    if( offset ==0) {
                        int fromWidth = 0;
                        while (fromWidth < data[row].minute) {
                            if( data[row].items.contains( fromWidth) ) {
                                fromWidth += 1;
                                continue;
                            }
                            found = true;
                            subId = fromWidth;
                            break;
                        }
                        if( found == false)
                            subId = data[row].minute;
                    }

                    if( found == false)
                        data[row].minute = subId + 1;
                    else
                        data[row].minute += 1;

                    data[row].items.add(subId);
                    data[row].hour += 1;

                    offset+=1;
                    subMin += slotSize;
                }

                // This map only records which sub-column numbers occur; its RelativeLayouts are
                // never attached to any view.
                if( !hashSubLayouts.containsKey(subId))
                {
                    RelativeLayout llall = new RelativeLayout(activity);
                    llall.setContentDescription("daySubCol" + subId);

                    hashSubLayouts.put(new Integer(subId), llall);
                }

                // Each block carries its date as a timestamp one second after local midnight; the
                // millisecond field keeps whatever Calendar.getInstance gave.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year0);
                calendar.set(Calendar.MONTH, month0);
                calendar.set(Calendar.DAY_OF_MONTH, day0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                LayoutBlock item = new LayoutBlock( calendar.getTimeInMillis(), btnText, subId, topMargin0, groupColor, lineCount);
                items.add( item);

                if( !cursor.moveToNext()) {
                    cursor.close();
                    break;
                }
            }


        }

        if( hashSubLayouts.size()==0) {

            RelativeLayout subLl = new RelativeLayout(activity);
            hashSubLayouts.put( new Integer(0), subLl);
        }
        else {
            columnCount = hashSubLayouts.size();
        }

        return ( rowsFound==0 ) ? null : items;
    }



    /**
     * Builds the whole multi-day view: header blocks and columns for each of the configured days,
     * starting at year/month/day. An employeeId of -1 shows every employee; any other id shows
     * only that one. Calls are serialized on the class lock because the shared static lists are
     * rebuilt here. View changes are posted to uiHandler in order, so the removal of old views
     * runs before any insertion posted later in this call.
     */
    public synchronized static void renderWeekView(final Activity activity, final DatabaseHelper dbHelper, final ConfigStore database, final Handler uiHandler, final int year, final int month, final int day, int numHours, final long employeeId){

        final SharedPreferences shPref = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE);
        final float scaleDivider = shPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.f );
        // Shared width and alignment state is reset first, so the listener never mixes widths from
        // an earlier render with this one.
        columnWidths.clear();
        columnWidthIndex=0;
        maxWidthIndex = 0;

        int [] loc1 = new int[2];

        dayLayouts.clear();
        weekDayHolders.clear();


        int numDays = Integer.parseInt(database.readConfigValue(activity.getString(R.string.app_cfg_param_view_days)));
        // Day counts outside 1..32 end the render here, after the shared state was cleared but
        // before the old views are removed.
        if( numDays<1 || numDays > 32)
            return;

        final HashMap groupBgColors = GroupRepository.getSelectorMap(activity, dbHelper);
        final HashMap groupText = GroupRepository.getNameMap(activity, dbHelper);

        final ArrayList employeeList = EmployeeDao.listEmployees(employeeId, activity, dbHelper);

        Calendar calendar = Calendar.getInstance();
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);


        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, year);
        calendar2.set(Calendar.MONTH, month);
        calendar2.set(Calendar.DAY_OF_MONTH, day);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 1);

        // Start and end of the shown range, used to fetch absences; the calendar is moved forward
        // numDays and then back again, so it starts the day loop on the first shown day.
        long dateIni = calendar2.getTimeInMillis();
        calendar2.add(Calendar.DAY_OF_MONTH, numDays);
        long dateFin = calendar2.getTimeInMillis();
        calendar2.add(Calendar.DAY_OF_MONTH, numDays * (-1));


        // Absences and working periods are each fetched in one call, with the -9999L id, for the
        // whole range; each column later picks out its own employee's rows.
        final ArrayList oosDays = AbsenceRepository.getAbsenceDaysInRange(-9999L, dateIni, dateFin, activity, dbHelper);

        final ArrayList oosWorkingPeriod = DayPeriodDb.getValuesForEmployee( -9999L, activity, dbHelper);

        final RelativeLayout days_topBar_rl = (RelativeLayout) activity.findViewById(R.id.days_header);

        final LinearLayout days_ll = (LinearLayout) activity.findViewById(R.id.days_container);

        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

            // Runs on every layout of the day container, in two steps. First it gives header
            // labels widths from columnWidths. Then, once every day has both a column and a
            // header, it moves each header block to its column's x position and shows it.
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // size the header labels to the measured day columns
                    int index = 0;
                    for (int j = 0; j < days_topBar_rl.getChildCount(); j += 1) {
                        if (days_topBar_rl.getChildAt(j) instanceof LinearLayout) {
                            LinearLayout verticalLayout = ((LinearLayout) days_topBar_rl.getChildAt(j));
                            for (int k = 0; k < verticalLayout.getChildCount(); k += 1) {
                                if (verticalLayout.getChildAt(k) instanceof LinearLayout) {
                                    LinearLayout horizontalLayout = ((LinearLayout) verticalLayout.getChildAt(k));
                                    for (int m = 0; m < horizontalLayout.getChildCount(); m += 1) {
                                        if (horizontalLayout.getChildAt(m) instanceof DateView) {
                                            DateView btn = (DateView) horizontalLayout.getChildAt(m);
                                            // Widths are applied in header order, from the outer
                                            // RelativeLayout through the vertical and horizontal
                                            // layouts to each DateView. maxWidthIndex skips labels
                                            // already sized, so later layout passes keep the first
                                            // width.
                                            if (index < columnWidths.size()) {
                                                LinearLayout.LayoutParams days_lp = new LinearLayout.LayoutParams(((Integer) columnWidths.get(index)).intValue(),  (int)( (
                                                        (activity.getResources().getDimensionPixelSize( R.dimen.date_btn_minHeight) + activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin))) / scaleDivider));
                                                days_lp.topMargin = activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin);
                                                if( (index+1)>maxWidthIndex)
                                                {
                                                    btn.setLayoutParams(days_lp);
                                                    maxWidthIndex = index+1;
                                                }
                                                index += 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Screen x of the first day column is the origin; headers are placed by their
                    // column's distance from it.
                    int xmin5 = -1;
                    if( dayLayouts.size() > 0) {
                        ((LinearLayout) dayLayouts.get(0)).getLocationOnScreen(loc1);
                        xmin5 = loc1[0];
                    }
                    if( xmin5!=-1 && dayLayouts.size()==weekDayHolders.size()) {

                        // align each day header with its day column and show it
                        for(int i2= dayLayouts.size()-1; i2>=0;i2--) {
                            ((LinearLayout) dayLayouts.get(i2)).getLocationOnScreen(loc1);
                            if( weekDayHolders.size()>=i2) {
                                RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // Start margin is the column's screen x minus the first column's,
                                // so a column at 640 with the first at 100 puts its header at 540
                                // px.
                                rl_lp.setMarginStart(loc1[0] - xmin5);
                                ((RowHolder) weekDayHolders.get(i2)).layout.setLayoutParams(rl_lp);
                                ((RowHolder) weekDayHolders.get(i2)).selected = true;
                                ((RowHolder) weekDayHolders.get(i2)).layout.invalidate();
                                final int j = i2;
                                // Headers are created invisible and shown 100 ms after
                                // positioning, so they do not flash at their unaligned place; the
                                // size check guards against the list being cleared in the
                                // meantime.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if( weekDayHolders.size()>j) {
                                            ((RowHolder) weekDayHolders.get(j)).layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 100);
                            }
                        }
                    }

                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // The listener is kept in the container's tag so each render removes the previous one
        // before adding its own, leaving exactly one registered.
        Object oldListener = days_ll.getTag(R.id.days_container);
        if( oldListener instanceof View.OnLayoutChangeListener)
            days_ll.removeOnLayoutChangeListener((View.OnLayoutChangeListener) oldListener);
        days_ll.setTag(R.id.days_container, listener);
        days_ll.addOnLayoutChangeListener(listener);

        // Old columns and headers are cleared through the handler, ahead of every insertion posted
        // later in this render.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                days_ll.removeAllViews();
                days_topBar_rl.removeAllViews();
            }
        });


        int defaultWidth =  activity.getResources().getDimensionPixelSize( R.dimen.appointment_item_btn_minWidth);
        float columnWidthPercent = shPref.getInt(activity.getString(R.string.shPref_columnWidthPercent), 100 ) / 100.f;
        int s = (int)( ((float) defaultWidth / scaleDivider) * columnWidthPercent);
        // Item width used to size disabled-day columns that hold bookings: the minimum button
        // width over the divider times the percentage, without the margin subtraction used inside
        // populateDayAppointments.
        final int widthItem =  s;

        final int cellPadding = (int) ((float) activity.getResources().getDimensionPixelSize( R.dimen.calView_reserv_btn_marginLeft) / scaleDivider);


        // Comma-separated weekday numbers read below, where 1 is Monday and 7 is Sunday.
        final String showDays = database.readConfigValue(activity.getString(R.string.app_cfg_param_show_days));

        // Employee labels share these params: a fixed 120 px width, until the layout listener
        // replaces it, and a height and vertical margins scaled by the divider.
        final LinearLayout.LayoutParams days_lp = new LinearLayout.LayoutParams(120, (int)( activity.getResources().getDimensionPixelSize( R.dimen.date_btn_minHeight) / scaleDivider));
        days_lp.setMargins(0, (int)( activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin) / scaleDivider), 0, (int)( activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin) / scaleDivider));
        final float dividerFinal = scaleDivider;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int paddingW = ((int)( ((float) activity.getResources().getDimensionPixelSize( R.dimen.cal_menu_btn_xl_padding) *.6f ) / dividerFinal ));
                int defaultHeight =  activity.getResources().getDimensionPixelSize( R.dimen.date_btn_minHeight);
                // Above a divider of 1 the date row shrinks by divider × 0.75, so 60 px with a
                // divider of 2 becomes 40 px; the menu button and the spacer above the hour column
                // are sized from it and the label height.
                int newHeight = dividerFinal>1.f ? ((int) ((float) defaultHeight / (dividerFinal * 0.75f))) : defaultHeight;
                activity.findViewById(R.id.menu_btn).setPadding( paddingW, paddingW, paddingW, paddingW);
                activity.findViewById(R.id.menu_btn).getLayoutParams().height = days_lp.height + newHeight + activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin);
                ((LinearLayout.LayoutParams)activity.findViewById(R.id.menu_btn).getLayoutParams()).topMargin =  activity.getResources().getDimensionPixelSize( R.dimen.appointment_btn_margin);
                activity.findViewById(R.id.hour_btns_topSpare_ll).getLayoutParams().height = newHeight + days_lp.height + (int)(3* activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin) / dividerFinal );
                activity.findViewById(R.id.menu_btn).setPadding( (int)( ((float) activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight) ) / dividerFinal ), (int)(  ((float) activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight) ) / dividerFinal ),(int)(  ((float) activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight) ) / dividerFinal ), (int)(  ((float) activity.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight) ) / dividerFinal ));
            }
        });


        buttonCounter = 0;

        // The first shown day becomes the selected date and no employee is selected until a column
        // is touched.
        setSelectedDate( calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
        setSelectedEmployeeId(-1L);


        for( int i=0; i<numDays; i+=1) {

            boolean enableDate = false;

            // Maps each listed number to Calendar.DAY_OF_WEEK: 7 becomes 0 and then 1 (Sunday),
            // and 1 becomes 2 (Monday), so "1,2,3,4,5" enables Monday to Friday. A value without
            // any digit leaves every day disabled, and a non-numeric entry makes parseInt throw.
            if( showDays!=null && showDays.matches( ".*[0-9].*")) {
                String [] parts = showDays.split( ",");
                for( int k5=0; k5<parts.length; k5+=1) {
                    int dWeek = Integer.parseInt( parts[k5].trim());
                    dWeek = (int) (dWeek == 7 ? 0 : dWeek);
                    dWeek += 1;
                    if (dWeek == calendar2.get(Calendar.DAY_OF_WEEK)) {
                        enableDate = true;
                        break;
                    }
                }
            }

            // Header block for this day: hidden until the layout listener positions it, with id
            // 2000 + day index, holding the date button above a row of employee labels.
            LinearLayout lv = new LinearLayout(activity);
            lv.setVisibility( View.INVISIBLE);
            weekDayHolders.add( new RowHolder(lv));
            lv.setId( 2000 + i);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);

            lv.setLayoutParams( llp);
            lv.setOrientation( LinearLayout.VERTICAL);
            lv.setPadding( 0, 0, 0, 0);


            LinearLayout l2 = new LinearLayout(activity);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(0, 0, 0, 0);
            l2.setLayoutParams( lp2);
            l2.setOrientation( LinearLayout.HORIZONTAL);
            l2.setPadding( 0, 0, 0, 0);

            // First two letters of the abbreviated weekday name for the default locale, the first
            // upper-cased, so a weekday abbreviated "Mon" gives "Mo".
            final String smallDayWeek = (String.format(Locale.getDefault(), "%ta", calendar2, calendar2)).substring( 0, 1).toUpperCase();
            final String smallMonth = (String.format(Locale.getDefault(), "%ta", calendar2, calendar2)).length()>1 ? (String.format(Locale.getDefault(), "%ta", calendar2, calendar2)).substring( 1, 2).toLowerCase() : "";
            boolean mainDayBtnSelected = false;
            if( calendar2.get(Calendar.YEAR)==currYear && calendar2.get(Calendar.MONTH)==currMonth && calendar2.get(Calendar.DAY_OF_MONTH)==currDay) {
                mainDayBtnSelected = true;
            }
            if( calendar2.get(Calendar.YEAR)==year && calendar2.get(Calendar.MONTH)==month) {
                calendar2.get(Calendar.DAY_OF_MONTH);
            }


            final ScheduleButton view = new ScheduleButton(activity, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.DAY_OF_WEEK), enableDate, mainDayBtnSelected);
            ThemeUtils.setTextViewStyle(activity, view, R.style.dataForm_labelStyle);
            // At divider 1 the date text is enlarged slightly (÷ 0.97). Otherwise it is divided by
            // divider × 0.85; at 2 that is ÷ 1.7.
            if( scaleDivider==1.f)
                view.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, (int)( (float)view.getTextSize() / (scaleDivider*0.97)) );
            else
                view.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, (int)( (float)view.getTextSize() / (scaleDivider*0.85)) );
            view.setGravity(Gravity.CENTER);

            view.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft), 0, activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft), 0);
            view.setSingleLine();
            view.setMaxLines(1);

            // Day of month and abbreviated month, giving a label such as "Mo  5 Mar".
            String smallDateXX = String.format(Locale.getDefault(), "%te %tb", calendar2, calendar2);

            view.setText(smallDayWeek + smallMonth + "  " + smallDateXX);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);

            view.setContentDescription("weekDayBtn" + i);

            // DAY_OF_WEEK 1 is Sunday, which gets its own themed background.
            if( calendar2.get(Calendar.DAY_OF_WEEK)==1) {
                view.setBackgroundResource(ThemeUtils.getThemeResourceId( activity, R.attr.calDaysBarDay7Btn));
            }
            else {
                view.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
            }


            if( mainDayBtnSelected) {
                view.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTodayTextColor));
            }
            else {
                view.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
            }

            // A disabled day's date button still selects the date: it stores the button's
            // slotIndex, startMinute and endHour fields in the activity, refreshes the date button
            // and reloads the hour grid.
            if( enableDate==false) {
                final Activity activity0 = activity;
                final Handler uiHandler0 = uiHandler;

                final ConfigStore dbS0 = database;
                final int numDays0 = numDays;
                final long subjectEmployeeId = employeeId;

                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View btn) {
                        ((CsAppMl21Activity)activity0).setSelectedDate( ((ScheduleButton) btn).slotIndex, ((ScheduleButton)btn).startMinute, ((ScheduleButton)btn).endHour);
                        ((CsAppMl21Activity)activity0).updateDateButton();
                        HourGridBuilder.reload( (CsAppMl21Activity) activity, dbHelper, dbS0, uiHandler0, ((ScheduleButton)btn).slotIndex, ((ScheduleButton)btn).startMinute, ((ScheduleButton)btn).endHour, numDays0, subjectEmployeeId);
                    }
                });
            }

            final LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btn_lp.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams l2_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l2_lp.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams lv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int h = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
            lv_lp.height = h;
            // Header row height shrinks like the date row, dividing by divider × 0.75 above 1: 60
            // px at divider 2 gives 40 px.
            if( dividerFinal>1.f)
                lv_lp.height = (int)( (float)h / ( dividerFinal*0.75f));
            lv_lp.setMargins(0, 0, 0, 0);


            // Starts true only for the first day, because a separator is added before its labels;
            // it is later passed as the first-column flag to populateDayAppointments.
            boolean listHasData = false;
            if( i==0) {
                addVerticalSeparator(activity, l2, true);
                listHasData = true;
            }
            // A disabled day gets one non-clickable " - " label stretched to twice its width
            // instead of employee labels; setClickable(false) below overrides the earlier true.
            if( enableDate==false) {

                DateView vwOOs = new DateView(activity, -1L, false);

                ThemeUtils.setTextViewStyle(activity, vwOOs, R.style.dataForm_labelStyle);

                vwOOs.setClickable(true);
                vwOOs.setGravity(Gravity.CENTER);
                vwOOs.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0, activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);

                if( dividerFinal>1.f)
                    vwOOs.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, (int)( (float)vwOOs.getTextSize() / (dividerFinal*0.75)) );
                vwOOs.setText( " - ");
                vwOOs.setTextScaleX(2.f);


                vwOOs.setBackgroundResource(ThemeUtils.getThemeResourceId( activity, R.attr.calDaysBarDayBtn));
                vwOOs.setClickable(false);
                vwOOs.setTextColor(activity.getResources().getColor(R.color.oos_day_label_textColor));


                vwOOs.setSingleLine();
                vwOOs.setEllipsize(TextUtils.TruncateAt.END);

                l2.addView(vwOOs, days_lp);

                addVerticalSeparator(activity, l2, true);
                listHasData = true;
            }
            else {
                // One label per shown employee, with the same employee filter as the columns; no
                // labels are added when no working periods were loaded.
                for( int j=0; j<employeeList.size(); j+=1) {
                    if( employeeId != -1L && employeeId != ((HistoryRow) employeeList.get(j)).getId())
                        continue;

                    HistoryRow row = (HistoryRow) employeeList.get(j);

                    if( oosWorkingPeriod==null || oosWorkingPeriod.size()==0)
                        continue;

                    // Stays true when no working-period row matches this employee and weekday; the
                    // label is marked enabled only when the period is enabled and the employee is
                    // not absent that date.
                    boolean enablePeriod = true;
                    for( Iterator it= oosWorkingPeriod.iterator(); it.hasNext();) {
                        ContentValues cValues = (ContentValues) it.next();

                        if( ((HistoryRow) employeeList.get(j)).getId()  !=  cValues.getAsLong(activity.getString(R.string.tc_dp_employee_id)) )
                            continue;

                        if (calendar2.get(Calendar.DAY_OF_WEEK) == cValues.getAsInteger(activity.getString(R.string.tc_dp_calendar_day)) ) {
                            enablePeriod = (((int) 1 == cValues.getAsInteger(activity.getString(R.string.tc_dp_day_enabled))));
                            break;
                        }
                    }

                    boolean employeeOOsDate = AbsenceRepository.isAbsentOnDate(activity, oosDays, ((HistoryRow) employeeList.get(j)).getId(), calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                    DateView vwOOs = new DateView(activity, row.getId(), enablePeriod!=true ? false: employeeOOsDate ? false : true);

                    ThemeUtils.setTextViewStyle(activity, vwOOs, R.style.dataForm_labelStyle);

                    vwOOs.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
                    vwOOs.setClickable(true);
                    vwOOs.setGravity(Gravity.CENTER);
                    vwOOs.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0, activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);

                    if( dividerFinal>1.f)
                        vwOOs.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, (int)( (float)vwOOs.getTextSize() / (dividerFinal*0.75)) );

                    String employeeName = EmployeeDao.getEmployeeName(row.getId(), activity, dbHelper);
                    vwOOs.setText( employeeName );
                    // The work-station icon follows the scale: the smallest at divider 2 or more,
                    // a smaller one from 1.5, and the default below.
                    if( dividerFinal>=2.f)
                        vwOOs.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeResourceId( activity, R.attr.ic_work_station_ss), 0, 0, 0);
                    else if( dividerFinal>=1.5f)
                        vwOOs.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeResourceId( activity, R.attr.ic_work_station_s), 0, 0, 0);
                    else
                        vwOOs.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeResourceId( activity, R.attr.ic_work_station), 0, 0, 0);
                    vwOOs.setTextColor( ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
                    vwOOs.setSingleLine();
                    vwOOs.setEllipsize(TextUtils.TruncateAt.END);

                    l2.addView(vwOOs, days_lp);

                    vwOOs.setDate( calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                    final long employeeIdSelected = row.getId();
                    final String finalEmployeeName = employeeName;
                    final Activity activity0 = activity;
                    // Long press opens the date menu for this employee and date. It returns false,
                    // so the press is not marked consumed.
                    vwOOs.setOnLongClickListener( new View.OnLongClickListener() {
                        public boolean onLongClick(View btn) {
                            ((CsAppMl21Activity)activity0).showDateLabelMenu( ((DateView)btn).getYear(), ((DateView)btn).getMonth(),((DateView)btn).getDay(), employeeIdSelected, finalEmployeeName, btn, activity0);
                            return( false );
                        }
                    });

                    addVerticalSeparator(activity, l2, true);
                    listHasData = true;
                }
            }
            // Only the first header block is shifted by a scaled margin from the left edge; every
            // block gets a right margin.
            if( i==0)
                lv_lp.leftMargin = (int)( ((float) activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / dividerFinal );
            else
                lv_lp.leftMargin = 0;
            lv_lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin);

            final  LinearLayout lv0 = lv;

            lv.addView(view, lv_lp);
            lv.addView(l2, l2_lp);

            final RelativeLayout rl0 = days_topBar_rl;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    rl0.addView(lv0, btn_lp);
                    rl0.invalidate();
                }
            });

            // A disabled day gets a single column built with the -2L id, so
            // populateDayAppointments shades it entirely.
            if( enableDate==false)
            {
                EmployeeDayLinearLayout dl = new EmployeeDayLinearLayout(activity, -2L, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), enableDate);
                dl.setId(2200+i);
                dayLayouts.add( dl);

                dl.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // On finger down the touch y is stored in the column's weight field and
                        // the row is highlighted. Returning false leaves the event unconsumed so
                        // the long-press listener can still fire.
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            EmployeeDayLinearLayout ll = (EmployeeDayLinearLayout)view;
                            ll.weight = event.getY();

                            highlightHour( activity, ll, event.getY());

                        }
                        return false;
                    }});

                dl.setOnLongClickListener( new View.OnLongClickListener() {
                    public boolean onLongClick(View btn) {
                        ((CsAppMl21Activity)activity).showFreePlacePopup(btn);
                        return( false );
                    }
                });

                int dayItems = populateDayAppointments( activity, dbHelper, database, uiHandler, groupBgColors, groupText, oosDays, oosWorkingPeriod, -2L, dl, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.DAY_OF_WEEK), R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY, numHours, listHasData);


                // The width is the out-of-service default, or (widthItem + cellPadding) per
                // sub-column when bookings exist. Two sub-columns with 100 and 8 give 216 px, plus
                // the separator width and its two side margins.
                int widthDefault =  activity.getResources().getDimensionPixelSize( R.dimen.oos_date_btn_minWidth);
                float dayWidthPercent = shPref.getInt(activity.getString(R.string.shPref_columnWidthPercent), 100 ) / 100.f;
                int dayWidth = (int)( (float) widthDefault / scaleDivider * dayWidthPercent);
                if( dayItems > 0)
                    dayWidth = (widthItem + cellPadding) * dayItems;
                final LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams( dayWidth + activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width) + (2* activity.getResources().getDimensionPixelSize(R.dimen.calSepVline_marginLR)), LinearLayout.LayoutParams.MATCH_PARENT);
                // Added after populateDayAppointments cleared the column, so this separator ends
                // up at its right edge.
                addVerticalSeparator(activity, dl, true);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        days_ll.addView(dl, ll_params);
                    }
                });
            }
            else {
                // Enabled day: one column per shown employee, in list order. Only the column at
                // list index 0 is recorded in dayLayouts for header alignment.
                for( int j=0; j<employeeList.size(); j+=1) {
                    if( employeeId != -1L && employeeId != ((HistoryRow) employeeList.get(j)).getId())
                        continue;

                    HistoryRow row = (HistoryRow) employeeList.get(j);
                    EmployeeDayLinearLayout dl = new EmployeeDayLinearLayout(activity, row.getId(), calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), enableDate);
                    dl.setId( 2200 + i);
                    if( j==0)
                        dayLayouts.add( dl);
                    dl.setBackgroundColor( activity.getResources().getColor( R.color.day_container_bgColor));
                    // The first employee's column gets the first-column separator colour from
                    // addEmployeeSeparator.
                    boolean flag = j==0;
                    long employeeIdSelected = row.getId();
                    int dayItems = populateDayAppointments( activity, dbHelper, database, uiHandler, groupBgColors, groupText, oosDays, oosWorkingPeriod, employeeIdSelected, dl, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), calendar2.get(Calendar.DAY_OF_WEEK), R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY, numHours, flag);

                    final EmployeeDayLinearLayout dl0 = dl;
                    // Inserted with the layout params populateDayAppointments set on the column:
                    // WRAP_CONTENT wide and the full grid height.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            days_ll.addView( dl0);
                            days_ll.invalidate();
                        }
                    });

                    final EmployeeDayLinearLayout dl_on = dl;

                    // An employee with no bookings gets a fixed column width, posted after the
                    // insertion above so it replaces the params set there.
                    if( dayItems == 0) {

                        int widthDefault = activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth);
                        float columnWidthPercent3 = shPref.getInt(activity.getString(R.string.shPref_columnWidthPercent), 100) / 100.f;
                        int width = (int) ((float) widthDefault / scaleDivider * columnWidthPercent3);

                        final LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width + activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width) + (2 * activity.getResources().getDimensionPixelSize(R.dimen.calSepVline_marginLR)), LinearLayout.LayoutParams.MATCH_PARENT);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dl0.setLayoutParams(ll_params);
                            }
                        });
                    }

                    if( enableDate) {
                        // The date button's click listener is set again for each employee column;
                        // the closures capture the same values, so which one remains makes no
                        // difference.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            public void onClick(View btn) {

                                for( int idx=0; idx<rl0.getChildCount(); idx+=1) {
                                    if( rl0.getChildAt(idx) instanceof ScheduleButton) {
                                        if(((ScheduleButton)rl0.getChildAt(idx)).selected) {
                                            if( ((ScheduleButton)rl0.getChildAt(idx)).endMinute==1) {
                                                ((Button)rl0.getChildAt(idx)).setTextColor( activity.getResources().getColor(R.color.date_btn_sunday_textColor));
                                            }
                                            else {
                                                ((Button)rl0.getChildAt(idx)).setTextColor( activity.getResources().getColor(R.color.date_btn_textColor));
                                            }
                                        }
                                    }
                                }
                                // Among fixed day columns, only those whose startMinute, endMinute
                                // and employeeIndex match the button's slotIndex, startMinute and
                                // endHour are selected; all others are reset.
                                for( int k=0; k<days_ll.getChildCount(); k+=1) {
                                    if( days_ll.getChildAt(k) instanceof EmployeeDayLinearLayout)
                                        if(((EmployeeDayLinearLayout)days_ll.getChildAt(k)).isFixed()) {
                                            if( ((EmployeeDayLinearLayout)days_ll.getChildAt(k)).startMinute == ((ScheduleButton)btn).slotIndex
                                                    && ((EmployeeDayLinearLayout)days_ll.getChildAt(k)).endMinute == ((ScheduleButton)btn).startMinute
                                                    && ((EmployeeDayLinearLayout)days_ll.getChildAt(k)).employeeIndex == ((ScheduleButton)btn).endHour )
                                                ((EmployeeDayLinearLayout)days_ll.getChildAt(k)).select();
                                            else
                                                ((EmployeeDayLinearLayout)days_ll.getChildAt(k)).reset();
                                        }
                                }

                                ((ScheduleButton)btn).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
                                ((CsAppMl21Activity)activity).setSelectedDate( ((ScheduleButton) btn).slotIndex, ((ScheduleButton)btn).startMinute, ((ScheduleButton)btn).endHour);
                                ((CsAppMl21Activity)activity).updateDateButton();

                                // After the selection is stored in the activity, the hour grid is
                                // reloaded for the chosen date with this render's day count and
                                // employee filter.
                                HourGridBuilder.reload( (CsAppMl21Activity) activity, dbHelper, database, uiHandler, ((ScheduleButton)btn).slotIndex, ((ScheduleButton)btn).startMinute, ((ScheduleButton)btn).endHour, numDays, employeeId);
                            }
                        };
                        view.setOnClickListener( clickListener);

                        view.setOnLongClickListener( new View.OnLongClickListener() {
                            public boolean onLongClick(View btn) {
                                Activity activity0 = activity;
                                ((CsAppMl21Activity)activity).showDateLabelMenu( ((ScheduleButton)btn).slotIndex, ((ScheduleButton)btn).startMinute, ((ScheduleButton)btn).endHour, -1L, "", btn, activity0);
                                return( false );
                            }
                        });


                        // Same finger-down highlighting as for disabled days, and finger up
                        // restores all hour buttons, so the row is highlighted only while touched.
                        dl_on.setOnTouchListener( new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                    EmployeeDayLinearLayout ll = (EmployeeDayLinearLayout)view;
                                    ll.weight = event.getY();

                                    highlightHour( activity, ll, event.getY());

                                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                                    resetHourButtons(activity);

                                }

                                return false;
                            }});

                        dl_on.setOnLongClickListener( new View.OnLongClickListener() {
                            // Long press opens the free-slot popup and returns false, leaving the
                            // event unconsumed.
                            public boolean onLongClick(View btn) {
                                ((CsAppMl21Activity) activity).showFreePlacePopup( btn);
                                LinearLayout hours_ll = (LinearLayout) activity.findViewById(R.id.hours);

                                Calendar dayCalendar = Calendar.getInstance();
                                dayCalendar.set(Calendar.YEAR, ((EmployeeDayLinearLayout)btn).startMinute);
                                dayCalendar.set(Calendar.YEAR, ((EmployeeDayLinearLayout)btn).endMinute);
                                dayCalendar.set(Calendar.YEAR, ((EmployeeDayLinearLayout)btn).employeeIndex);
                                dayCalendar.set(Calendar.HOUR_OF_DAY, 1);
                                return( false );
                            }
                        });
                    }
                }
            }

            // Moves to the next day; the date values captured above for this day's listeners are
            // read before this step.
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Replaces the shared selection with a new SelectedDate built from the three values in the
     * order given.
     */
    private static void setSelectedDate( int slotIndex, int startHour, int endHour){
        DayViewBuilder.selectedDate = new SelectedDate( slotIndex, startHour, endHour);
    }

    private static void setSelectedEmployeeId( long employeeId){
        DayViewBuilder.selectedEmployeeId = employeeId;
    }


}
