/*
 * Shows a Monday-first month grid and returns the tapped day to the calling activity as a result
 * Intent. onCreate reads the preset date, enabled weekdays and event id from the launching Intent
 * and wires the arrow and today buttons. onStart then calls rebuildMonthGrid, which countWeeks and
 * addBlankWeek help pad to a steady height. The arrows move the shared calendar through
 * shiftMonth, which redraws the grid, and a day tap or the today button sets RESULT_OK and
 * finishes.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.dialog.PopupHelper;
import app.support.ConfigStore;
import app.support.DateUtils;
import app.support.CellButton;
import app.support.ThemeUtils;

import java.util.Calendar;

public class DatePickerAct extends Activity {
    Activity activity = this;

    /**
     * Month being displayed; shiftMonth moves it and rebuildMonthGrid draws whatever month it
     * holds, so it is the only state linking the arrows to the grid.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Comma list of enabled weekdays numbered 1 for Monday through 7 for Sunday, as decoded by
     * isDayEnabled; the default enables all seven until onCreate loads the stored setting.
     */
    String showDays = "1,2,3,4,5,6,7";
    int selectedYear;
    int selectedMonth;
    /**
     * Stays -1 unless the Intent supplies a day, and a day of month is never -1, so by default no
     * cell gets the marker styling.
     */
    int selectedDay = -1;
    long eventId = -1;
    Handler handler = new Handler();
    int counter = 0;

    /**
     * Static, so the theme colours onCreate writes here replace these defaults for every instance,
     * not just this one.
     */
    static int whiteTextColor = 0xFFFFFFFF;
    static int redTextColor = 0xFFFF5555;


    // ===========================================================================
    private void addBlankWeek(final int weeksCount, TableLayout tl, TableLayout.LayoutParams centralParams
            , TableRow.LayoutParams dayParams, TableRow.LayoutParams blankParams, int rowPadding) {

        // Rows before and after the days both come through here, so a 4-week month gets two
        // full-height rows and a 5-week month two half-height rows, keeping the grid near six rows
        // tall.
        if (weeksCount < 6) {
            TableRow tr = new TableRow(getApplicationContext());
            tr.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
            final CellButton tv = new CellButton(getApplicationContext(), 1, 1, 1);
            ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setBackgroundColor(0x112233);
            tv.setPadding(0, 0, 0, 0);
            // Only the single cell's layout params set the row's height: dayParams gives a full
            // button height, blankParams half of it.
            if (weeksCount == 4) tr.addView(tv, dayParams);
            else {
                tr.addView(tv, blankParams);
            }
            tl.addView(tr, centralParams);
        }
    } // addBlankWeek

    // ===========================================================================
    private boolean shiftMonth(View view) {
        // Any view other than the left arrow counts as forward, so both arrow listeners can share
        // this method.
        int increment = (view.getId() == R.id.date_arr_left) ? -1 : 1;
        Calendar tempCalendar = Calendar.getInstance();
        // The move is tried on a copy first so that calendar is only changed when the result stays
        // within 1970 to 2100; from January 1970 the left arrow yields 1969 and nothing happens.
        tempCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tempCalendar.add(Calendar.MONTH, increment);

        if (tempCalendar.get(Calendar.YEAR) >= 1970 && tempCalendar.get(Calendar.YEAR) <= 2100) {
            // Calendar.add clamps the day to the target month's length, so January 31 plus one
            // month lands on the last day of February rather than spilling into March.
            calendar.add(Calendar.MONTH, increment);
            TextView monthTv = (TextView) findViewById(R.id.top_center_tv);
            monthTv.setText(DateUtils.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));
            rebuildMonthGrid();
        }

        // Always false; the click listeners ignore the value.
        return false;
    } // shiftMonth


    // ===========================================================================
    private int countWeeks() {
        // Works on a fresh Calendar so counting never disturbs the displayed month; hour 1 keeps
        // the date away from midnight.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        tempCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        tempCal.set(Calendar.DAY_OF_MONTH, 1);
        tempCal.set(Calendar.HOUR_OF_DAY, 1);

        int firstCalendarWeekday = tempCal.get(Calendar.DAY_OF_WEEK);
        while (tempCal.get(Calendar.DAY_OF_WEEK) != 2) tempCal.add(Calendar.DAY_OF_MONTH, -1);
        boolean isBeforeFirstDay = true ;
        int weekCntr = 1;

        // The 52 cap is never reached: at most 6 leading days plus 31 month days is 37 steps
        // before the break.
        for(int ii = 0; ii < 52 ; ++ii){

            if( tempCal.get(Calendar.DAY_OF_WEEK) == firstCalendarWeekday ) isBeforeFirstDay = false ;
            // Every seventh day starts a new week row; for a February that begins on a Monday and
            // has 28 days, the counter reaches 4 at ii 21 and the loop breaks at ii 27.
            if( ii % 7 == 0 && ii > 0 ) weekCntr++ ;

            int backupMonth = tempCal.get(Calendar.MONTH);
            tempCal.add(Calendar.DAY_OF_MONTH, 1);
            // The break fires only after the 1st has been seen, because the leading days belong to
            // the previous month and also cross a month boundary when the 1st is reached.
            if (isBeforeFirstDay == false && tempCal.get(Calendar.MONTH) != backupMonth) break;

        } // for

        return weekCntr ;
    } // countWeeks

    // ---------------------------------------------------------------------------
    private void rebuildMonthGrid() {

        int rowPadding = this.getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);
        // Horizontal cell margin scales with row padding and is truncated by the cast, so a
        // padding of 3 px gives 4.8 and thus 4 px.
        int dayItemLeftRightMargin = (int) (1.6F * rowPadding);

        //Center- aligned row.
        TableLayout.LayoutParams centralParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        centralParams.setMargins(0, 0, 0, 0);

        TableRow.LayoutParams dayParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        dayParams.setMargins(dayItemLeftRightMargin, 0, dayItemLeftRightMargin, 0);
        dayParams.height = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
        dayParams.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableRow.LayoutParams blankParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        blankParams.setMargins(dayItemLeftRightMargin, 0, dayItemLeftRightMargin, 0);
        // Half-height cells used by addBlankWeek when the month has five weeks.
        blankParams.height = (int) (0.5F * (float) getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height));
        blankParams.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableLayout tl = (TableLayout) findViewById(R.id.month_days_table);
        tl.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
                , getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
                , getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
                , getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        // Clears the previous month's rows so repeated calls from onStart and shiftMonth never
        // stack grids.
        tl.removeAllViews();

        // Today's date is captured before this Calendar is reused for the displayed month.
        Calendar internalDay1stCalendar = Calendar.getInstance();
        int todayYear = internalDay1stCalendar.get(Calendar.YEAR);
        int todayMonth = internalDay1stCalendar.get(Calendar.MONTH);
        int todayDay = internalDay1stCalendar.get(Calendar.DAY_OF_MONTH);

        internalDay1stCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        internalDay1stCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        internalDay1stCalendar.set(Calendar.DAY_OF_MONTH, 1);
        internalDay1stCalendar.set(Calendar.HOUR_OF_DAY, 1);

        int firstCalendarWeekday = internalDay1stCalendar.get(Calendar.DAY_OF_WEEK);

        // Labels row
        TableRow tr = new TableRow(getApplicationContext());
        // Any Monday works for the header because only weekday names are read; seven steps from it
        // give Monday through Sunday, with Sunday shown in the red colour.
        internalDay1stCalendar.set(Calendar.DAY_OF_WEEK, 2);

        for(int ddn = 0;ddn < 7; ++ddn,internalDay1stCalendar.add(Calendar.DAY_OF_MONTH,1)){
            TextView tv = new TextView(getApplicationContext());
            ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setContentDescription("dy" + ddn);
            tv.setPadding(0, 0, 0, 0);

            if( internalDay1stCalendar.get(Calendar.DAY_OF_WEEK) == 1)
                tv.setTextColor(redTextColor);
                else tv.setTextColor(whiteTextColor);

            tv.setGravity(Gravity.CENTER);

            switch(internalDay1stCalendar.get(Calendar.DAY_OF_WEEK)){
                case 1: tv.setText(activity.getString(R.string.text_weekday_Sun));
                    break;
                case 2: tv.setText(activity.getString(R.string.text_weekday_Mon));
                    break;
                case 3: tv.setText(activity.getString(R.string.text_weekday_Tue));
                    break;
                case 4: tv.setText(activity.getString(R.string.text_weekday_Wed));
                    break;
                case 5: tv.setText(activity.getString(R.string.text_weekday_Thu));
                    break;
                case 6: tv.setText(activity.getString(R.string.text_weekday_Fri));
                    break;
                case 7: tv.setText(activity.getString(R.string.text_weekday_Sat));
                    break;
            } // switch

            tr.addView(tv, dayParams);
        } // for
        tl.addView(tr, centralParams);

        // Counted before the day rows are built because the top padding row must be added ahead of
        // them.
        int weeksCount = this.countWeeks();
        if( weeksCount < 6 )this.addBlankWeek(weeksCount, tl, centralParams, dayParams, blankParams, rowPadding);

        // The header loop moved this Calendar off the 1st, so year, month and day are set again
        // before backing up to the first Monday.
        internalDay1stCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        internalDay1stCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        internalDay1stCalendar.set(Calendar.DAY_OF_MONTH, 1);
        internalDay1stCalendar.set(Calendar.HOUR_OF_DAY, 1);
        while (internalDay1stCalendar.get(Calendar.DAY_OF_WEEK) != 2) internalDay1stCalendar.add(Calendar.DAY_OF_MONTH, -1);

        boolean isBeforeFirstDay = true;

        for (int dn = 0; dn < 52; ++dn) {

            if (internalDay1stCalendar.get(Calendar.DAY_OF_WEEK) == firstCalendarWeekday) isBeforeFirstDay = false;

            // Each seven cells start a new row; at dn 0 the previous tr is the header, already
            // added, so it is only replaced, not added twice.
            if (dn % 7 == 0) {
                if (dn > 0) tl.addView(tr, centralParams);
                tr = new TableRow(getApplicationContext());
                tr.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
            }

            // CellButton is given year, month and day in that order. The click handler reads them
            // back from row, column and slot.
            final CellButton tv = new CellButton(getApplicationContext()
                    , internalDay1stCalendar.get(Calendar.YEAR)
                    , internalDay1stCalendar.get(Calendar.MONTH)
                    , internalDay1stCalendar.get(Calendar.DAY_OF_MONTH) );

            ThemeUtils.setButtonTextStyle(activity, tv, R.style.dataForm_labelStyle);
            tv.setPadding(0, 0, 0, 0);
            // Leading cells from the previous month get no text, no click listener and a plain
            // background colour.
            if (isBeforeFirstDay == false) {

                tv.setTextColor(0xFFFFFFFF);
                boolean isToday = false;
                boolean isMarked = false;

                if (internalDay1stCalendar.get(Calendar.YEAR) == todayYear
                        && internalDay1stCalendar.get(Calendar.MONTH) == todayMonth
                        && internalDay1stCalendar.get(Calendar.DAY_OF_MONTH) == todayDay) isToday = true;

                if (internalDay1stCalendar.get(Calendar.YEAR) == selectedYear
                        && internalDay1stCalendar.get(Calendar.MONTH) == selectedMonth
                        && internalDay1stCalendar.get(Calendar.DAY_OF_MONTH) == selectedDay) isMarked = true;

                boolean isDayHere = isDayEnabled(internalDay1stCalendar.get(Calendar.DAY_OF_WEEK));
                if (isDayHere) {
                    if (isToday == false) {
                        tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDay_drawable));
                        tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                    } else {
                        tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerToday_drawable));
                        tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
                        tv.setTypeface(null, Typeface.BOLD);
                    }
                } else {
                    if (isToday == false) {
                        tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledDay_drawable));
                        tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                    } else {
                        tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledToday_drawable));
                        tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
                        tv.setTypeface(null, Typeface.BOLD);
                    }
                }

                // The marker overrides the text colour for the preset day, but the today
                // background is kept when the preset day is also today.
                if (isMarked) {
                    tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textRedColor2));
                    tv.setTypeface(null, Typeface.BOLD);

                    if (isToday == false) {

                        if (isDayHere)
                            tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerMarker1_drawable));
                        else
                            tv.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledMarker1_drawable));
                    } // If marked and not 'today'

                } // If marked

                // The tapped button's own row, column and slot fields carry the date back, so the
                // listener needs no captured loop variable.
                tv.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                // svi is echoed unchanged, fy, fm and fd return the date the
                                // picker was opened with, and eid returns the event id, so the
                                // caller can tell which request this answers.
                                intent.putExtra("svi", getIntent().getIntExtra("svi", -1));
                                CellButton lcl = (CellButton)view;
                                intent.putExtra("y", lcl.row);
                                intent.putExtra("m", lcl.column);
                                intent.putExtra("d", lcl.slot);
                                intent.putExtra("fy", selectedYear);
                                intent.putExtra("fm", selectedMonth);
                                intent.putExtra("fd", selectedDay);
                                intent.putExtra("eid", eventId);
                                setResult(RESULT_OK, intent);
                                closeWithResult();
                            }
                        });
            } // If on or after the 1st day of this month
            else {
                tv.setBackgroundColor(0x112233);
            }

            tv.setGravity(Gravity.CENTER);

            if (isBeforeFirstDay == false) {
                tv.setText(internalDay1stCalendar.get(Calendar.DAY_OF_MONTH) + "");
            }

            tr.addView(tv, dayParams);

            int backupMonth = internalDay1stCalendar.get(Calendar.MONTH);
            internalDay1stCalendar.add(Calendar.DAY_OF_MONTH, 1);

            // Stops right after the month's last day, so the final row may hold fewer than seven
            // cells.
            if( isBeforeFirstDay == false && internalDay1stCalendar.get(Calendar.MONTH) != backupMonth   )   break ;
        }
        // The loop only adds a row when starting the next one, so the last, possibly partial row
        // is added here.
        tl.addView(tr, centralParams);

        // Bottom padding row, mirroring the one added above the days.
        if( weeksCount < 6 )this.addBlankWeek( weeksCount , tl, centralParams, dayParams, blankParams, rowPadding);

        tl.refreshDrawableState();
    } // rebuildMonthGrid


    // ===========================================================================
    private boolean isDayEnabled(int drawDayOfWeek) {

        // An empty setting disables every weekday.
        if (showDays.length() == 0) return false;

        String[] enabledDayOfWeeks = showDays.split(",");

        for (String item : enabledDayOfWeeks) {

            // Maps Calendar's Sunday 1 to 8 so that subtracting 1 gives Monday 1 through Sunday 7;
            // with "1,2,3,4,5", Saturday becomes 6 and Sunday 7, both disabled.
            if (drawDayOfWeek == 1) {
                drawDayOfWeek = 8;
            }

            // Items are parsed as they are, so a non-numeric item or one with spaces, such as "
            // 2", throws NumberFormatException.
            int itemToInt = Integer.parseInt(item);

            if (itemToInt == drawDayOfWeek - 1) {
                return true;
            }

        } // for

        return false ;
    } // isDayEnabled

    // ---------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyDialogTheme(activity);
        whiteTextColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
        redTextColor = ThemeUtils.getThemeColor(activity, R.attr.textRedColor);
        // Android requires window features to be requested before setContentView, or the call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.date_picker_act);

        PopupHelper plh = new PopupHelper();
        plh.dimActivityWindow(activity, ThemeUtils.getThemeIndex(activity));

        // Without an svi extra other than -1 none of the listeners or the title are set up, though
        // onStart still draws the current month with every weekday enabled.
        if (getIntent().hasExtra("svi") && getIntent().getIntExtra("svi", -1) != -1) {
            Intent intent = getIntent();
            selectedYear = intent.getIntExtra("y", -1);
            selectedMonth = intent.getIntExtra("m", -1);
            selectedDay = intent.getIntExtra("d", -1);
            eventId = intent.getLongExtra("eid", -1);

            // The calendar moves to the preset date only when year, month and day are all present;
            // month uses Calendar's zero-based numbering since it is compared directly against
            // Calendar.MONTH.
            if (selectedYear != -1 && selectedMonth != -1 && selectedDay != -1) {
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 1);
                calendar.set(Calendar.YEAR, selectedYear);
                calendar.set(Calendar.MONTH, selectedMonth);
                calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            }

            // Replaces the all-days default, and the grid drawn in onStart already uses it because
            // onCreate runs first.
            this.showDays = ConfigStore.getConfigValue(this.activity, getString(R.string.app_cfg_param_show_days));

            TextView monthTv = (TextView) findViewById(R.id.top_center_tv);
            monthTv.setText(DateUtils.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));

            findViewById(R.id.date_arr_left).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            shiftMonth(view);
                        }
                    }
            );

            findViewById(R.id.date_arr_right).setOnClickListener(
                    // On date change
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            shiftMonth(view);
                        }
                    }
            );

            findViewById(R.id.go_today_btn).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Returns today's date instead of a tapped cell, with the same extras
                            // as a day tap so the caller handles both alike.
                            Calendar scratchCalendar = Calendar.getInstance();
                            Intent intent1 = new Intent();
                            intent1.putExtra("svi", getIntent().getIntExtra("svi", -1));
                            intent1.putExtra("y", scratchCalendar.get(Calendar.YEAR));
                            intent1.putExtra("m", scratchCalendar.get(Calendar.MONTH));
                            intent1.putExtra("d", scratchCalendar.get(Calendar.DAY_OF_MONTH));
                            intent1.putExtra("fy", selectedYear);
                            intent1.putExtra("fm", selectedMonth);
                            intent1.putExtra("fd", selectedDay);
                            intent1.putExtra("eid", eventId);
                            setResult(RESULT_OK, intent1);
                            closeWithResult();
                        }
                    });


        } // if intent has extra " svi" and not equals to -1

    } // onCreate

    // ---------------------------------------------------------------------------
    private void closeWithResult() {
        // Finishing delivers the result set just before to the activity that started this one.
        activity.finish();
    } // closeWithResult

    // ===========================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
    }

    // ---------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }

    // ---------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate and runs again whenever the activity becomes visible, so the
        // grid is always redrawn from the current calendar and settings.
        this.rebuildMonthGrid();
    }

} // class DatePickerAct
