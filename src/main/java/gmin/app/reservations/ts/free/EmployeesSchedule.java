/*
 * Shows a weekly work-schedule grid: a weekday header row, a left column with one button per
 * employee, and for each employee a row of seven TimeRangeView cells built from that employee's
 * stored day periods. loadSchedule clears and rebuilds all three areas. It runs in onStart and
 * again whenever an activity launched from here returns RESULT_OK. Tapping an employee stores its
 * id in employeeId and opens a popup whose actions read that field. Tapping a cell on a day
 * enabled in the config opens SetDayPeriodAct for that employee and day. The DatabaseHelper made
 * in onCreate is shared by every lookup and is closed in onDestroy.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import app.dialog.PopupHelper;
import app.schedule.views.TimeRangeView;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DayPeriodDb;
import app.support.EmployeeDao;
import app.support.FooterMenu;
import app.support.HistoryRow;
import app.support.ThemeUtils;
import app.support.PhoneActions;

import java.util.ArrayList;
import java.util.Calendar;

public class EmployeesSchedule extends ComponentActivity {
    
    ComponentActivity      activity = this;
    /**
     * onActivityResult never checks requestCode, so these codes only tag the launches; the
     * absences screen uses a code from resources instead.
     */
    private final int      editRequestCode = 23091, periodRequestCode = 23093;
    /**
     * Set by the employee button just before the popup opens; the popup's edit and search actions
     * send this id, so it must be assigned before showCustomerItemMenuPopup runs.
     */
    private long           employeeId = 0;
    private FooterMenu  dataLoader;

    DatabaseHelper dbHelper;

    /**
     * Removes every child of the header, name column and grid before adding new ones, so calling
     * it again rebuilds the screen rather than adding duplicate rows.
     */
    private void loadSchedule() {
        DateScrollSync.install(activity);
        ServiceScrollSync.install(activity);
        final ConfigStore	configStore = new ConfigStore(activity);
        String 			    strShowDays = configStore.readConfigValue(getString(R.string.app_cfg_param_show_days)),
                            strFromHour = configStore.readConfigValue(getString(R.string.app_cfg_param_show_from_hour)),
                            strToHour = configStore.readConfigValue(getString(R.string.app_cfg_param_show_to_hour));
        // Keeps only the hour before the first colon, e.g. "08:30" gives 8; a missing or
        // non-numeric value throws here and no grid is built.
        final int fromHourInt = Integer.parseInt(strFromHour.split(":")[0].trim());
        final int toHourInt = Integer.parseInt(strToHour.split(":")[0].trim());
        // Column order for both the header loop and the cell loop; because both walk this same
        // array, header label i sits above cell i of every row.
        int[] dayOfWeekNamesArray = new int[]{Calendar.MONDAY,Calendar.TUESDAY,Calendar.WEDNESDAY,Calendar.THURSDAY,Calendar.FRIDAY,Calendar.SATURDAY,Calendar.SUNDAY};
        ((LinearLayout)findViewById(R.id.date_buttons_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.empl_left_bar_ll)).removeAllViews();
        ((LinearLayout)findViewById(R.id.schedule_rows_tl)).removeAllViews();
        ((LinearLayout)findViewById(R.id.schedule_rows_tl)).setBackgroundColor(0x111133);
        LinearLayout.LayoutParams layoutParamsWC;
        final int cellWidth = getResources().getDimensionPixelSize(R.dimen.employeeScheduleCell_width);
        final int cellHeight = getResources().getDimensionPixelSize(R.dimen.employeeScheduleCell_height);
        final int rowNameWidth = getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);
        final int paddingH = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);
        final int paddingV = getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);
        ((Button)findViewById(R.id.gap_view1)).setWidth(rowNameWidth);

        LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsWW.setMargins(0, paddingV, 0, paddingV);
        // Cells use cellWidth plus a right margin of paddingH, the same as the header labels
        // (layoutParamsWW_Item), which keeps the columns aligned.
        layoutParamsWC = new LinearLayout.LayoutParams(cellWidth, cellHeight);
        layoutParamsWC.setMargins(0,0,paddingH,0);
        LinearLayout.LayoutParams layoutParamsWC2 = new LinearLayout.LayoutParams(1, cellHeight);
        layoutParamsWC2.setMargins(0,0,0,0);
        // Name buttons are cellHeight tall with paddingV above and below, matching the row margins
        // in layoutParamsWW, so each button lines up with its schedule row.
        final LinearLayout.LayoutParams layoutParamsCW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
        layoutParamsCW.setMargins(0,paddingV,0,paddingV);
        LinearLayout.LayoutParams layoutParamsWW_Item = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsWW_Item.setMargins(0,0,paddingH,0);
        for (int dayOfWeek : dayOfWeekNamesArray) {
            TextView item = new TextView(activity);
            ThemeUtils.setTextViewStyle(activity, item, R.style.dataForm_labelStyle);
            item.setPadding(1, getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 1, getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding));
            item.setGravity(Gravity.CENTER);
            item.setSingleLine();
            item.setEllipsize(TextUtils.TruncateAt.END);
            boolean isChosenDay = false;
            // The show-days value is a comma-separated list of numbers; if it contains no digit at
            // all, no day is chosen, so every label is gray and every cell shows as not working.
            if (strShowDays != null && strShowDays.matches(".*[0-9].*")) {
                for (String sDay : strShowDays.split(",")) {
                    int day = Integer.parseInt(sDay.trim());
                    // Maps the config numbering onto Calendar constants: 7 becomes 0, then 1 is
                    // added, giving Calendar.SUNDAY (1); 1 gives 2, Calendar.MONDAY. So "1,2,7"
                    // selects Monday, Tuesday and Sunday. A non-numeric token between commas
                    // throws NumberFormatException.
                    day = (day == 7 ? 0 : day) + 1;
                    if (day == dayOfWeek) { isChosenDay = true; break; }
                }
            }
            setDayLabel(item, dayOfWeek, isChosenDay);
            ((LinearLayout) findViewById(R.id.date_buttons_ll)).addView(item, layoutParamsWW_Item);
        }

        // Both the name column loop and the grid loop walk this same list, so button e and grid
        // row e belong to the same employee.
        final ArrayList<HistoryRow> listEmployees = EmployeeDao.listEmployeeRecords(activity, dbHelper);
        for (int e = 0; e < listEmployees.size(); e++) {
            final long employee = listEmployees.get(e).getId();
            final Button buttonEmployee = new Button(activity);
            ThemeUtils.setTextViewStyle(activity, buttonEmployee, R.style.dataForm_labelStyle);
            buttonEmployee.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
            buttonEmployee.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
            buttonEmployee.setSingleLine();
            buttonEmployee.setMaxEms(12);
            buttonEmployee.setEllipsize(TextUtils.TruncateAt.END);
            buttonEmployee.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),
                                      0,
                                      getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                                      0);
            final String employeeName = listEmployees.get(e).getValues().getAsString(getString(R.string.tc_emp_name));
            buttonEmployee.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeResourceId(activity, R.attr.ic_work_station), 0, 0, 0);
            buttonEmployee.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding));
            buttonEmployee.setText(employeeName);
            buttonEmployee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View popup) {
                    // Stores the id captured for this button in the shared field, because the
                    // popup handlers read employeeId rather than receiving the id.
                    employeeId = employee;
                    showCustomerItemMenuPopup(popup);
                }
            });
            ((LinearLayout) findViewById(R.id.empl_left_bar_ll)).addView(buttonEmployee, layoutParamsCW);
        }
        // Match the gap view's width to the measured width of the employee name column
        int specW = View.MeasureSpec.makeMeasureSpec(findViewById(R.id.empl_left_bar_ll).getWidth(), View.MeasureSpec.UNSPECIFIED),
            specH = View.MeasureSpec.makeMeasureSpec(findViewById(R.id.empl_left_bar_ll).getHeight(), View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the column report the width its widest name button wants; the gap view
        // above it receives that width, which replaces the rowNameWidth set earlier, so the header
        // starts exactly where the cells start.
        findViewById(R.id.empl_left_bar_ll).measure(specW, specH);
        (findViewById(R.id.gap_view1)).getLayoutParams().width = findViewById(R.id.empl_left_bar_ll).getMeasuredWidth();

        // Second pass over the employees; it runs after the column measure so that each row
        // follows the width just fixed.
        for (int e=0;e<listEmployees.size();e++) {
            long employee = listEmployees.get(e).getId();
            LinearLayout employeeLL = new LinearLayout(activity);
            employeeLL.setOrientation(LinearLayout.HORIZONTAL);
            for (int day : dayOfWeekNamesArray) {
                // Loads the stored period for this employee and Calendar weekday; day_enabled,
                // from and to hour and minutes are read from the result and unboxed, so each key
                // must be present.
                ContentValues values = DayPeriodDb.getValuesByEmployeeAndDay(employee, day, activity, dbHelper);
                int employeeWorks = values.getAsInteger(getString(R.string.tc_dp_day_enabled));
                boolean isChosenDay = false;
                if (strShowDays != null && strShowDays.matches(".*[0-9].*")) {
                    for (String sDay : strShowDays.split(",")) {
                        int aDay = Integer.parseInt(sDay.trim());
                        aDay = (aDay == 7 ? 0 : aDay) + 1;
                        if (aDay == day) { isChosenDay = true; break; }
                    }
                }
                // On days hidden by the config the cell always draws as not working, whatever the
                // stored enabled flag says.
                if (!isChosenDay) {
                    employeeWorks = 0;
                }
                // The cell receives the stored period start and end plus the visible hour window
                // fromHourInt..toHourInt from the config, and whether the employee works that day.
                TimeRangeView tv = new TimeRangeView(
                        activity,
                        cellWidth,
                        cellHeight,
                        ThemeUtils.getThemeColor(activity, R.attr.textColor_dp1),
                        ThemeUtils.getThemeColor(activity, R.attr.textColor_dp2),
                        ThemeUtils.getThemeColor(activity, R.attr.textColor_dp3),
                        ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor),
                        values.getAsInteger(getString(R.string.tc_dp_from_hour24)),
                        values.getAsInteger(getString(R.string.tc_dp_from_mins)),
                        values.getAsInteger(getString(R.string.tc_dp_to_hour24)),
                        values.getAsInteger(getString(R.string.tc_dp_to_mins)),
                        fromHourInt,
                        toHourInt,
                        employeeWorks != 0
                );

                // Only cells on chosen days get a click handler; hidden days cannot be edited from
                // the grid, and cisUopy is always true here.
                if (isChosenDay) {
                    final int dayUopy = day;
                    final long employeeUopy = employee;
                    final boolean cisUopy = isChosenDay;
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(activity, SetDayPeriodAct.class);
                            // Extras read by SetDayPeriodAct: "e" is the employee id, "d" the
                            // Calendar weekday constant and "cis" the chosen-day flag.
                            i.putExtra("e", employeeUopy);
                            i.putExtra("d", dayUopy);
                            i.putExtra("cis", cisUopy);
                            // A RESULT_OK reply reaches onActivityResult and rebuilds the whole
                            // grid, so the edited cell shows its new period.
                            startActivityForResult(i, periodRequestCode);
                        }
                    });
                }
                employeeLL.addView(tv, layoutParamsWC);
            }
            ((LinearLayout)findViewById(R.id.schedule_rows_tl)).addView(employeeLL, layoutParamsWW);
        }
    }

    /**
     * Colours the header label gray when the day is hidden, in the red theme colour for a shown
     * Sunday and white otherwise, then sets its short weekday name from the Calendar constant.
     */
    private void setDayLabel(TextView item, int dayOfWeek, boolean isChosenDay) {
        if (!isChosenDay) {
            item.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
        } else if (dayOfWeek == Calendar.SUNDAY) {
            item.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textRedColor2));
        } else {
            item.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
        }
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                item.setText(getText(R.string.text_weekday_Sun));
                break;
            case Calendar.MONDAY:
                item.setText(getText(R.string.text_weekday_Mon));
                break;
            case Calendar.TUESDAY:
                item.setText(getText(R.string.text_weekday_Tue));
                break;
            case Calendar.WEDNESDAY:
                item.setText(getText(R.string.text_weekday_Wed));
                break;
            case Calendar.THURSDAY:
                item.setText(getText(R.string.text_weekday_Thu));
                break;
            case Calendar.FRIDAY:
                item.setText(getText(R.string.text_weekday_Fri));
                break;
            case Calendar.SATURDAY:
                item.setText(getText(R.string.text_weekday_Sat));
                break;
        }
    }

    /**
     * The edit action opens EditEmployeeAct for the current employeeId, and its RESULT_OK reply
     * triggers a reload; the search action opens reservation search with the id as "cid". Always
     * returns true.
     */
    public boolean onPopupItemClick(View item) {
        final ConfigStore configStore = new ConfigStore(activity);
        int id = item.getId();
        if (id == R.id.edit_btn) {
            Intent i = new Intent(activity, EditEmployeeAct.class);
            i.putExtra("e", employeeId);
            startActivityForResult(i, editRequestCode);
        } else if (id == R.id.search_btn) {
            Intent i = new Intent(getApplicationContext(), SearchReservationActivity.class);
            i.putExtra("cid", employeeId);
            startActivity(i);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode decides: a RESULT_OK from the editor, the day-period screen or the
        // absences screen rebuilds the grid, and any other result leaves it as it is.
        switch (resultCode){
            case RESULT_OK:
                loadSchedule();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are reapplied on each configuration change.
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied and the title bar removed before setContentView; Android requires
        // requestWindowFeature to come before content is set.
        ThemeUtils.applyActivityTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.employees_schedule_act);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
        // Created here, before onStart calls loadSchedule, which uses it for every employee and
        // day-period query.
        dbHelper = new DatabaseHelper(getApplicationContext());
        ((ImageButton)findViewById(R.id.absences_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EmployeeAbsencesAct.class);
                startActivityForResult(intent, getResources().getInteger(R.integer.EMPLOYEES_ABSENCE_ACTIVITY_ID));
            }
        });
        ((ImageButton) findViewById(R.id.new_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, EditEmployeeAct.class);
                // An id of -1 asks the editor for a new employee; the popup's edit action passes a
                // real id instead.
                i.putExtra("e", new Long(-1));
                startActivityForResult(i, editRequestCode);
            }
        });
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through this button reports RESULT_OK to the caller, the same as the
                // hardware back key handled in onKeyDown.
                setResult(RESULT_OK);
                finish();
            }
        });
        dataLoader = new FooterMenu();
        dataLoader.setUpMenu(activity);
   }

    @Override
    protected void onDestroy() {
        // Closes the helper shared by all of this screen's queries; nothing should query it after
        // this point.
        if (dbHelper!= null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is consumed here so the caller always receives RESULT_OK rather than the default
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        // Rebuilds the grid each time the activity starts, so changes made on other screens appear
        // even when they return no RESULT_OK.
        loadSchedule();
    }

    /**
     * Builds the per-employee popup from cu_list_item_dialog and titles it with the name looked up
     * by employeeId. Edit goes through onPopupItemClick, while search opens
     * SearchGroupReservationActivity directly. Each action dismisses the popup after it starts its
     * activity.
     */
    public void showCustomerItemMenuPopup(View itemScrollView) {
        PopupHelper helper = new PopupHelper();
        helper.createPopup(activity, R.layout.cu_list_item_dialog);
        View 	popup = helper.getContentView();
        final PopupWindow popupWindow = helper.getPopupWindow();
        String s = EmployeeDao.getEmployeeName(employeeId, activity, dbHelper);
        helper.setMessage(s);

        popup.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
        popup.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupItemClick(v);
                popupWindow.dismiss();
            }
        });
        popup.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SearchGroupReservationActivity.class);
                // Extras for the group search: "m" set to 1 and "cid" holding the selected
                // employee id.
                i.putExtra("m", 1);
                i.putExtra("cid", employeeId);
                activity.startActivity(i);
                popupWindow.dismiss();
            }
        });
        popup.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);
        // The flag is true only when the stored value, trimmed, is exactly "Y".
        boolean useGsm = ConfigStore.getConfigValue(activity, activity.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
        if (!(useGsm && PhoneActions.isVoiceCapable(activity))) popup.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        if (!(useGsm && PhoneActions.isSmsCapable(activity))) popup.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
        popup.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
        popup.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
        popup.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        popup.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);

        // Shows the popup anchored to the tapped employee button and dims the screen behind it in
        // the current theme.
        helper.applyDimming(activity, itemScrollView, ThemeUtils.getThemeIndex(activity));
    }
}
