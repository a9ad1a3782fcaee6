/*
 * Builds an employee absence calendar inside an activity: a left bar with one button per employee,
 * a row of date headers, and for each employee a row of day cells whose background shows a working
 * day, a recorded absence or a day off. Views are created and data read on the calling thread,
 * while each change to the on-screen containers is posted to the given Handler, so the clearing
 * runnables run before the additions queued after them. Both public methods turn the same
 * show-days setting into working days, and clicks open EditAbsenceAct for a result or pass a date
 * to EmployeeAbsencesAct.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.reservations.ts.free.EditAbsenceAct;
import gmin.app.reservations.ts.free.EmployeeAbsencesAct;
import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class AbsenceCalendarBuilder {

    /** fills the employee bar and one row of absence cells per employee for dayCount days */
    public static void populateAbsenceGrid(final Activity myContext,
                                           final DatabaseHelper dbHe,
                                           final ConfigStore cSt,
                                           Handler mHa,
                                           Calendar dateMarker, final int dayCount) {
        // The query range starts at 00:01 on dateMarker's day and ends at 23:59 dayCount days
        // later; for March 3 and a dayCount of 7 that is March 3 00:01 to March 10 23:59.
        final Calendar calSt = Calendar.getInstance();
        calSt.setTimeInMillis(dateMarker.getTimeInMillis());
        calSt.set(Calendar.SECOND, 0);
        calSt.set(Calendar.MINUTE, 1);
        calSt.set(Calendar.HOUR_OF_DAY, 0);
        final long calStMs = calSt.getTimeInMillis();
        calSt.add(Calendar.DAY_OF_MONTH, dayCount);
        calSt.set(Calendar.SECOND, 0);
        calSt.set(Calendar.MINUTE, 59);
        calSt.set(Calendar.HOUR_OF_DAY, 23);
        final long calEndMs = calSt.getTimeInMillis();

        // calXPer is the cursor that walks the day cells; it is reset from dateMarker for each
        // employee row, and only year, month and day are compared, so its time of day does not
        // affect matching.
        final Calendar calXPer = Calendar.getInstance();
        calXPer.setTimeInMillis(dateMarker.getTimeInMillis());
        calXPer.set(Calendar.SECOND, 0);
        calXPer.set(Calendar.MINUTE, 1);
        calXPer.set(Calendar.HOUR_OF_DAY, 0);

        // Read once per call and parsed below as comma-separated weekday numbers, for example
        // "1,2,3,4,5".
        final String showDays = cSt.readConfigValue(myContext.getString(R.string.app_cfg_param_show_days));
        final int absCellWid = myContext.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        final int absCellMarg = myContext.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        final int formEdtHeight = myContext.getResources().getDimensionPixelSize(R.dimen.edit_text_height);
        // Labels and rows get the same height and bottom margin, so employee label j stays level
        // with grid row j.
        final int absCellHeight = formEdtHeight;
        final int labMarg = absCellMarg;
        final int empLabWid = myContext.getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);

        final LinearLayout.LayoutParams lap1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, formEdtHeight);
        lap1.topMargin = 0;
        lap1.bottomMargin = labMarg;

        final LinearLayout.LayoutParams raplp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, absCellHeight);
        raplp1.topMargin = 0;
        raplp1.bottomMargin = labMarg;
        raplp1.leftMargin = 0;
        raplp1.rightMargin = 0;

        // Cell width and right margin use the same dimensions as the date headers from
        // populateDayHeaders, which keeps each cell under its date column.
        final LinearLayout.LayoutParams threadCapsulePlp = new LinearLayout.LayoutParams(
                absCellWid, absCellHeight);
        threadCapsulePlp.rightMargin = absCellMarg;
        threadCapsulePlp.leftMargin = 0;

        // Queued first, so these clears run before any view this call adds through the same
        // Handler; gap_view1 gets a provisional width that the later measuring runnable
        // overwrites.
        mHa.post(new Runnable() {
            @Override
            public void run() {
                ((Button) myContext.findViewById(R.id.gap_view1)).setWidth(empLabWid + 2*labMarg);
                ((LinearLayout) myContext.findViewById(R.id.empl_left_bar_ll)).removeAllViews();
                ((LinearLayout) myContext.findViewById(R.id.schedule_rows_tl)).removeAllViews();
            }
        });

        // display all employees
        final ArrayList<HistoryRow> employeesRecords2 = EmployeeDao.listEmployeeRecords(
                myContext, dbHe);

        // The same employee list, in the same order, drives the grid rows below, which is what
        // pairs each label with its row.
        for (int j = 0; j< employeesRecords2.size(); j++) {
            final long empId = employeesRecords2.get(j).getId();

            Button mBtn0 = new Button(myContext); // to left bar
            ThemeUtils.setTextViewStyle(myContext, mBtn0, R.style.dataForm_labelStyle);
            mBtn0.setBackgroundResource(ThemeUtils.getThemeResourceId(myContext,
                    R.attr.calDaysBarDayBtn));
            mBtn0.setTextColor(ThemeUtils.getThemeColor(myContext,
                    R.attr.mainCalDaysBarDayBtnTextColor));
            mBtn0.setSingleLine();
            mBtn0.setEllipsize(TextUtils.TruncateAt.END);
            mBtn0.setPadding(
                    myContext.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                    0, myContext.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                    0);
            String empName = employeesRecords2.get(j).getValues().getAsString(
                    myContext.getString(R.string.tc_emp_name));
            mBtn0.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getThemeResourceId(myContext, R.attr.ic_work_station),
                    0, 0, 0);
            mBtn0.setCompoundDrawablePadding(
                    myContext.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding));
            // One line, an end ellipsis and a 12 em limit keep long names from widening the bar.
            mBtn0.setMaxEms(12);
            mBtn0.setText(empName);

            mBtn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // launch Activity for a new absence of this employee
                    Intent editIntent = new Intent(myContext, EditAbsenceAct.class);
                    // An "ai" of -1 asks for a new absence; unlike a day-cell click, no y, m or d
                    // extras are sent.
                    editIntent.putExtra("ei", empId);
                    editIntent.putExtra("ai", -1);
                    myContext.startActivityForResult(editIntent,
                            myContext.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                }
            });
            // Posting instead of adding directly keeps these additions in the Handler's queue
            // behind the clears above.
            mHa.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) myContext.findViewById(R.id.empl_left_bar_ll))
                            .addView(mBtn0, lap1);
                }
            });
        }
        // the width of empl-left-bar-ll has been determined
        // resize the Button on top of the LinearLayout above
        mHa.post(new Runnable() {
            @Override
            public void run() {
                // Queued after every label runnable, so it measures the bar once all buttons are
                // in it; under UNSPECIFIED the current size is only a hint, and the measured width
                // is copied to gap_view1 so the spacer above the bar matches it.
                int widi0 = View.MeasureSpec.makeMeasureSpec(myContext.findViewById(R.id.empl_left_bar_ll).getWidth(),
                        View.MeasureSpec.UNSPECIFIED);
                int heig0 = View.MeasureSpec.makeMeasureSpec(myContext.findViewById(R.id.empl_left_bar_ll).getHeight(),
                        View.MeasureSpec.UNSPECIFIED);
                myContext.findViewById(R.id.empl_left_bar_ll).measure(widi0, heig0);
                myContext.findViewById(R.id.gap_view1).getLayoutParams().width
                        = myContext.findViewById(R.id.empl_left_bar_ll).getMeasuredWidth();
            }
        });

        // generate a table row for each employee
        int exListRecLoopIdx = 0;
        for (int q = 0; q< employeesRecords2.size(); q++) {
            final long empId = employeesRecords2.get(q).getId();
            final LinearLayout.LayoutParams rapLp = raplp1;
            final LinearLayout.LayoutParams threadCapLp = threadCapsulePlp;
            // One query per employee over the whole range; each record carries y, m, d and _id,
            // and m is compared with Calendar.MONTH, so it must be zero-based (January is 0) to
            // match.
            final ArrayList<ContentValues> absencesRecords = AbsenceRepository.getAbsenceDaysInRange(empId, calStMs, calEndMs,
                    myContext, dbHe);

            final LinearLayout currRow = new LinearLayout(myContext);
            // 0 is LinearLayout.HORIZONTAL, so the day cells line up left to right.
            currRow.setOrientation(0);
            // The cursor restarts at dateMarker for every employee because the previous row moved
            // it dayCount days ahead.
            calXPer.setTimeInMillis(dateMarker.getTimeInMillis());

            // execute for each day in the range
            for (int k = 0; k < dayCount; k++ ) {
                // displayed as working day?
                boolean isWorkday = false;
                // A null setting, or one without any digit, leaves isWorkday false, so every day
                // of the range is drawn as a day off; the list is parsed again for every cell.
                if (null != showDays && showDays.matches(".*[0-9].*")) { // non configured days treated as offs
                    String[] activeDays = showDays.split(",");
                    for (String dayStr : activeDays) {
                        // An empty or non-numeric entry, as in "1,,3", makes parseInt throw
                        // NumberFormatException out of this method.
                        int dayInt = Integer.parseInt(dayStr.trim());
                        // Worked values: setting 7 becomes 0 then 1 (SUNDAY), 1 becomes 2 (MONDAY)
                        // and 6 becomes 7 (SATURDAY), so settings count Monday as 1 and Sunday as
                        // 7.
                        dayInt = dayInt==7 ? 0 : dayInt;
                        dayInt++; // to match Calendar.SUNDAY=1...SATURDAY=7
                        if (dayInt==calXPer.get(Calendar.DAY_OF_WEEK)) {
                            isWorkday = true;
                            break; // exit activeDays loop
                        }
                    }
                }
                // find if the day is in absences records
                boolean isAbsenceHere = false;
                long absRecId = 0;
                // The first record with the same year, month and day wins; a second record on that
                // day gets no cell of its own.
                for (int i = 0; i < absencesRecords.size(); i++) {
                    if (calXPer.get(Calendar.YEAR) == absencesRecords.get(i).getAsInteger("y")
                    && calXPer.get(Calendar.MONTH) == absencesRecords.get(i).getAsInteger("m")
                    && calXPer.get(Calendar.DAY_OF_MONTH) == absencesRecords.get(i).getAsInteger("d")) {
                        isAbsenceHere = true;
                        absRecId = absencesRecords.get(i).getAsLong("_id");
                        break;
                    }
                }

                // btn4 is a second final name for the same button, captured by the posted runnable
                // below.
                final Button btn4;
                final Button btn3 = new Button(myContext);
                btn4 = btn3;
                // Three outcomes: a working day without absence opens a new-absence form for that
                // date, a working day with an absence opens that record, and any other day gets
                // the off-duty background and no click handler, even when an absence falls on it.
                if (isWorkday) {
                    if (!isAbsenceHere) {
                        btn3.setBackgroundResource(R.drawable.absence_cal_cell_co_inserv_selector);
                        // The date is copied into finals because the cursor moves on before any
                        // click can happen.
                        final int year4 = calXPer.get(Calendar.YEAR);
                        final int month4 = calXPer.get(Calendar.MONTH);
                        final int day4 = calXPer.get(Calendar.DAY_OF_MONTH);

                        btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // launch Activity to create record
                                Intent editIntent = new Intent(myContext, EditAbsenceAct.class);
                                editIntent.putExtra("ei", empId);
                                editIntent.putExtra("ai", -1);
                                editIntent.putExtra("y", year4);
                                editIntent.putExtra("m", month4);
                                editIntent.putExtra("d", day4);
                                myContext.startActivityForResult(editIntent,
                                        myContext.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                            }
                        });
                    } else {
                        // absence recorded on this day
                        btn3.setBackgroundResource(R.drawable.absence_cal_cell_emp_off_selector);
                        // The "as_" number counts absence cells across all rows in drawing order;
                        // it starts at 0 and is not reset per employee, so the second employee's
                        // first absence can be "as_3".
                        btn3.setContentDescription("as_" + exListRecLoopIdx);
                        final long absId2 = absRecId;
                        btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // launch Activity to edit the record
                                Intent editIntent = new Intent(myContext, EditAbsenceAct.class);
                                // Only the absence id is sent; no employee id goes with it.
                                editIntent.putExtra("ai", absId2);
                                myContext.startActivityForResult(editIntent,
                                        myContext.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                            }
                        });
                        ++exListRecLoopIdx;
                    }
                } else {
                    // non-working day
                    btn3.setBackgroundResource(R.drawable.absence_cal_cell_co_oos_selector);
                }
                // add the view to row
                mHa.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runnables run in post order, so cells enter the row in day order, and
                        // the row itself is attached by a runnable queued after all its cells.
                        currRow.addView(btn4, threadCapLp);
                    }
                });
                // The runnable above holds only the button, so moving the cursor now does not
                // change what it adds.
                calXPer.add(Calendar.DATE, 1);
            }
            // add the row to schedule_rows_tl
            mHa.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) myContext.findViewById(R.id.schedule_rows_tl))
                            .addView(currRow, rapLp);
                }
            });
        }
    }

    /**
     * Clears date_buttons_ll and appends one vertical header per day from startDate0 onward; a
     * click on a header casts myContext to EmployeeAbsencesAct and passes it that day's date, so
     * any other activity type throws ClassCastException at the click.
     */
    public static void populateDayHeaders(final Activity myContext,
                                          final ConfigStore cSt,
                                          Handler mHa,
                                          Calendar startDate0, int dayCount0) {

        Calendar calXPer = Calendar.getInstance();
        calXPer.setTimeInMillis(startDate0.getTimeInMillis());
        int btnWid = myContext.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        int btnMarg = myContext.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);

        final LinearLayout.LayoutParams lap1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Header width btnWid plus right margin btnMarg match the day cells of
        // populateAbsenceGrid; lapT gives the inner labels that width with no margin.
        lap1.setMargins(0, 0, btnMarg, 0);
        lap1.width = btnWid;

        final LinearLayout.LayoutParams lapT = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lapT.setMargins(0, 0, 0, 0);
        lapT.width = btnWid;

        final String showDays = cSt.readConfigValue(myContext.getString(R.string.app_cfg_param_show_days));

        mHa.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) myContext.findViewById(R.id.date_buttons_ll)).removeAllViews();
            }
        });

        for (int k = 0; k < dayCount0; k++ ) {
            boolean isWorkday = false;
            // Same working-day parsing as the grid, including the NumberFormatException on a
            // non-numeric entry.
            if (null != showDays && showDays.matches(".*[0-9].*")) { // non configured days treated as offs
                String[] activeDays = showDays.split(",");
                for (String dayStr : activeDays) {
                    int dayInt = Integer.parseInt(dayStr.trim());
                    dayInt = dayInt==7 ? 0 : dayInt;
                    dayInt++; // to match Calendar.SUNDAY=1...SATURDAY=7
                    if (dayInt==calXPer.get(Calendar.DAY_OF_WEEK)) {
                        isWorkday = true;
                        break; // exit activeDays loop
                    }
                }
            }
            final LinearLayout llyt = new LinearLayout(myContext);
            llyt.setOrientation(LinearLayout.VERTICAL);
            llyt.setPadding(0, myContext.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV),
                    0, myContext.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
            final int year4 = calXPer.get(Calendar.YEAR);
            final int month4 = calXPer.get(Calendar.MONTH);
            // DATE and DAY_OF_MONTH are the same field, so this is the same day number the grid
            // cells use.
            final int day4 = calXPer.get(Calendar.DATE);

            llyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // populate date fields
                    ((EmployeeAbsencesAct) myContext).setDate(year4, month4, day4);
                }
            });

            // The header and its labels are built here on the calling thread; only attaching it to
            // the screen goes through the Handler.
            addDayHeader(myContext, calXPer, lapT, llyt, isWorkday);
            mHa.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) myContext.findViewById(R.id.date_buttons_ll)).addView(llyt, lap1);
                }
            });
            calXPer.add(Calendar.DATE, 1);
        }
    }

    /** adds the date and weekday labels of one day to the given layout */
    private static void addDayHeader(Context peer, Calendar dateInPeriod,
                                     LinearLayout.LayoutParams plp2lp3, LinearLayout addesTo, boolean isActive0) {

        final TextView day0 = new TextView(peer);
        ThemeUtils.setTextViewStyle(peer, day0, R.style.dataForm_labelStyle);
        day0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        final TextView wday = new TextView(peer);
        ThemeUtils.setTextViewStyle(peer, wday, R.style.dataForm_labelStyle);
        wday.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The current time is read once per header, and a day counts as today only when year,
        // month and day of month all equal the current ones.
        Calendar todayPeer;
        boolean day1 = false;
        todayPeer = Calendar.getInstance();
        if (dateInPeriod.get(Calendar.YEAR) == todayPeer.get(Calendar.YEAR)
                && dateInPeriod.get(Calendar.MONTH) == todayPeer.get(Calendar.MONTH)
                && dateInPeriod.get(Calendar.DATE) == todayPeer.get(Calendar.DATE)) {
            day1 = true;
        }

        // Sundays get their own background attribute; every other day uses the normal one.
        if (dateInPeriod.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            addesTo.setBackgroundResource(ThemeUtils.getThemeResourceId(peer,
                    R.attr.calDaysBarDay7Btn));
        } else {
            addesTo.setBackgroundResource(ThemeUtils.getThemeResourceId(peer,
                    R.attr.calDaysBarDayBtn));
        }

        if (day1) {
            day0.setTextColor(ThemeUtils.getThemeColor(peer,
                    R.attr.mainCalDaysBarDayBtnTodayTextColor));
            wday.setTextColor(ThemeUtils.getThemeColor(peer,
                    R.attr.mainCalDaysBarDayBtnTodayTextColor));
        } else {
            day0.setTextColor(ThemeUtils.getThemeColor(peer,
                    R.attr.mainCalDaysBarDayBtnTextColor));
            wday.setTextColor(ThemeUtils.getThemeColor(peer,
                    R.attr.mainCalDaysBarDayBtnTextColor));
        }
        // %te is the day of month without padding and %tb the abbreviated month name in the
        // default locale, so March 5 shows as "5 Mar" in an English locale.
        day0.setText(String.format(Locale.getDefault(),
                "%te %tb", dateInPeriod, dateInPeriod));

        // Every DAY_OF_WEEK value has a case, so the weekday label is always set.
        switch (dateInPeriod.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            wday.setText(peer.getString(R.string.text_weekday_Sun));
            break;
        case Calendar.MONDAY:
            wday.setText(peer.getString(R.string.text_weekday_Mon));
            break;
        case Calendar.TUESDAY:
            wday.setText(peer.getString(R.string.text_weekday_Tue));
            break;
        case Calendar.WEDNESDAY:
            wday.setText(peer.getString(R.string.text_weekday_Wed));
            break;
        case Calendar.THURSDAY:
            wday.setText(peer.getString(R.string.text_weekday_Thu));
            break;
        case Calendar.FRIDAY:
            wday.setText(peer.getString(R.string.text_weekday_Fri));
            break;
        case Calendar.SATURDAY:
            wday.setText(peer.getString(R.string.text_weekday_Sat));
            break;
        }

        // Both labels share one params object with the column width and no margin, stacked inside
        // the vertical header.
        addesTo.addView(day0, plp2lp3);
        addesTo.addView(wday, plp2lp3);
    }
}
