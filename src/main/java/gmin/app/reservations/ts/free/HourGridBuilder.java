/*
 * Builds the column of hour buttons for a day view and then starts a background task that fills in
 * the reservations. buildGrid reads the slot size and hour range from configuration, widens the
 * range with what ReservationRepository returns, and posts every view change through the given
 * Handler, so clearing, adding cells and the final refresh run in that order. The number of cells
 * it creates is kept in a shared static field, which LoadSlotsTask polls before rendering.
 * startLoad keeps one tracked task and cancels it if it is still running when a new load begins.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.ReservationRepository;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.schedule.views.SelectableButton;

import java.util.Calendar;

public abstract class HourGridBuilder {

    /**
     * These class-locked accessors are how the cell count written by buildGrid becomes visible to
     * the loader's background thread.
     */
    static synchronized int getStartHour() {
        return HourGridBuilder.startHour;
    }

    static synchronized int getCellCount() {
        return HourGridBuilder.cellCount;
    }

    static synchronized void setStartHour(int startHour) {
        HourGridBuilder.startHour = startHour;
    }

    static synchronized void setCellCount(int cellCount) {
        HourGridBuilder.cellCount = cellCount;
    }

    static int startHour;
    static int cellCount;

    private static LoadSlotsTask loadTask;

    /**
     * The grid is built synchronously before the loader starts, so the cell count is already set
     * when the task begins polling it.
     */
    static public void reload(Activity activity, DatabaseHelper dr, ConfigStore db, Handler handler, int year, int month, int day, int yFrom, long timestamp) {
        int cellCount = buildGrid(activity, dr, db, handler, year, month, day, 7);

        startLoad(activity, dr, db, handler, year, month, day, 7, cellCount, timestamp);
    }

    /**
     * Creates one hour button and queues its insertion into hoursLayout, so cells appear in the
     * order this method is called; empty cells become blank, non-clickable spacers sized by
     * lparamsEmpty.
     */
    private static void addHourCell(final Activity activity, Handler handler, final LinearLayout hoursLayout,
                              final ViewGroup.LayoutParams lparams, final ViewGroup.LayoutParams lparamsEmpty, int slotIndex, int hour, int minute, float scale, boolean isEmpty) {
        final SelectableButton button = new SelectableButton(activity, hour, minute);
        button.selected = false;
        button.setTextAppearance(activity, R.style.appointment_item_ok_style);

        // Both paddings come from one dimension: left gets half of it and right the full value,
        // both divided by scale, e.g. 20px at scale 2 gives left 5 and right 10.
        int paddingRight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight) * 0.5f / scale);
        int paddingLeft = (int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight) / scale);
        button.setPadding(paddingRight, 1, paddingLeft, 1);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (button.getTextSize() / scale));
        button.setBackgroundResource(R.drawable.day_hour_selector);
        button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalHourBtnTextColor));

        button.setContentDescription("hourBtn"+slotIndex);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CsAppMl21Activity) activity).selectHour(v);
            }
        });
        // Long press selects the hour and opens its popup; returning false leaves the event
        // unconsumed.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((CsAppMl21Activity) activity).selectHour(v);

                ((CsAppMl21Activity) activity).showHourPopup(v);

                return false;
            }
        });

        if(!isEmpty) {
            String textInHourButton;

            // Hours of 24 or more wrap to the next day, e.g. hour 25 is formatted as hour 1, and
            // the button is locked.
            if (hour >= 24) {
                textInHourButton = DateUtils.formatClock(activity, hour % 24, minute);

                button.locked = true;
            } else {
                textInHourButton = DateUtils.formatClock(activity, hour, minute);
            }

            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            button.setText(textInHourButton.replace(".", ""));
            button.setSingleLine();
            // Posted rather than added here, so it runs on the handler's thread after the clearing
            // runnable that buildGrid posted earlier.
            handler.post(new Runnable() {
                public void run() {
                    hoursLayout.addView(button, lparams);
                    hoursLayout.recomputeViewAttributes(button);
                }
            });
        } else {
            handler.post(new Runnable() {
                public void run() {
                    button.setText("");
                    button.setClickable(false);

                    hoursLayout.addView(button, lparamsEmpty);
                    hoursLayout.recomputeViewAttributes(button);
                }
            });
        }
    }

    /**
     * Returns the number of slot cells created, also stored via setCellCount; the trailing spacer
     * is not counted. Only yFrom, mFrom and dFrom set the title date.
     */
    static public int buildGrid(Activity activity, DatabaseHelper contentReader, ConfigStore dbSetup, Handler handler, int yFrom, int mFrom, int dFrom, int yTo) {
        final int year = yFrom;
        final int month = mFrom;
        final int day = dFrom;

        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // Divider for all pixel sizes in the grid, defaulting to 1, which means no scaling; grid
        // lines default to on.
        float scale = pref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1f);

        boolean gridLinesVisible = pref.getBoolean(activity.getString(R.string.shPref_showGridLines), true);
        Calendar timeInstance = Calendar.getInstance();

        timeInstance.set(Calendar.YEAR, year);
        timeInstance.set(Calendar.MONTH, month);
        timeInstance.set(Calendar.DAY_OF_MONTH, day);
        timeInstance.set(Calendar.HOUR_OF_DAY, 1);

        final String dateTitle = DateUtils.formatWeekday(activity, timeInstance) + " - " + DateUtils.formatDayMonthYear(activity, timeInstance);

        final LinearLayout hoursLayout = (LinearLayout) activity.findViewById(R.id.hours);

        // Posted first, so old cells and day columns are cleared before any new cell runnable
        // runs.
        handler.post(new Runnable() {
            public void run() {
                ((Button) activity.findViewById(R.id.date_buttonH)).setText(dateTitle);

                hoursLayout.removeAllViews();
                hoursLayout.invalidate();

                ((LinearLayout) activity.findViewById(R.id.days_container)).removeAllViews();
            }
        });

        // Slot size is minutes per cell; only the hour before the colon of each configured time is
        // used, e.g. 08:30 gives 8.
        int slotSize = Integer.parseInt(dbSetup.readConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        String initTime = dbSetup.readConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour));
        String finTime = dbSetup.readConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour));
        int hN0 = Integer.parseInt(initTime.split(":")[0].trim());
        int hN1 = Integer.parseInt(finTime.split(":")[0].trim());

        // A limit of -1 means no value; otherwise the range only widens, e.g. configured 8 to 18
        // with limits 7 and 20 becomes 7 to 20.
        int[] hoursLimits = ReservationRepository.getHourRangeForDays(activity, contentReader, yFrom, mFrom, dFrom, yTo);

        if(hoursLimits[0] != -1 && hoursLimits[0] < hN0){
            hN0 = hoursLimits[0];
        }
        if(hoursLimits[1] != -1 && hoursLimits[1] > hN1){
            hN1 = hoursLimits[1];
        }


        setStartHour(hN0);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.height = (int) ((activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scale));
        lparams.setMargins(0, 0, 0, 0);
        lparams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams lparamsEmptySmall = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spacer height is half a normal cell minus twice the dialog margin, e.g. 80px cells and a
        // 4px margin at scale 1 give 40 - 8 = 32px.
        lparamsEmptySmall.height = lparams.height / 2 - (int) ((activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) * 2 / scale));
        lparamsEmptySmall.setMargins(0, 0, 0, 0);

        Calendar timestampStr = Calendar.getInstance();

        int j = 0;
        int hourIndex = 0;
        int h = hN0;
        // Emits cells for each hour from hN0 up to but not including hN1, one per slotSize
        // minutes, e.g. 8 to 10 with 30-minute slots gives 8:00, 8:30, 9:00, 9:30 and j = 4. When
        // hN0 equals hN1 the inner break yields a single cell, so j is at least 1.
        while (true) {
            for (int m = 0; m < 60; m += slotSize) {
                timestampStr.set(Calendar.HOUR_OF_DAY, h);
                timestampStr.set(Calendar.MINUTE, m);

                // With grid lines on, the first slot is drawn as an empty spacer instead of a
                // time, yet it is still counted in j.
                if (j == 0 && gridLinesVisible) {
                    addHourCell(activity, handler, hoursLayout, lparams, lparamsEmptySmall,
                            hourIndex++, h, m, scale, true);
                } else {
                    addHourCell(activity, handler, hoursLayout, lparams, lparamsEmptySmall,
                            hourIndex++, h, m, scale, false);
                }
                j = j + 1;

                if (h == hN1) {
                    break;
                }
            }

            h++;
            if (h >= hN1) {
                break;
            }
        }

        if (gridLinesVisible) {
            addHourCell(activity, handler, hoursLayout, lparams, lparamsEmptySmall,
                    hourIndex++, 0, 0, scale, true);
        }

        // Posted last, so the refresh and footer reset run after every cell has been added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hoursLayout.invalidate();

                ((CsAppMl21Activity) activity).resetFooter();
            }
        });

        setCellCount(j);
        return j;
    }

    /**
     * Only a task whose status is RUNNING is cancelled; any other previous task is just replaced
     * in the reference.
     */
    static public void startLoad(Activity activity, DatabaseHelper contentReader, ConfigStore dbSetup, Handler handler,
            int yFrom, int mFrom, int dFrom, int hN0, int yTo, long timestamp){
        if(loadTask!=null && loadTask.getStatus()== AsyncTask.Status.RUNNING){
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadSlotsTask(3, activity, contentReader, dbSetup, handler, yFrom, mFrom, dFrom, hN0, yTo, timestamp);
        loadTask.execute();
    }
}
