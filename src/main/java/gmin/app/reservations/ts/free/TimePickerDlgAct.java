/*
 * Lets the user pick an hour and a minute from two scrolling columns of buttons in a dialog-styled
 * screen, then returns the choice to the caller. onCreate reads the starting time, the minute
 * step, the hour and minute ranges and a caller index from intent extras. onStart refreshes the
 * header time and rebuilds both columns through populatePickers, and onResume posts delayed tasks
 * that highlight and scroll to the current values once layout has run. A button click restyles its
 * column, highlights itself and passes its value to updateSelectedTime, which stores it and
 * redraws the header. The OK button returns the chosen and original times with the index, but it
 * only gets a listener when hour, minute and index were all supplied.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.PopupHelper;
import app.support.ThemeUtils;
import app.support.DateUtils;

import java.util.Calendar;

public class TimePickerDlgAct extends Activity {
    Activity activity = this;
    /**
     * Starting hour from the "h" extra, or -1 when absent; returned unchanged as "fh" so the
     * caller can compare it with the new choice.
     */
    private int originalHour = -1;
    private int originalMinute = -1;
    /**
     * Current hour, changed by hour clicks through updateSelectedTime; -1 until an "h" extra or a
     * click sets it.
     */
    private int selectedHour = -1;
    private int selectedMinute = -1;
    /**
     * Caller-supplied index from "svi", echoed back in the result. When it is -1, the OK button
     * gets no listener.
     */
    private int selectedIndex = -1;
    /**
     * Step between minute buttons. With the default range 0..59 and a step of 5, the column holds
     * 0, 5, ..., 55, which is 12 buttons.
     */
    private int minuteGap = 5;
    /**
     * Both ends of the hour and minute ranges are inclusive and are overridden by the "dh", "uh",
     * "dm" and "um" extras.
     */
    private int startHour = 0;
    private int endHour = 23;
    private int startMinute = 0;
    private int endMinute = 59;
    /**
     * Static and reassigned in every onCreate from the active theme, so all instances share the
     * colours of the most recently created one.
     */
    private static int offTextColor;
    private static int onTextColor;

    /**
     * Rebuilds both columns from scratch. Each column gets a blank button valued -1 at the top,
     * one button per value, and a blank button valued 61 at the bottom. The value 61 is outside
     * every hour and minute, so the selection lookups in onResume never match the bottom button.
     */
    private void populatePickers(String day, String dayId) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object carries the same margins for every button added to both columns.
        lp.topMargin = lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
        lp.leftMargin = lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

        // hours
        ((LinearLayout)activity.findViewById(R.id.hr_ll)).removeAllViews();
        TimeOptionButton hrb = new TimeOptionButton(activity, -1);
        ThemeUtils.setTextViewStyle(activity, hrb, R.style.dataForm_labelStyle);
        hrb.setSingleLine();
        hrb.setText("");
        hrb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        hrb.setEms(6);

        ((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(hrb, lp);
        // Hour labels follow the device clock setting. In 12-hour mode, 0 shows "0  am", 12 shows
        // "12  pm" and 15 shows "3  pm".
        for(int t = startHour; t <= endHour; t++){
            TimeOptionButton b = new TimeOptionButton(activity, t);
            ThemeUtils.setTextViewStyle(activity, b, R.style.dataForm_labelStyle);
            b.setSingleLine();
            b.setTextColor(offTextColor);

            b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
            b.setEms(6);

            if(DateUtils.is24HourFormat(activity))
                b.setText("" + t);
            else{
                if(t <= 11)
                    b.setText(t +"  am");
                else if(t == 12)
                    b.setText(t +"  pm");
                else b.setText((t-12) +"  pm");
            }

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All buttons in the column, including the blank ones, are reset to the off
                    // style, so only the clicked button stays highlighted.
                    for(int i=0; i<((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildCount(); i++){
                        if(((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimeOptionButton) {
                            TimeOptionButton b = ((TimeOptionButton) ((LinearLayout) activity.findViewById((R.id.hr_ll))).getChildAt(i));
                            b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
                            b.setTypeface(null, Typeface.NORMAL);
                            b.setTextColor(offTextColor);
                        }
                    }
                    TimeOptionButton b = (TimeOptionButton)v;
                    b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                    b.setTypeface(null, Typeface.NORMAL);
                    b.setTextColor(onTextColor);

                    int selectedValue = b.getValue();
                    // Type 0 tells updateSelectedTime to store the value as the hour.
                    updateSelectedTime(selectedValue, 0);

                    ((ScrollView)activity.findViewById(R.id.hr_sv)).scrollTo(0, b.getTop() - (int)(b.getHeight() * 1.5f));
                }
            });
            ((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(b, lp);
        }
        TimeOptionButton ehrb = new TimeOptionButton(activity, 61);
        ThemeUtils.setTextViewStyle(activity, ehrb, R.style.dataForm_labelStyle);
        ehrb.setSingleLine();
        ehrb.setText("");
        ehrb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        ehrb.setEms(6);

        ((LinearLayout)activity.findViewById(R.id.hr_ll)).addView(ehrb, lp);

        // minutes
        ((LinearLayout)activity.findViewById(R.id.mins_ll)).removeAllViews();
        TimeOptionButton minsbb = new TimeOptionButton(activity, -1);
        ThemeUtils.setTextViewStyle(activity, minsbb, R.style.dataForm_labelStyle);
        minsbb.setSingleLine();
        minsbb.setText("");
        minsbb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        minsbb.setEms(6);

        ((LinearLayout)activity.findViewById(R.id.mins_ll)).addView(minsbb, lp);
        // Steps by minuteGap from startMinute and includes endMinute only when the step lands on
        // it. For example, 0..59 with a step of 15 gives 0, 15, 30 and 45.
        for(int t = startMinute; t <= endMinute; t+= minuteGap){
            TimeOptionButton b = new TimeOptionButton(activity, t);
            ThemeUtils.setTextViewStyle(activity, b, R.style.dataForm_labelStyle);
            b.setSingleLine();
            b.setTextColor(offTextColor);
            b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
            b.setEms(6);
            b.setText("" + t);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i=0; i<((LinearLayout)activity.findViewById(R.id.mins_ll)).getChildCount(); i++){
                        if(((LinearLayout)activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeOptionButton) {
                            TimeOptionButton b = ((TimeOptionButton) ((LinearLayout) activity.findViewById((R.id.mins_ll))).getChildAt(i));
                            b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
                            b.setTypeface(null, Typeface.NORMAL);
                            b.setTextColor(offTextColor);
                        }
                    }
                    TimeOptionButton b = (TimeOptionButton)v;
                    b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                    b.setTypeface(null, Typeface.NORMAL);
                    b.setTextColor(onTextColor);

                    int selectedValue = b.getValue();
                    // Type 1 stores the value as the minute. The header then shows the clicked
                    // minute together with the current hour.
                    updateSelectedTime(selectedValue, 1);

                    ((ScrollView)activity.findViewById(R.id.mins_sv)).scrollTo(0, b.getTop() - (int)(b.getHeight() * 1.5f));
                }
            });
            ((LinearLayout)activity.findViewById(R.id.mins_ll)).addView(b, lp);
        }
        TimeOptionButton minsb = new TimeOptionButton(activity, 61);
        ThemeUtils.setTextViewStyle(activity, minsb, R.style.dataForm_labelStyle);
        minsb.setSingleLine();
        minsb.setText("");
        minsb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        minsb.setEms(6);

        ((LinearLayout)activity.findViewById(R.id.mins_ll)).addView(minsb, lp);
    }

    /**
     * Button that remembers the numeric hour or minute it stands for. Click handlers and the
     * onResume lookups read that number back through getValue.
     */
    class TimeOptionButton extends Button{
        private int state;
        private int value;

        public TimeOptionButton(Context context, int value) {
            super(context);
            this.value = value;
            state = -1;
        }

        public int getValue(){
            return this.value;
        }

    }

    /**
     * In 24-hour mode, returns formatClock output as is. Otherwise it checks AM_PM, where 0 means
     * morning, and replaces every "A" with "AM" or every "P" with "PM" in that output.
     */
    public static String formatTime(Context ctx, Calendar c) {
        if(DateUtils.is24HourFormat(ctx))
            return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        else{
            if(c.get(Calendar.AM_PM) == 0)
                return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).replace("A","AM");
            else
                return DateUtils.formatClock(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)).replace("P","PM");
        }
    }

    /**
     * Type 0 stores an hour, type 1 stores a minute, and any other type only redraws the header.
     * The header time is built on a lenient Calendar for today with seconds zeroed, so a -1 field
     * rolls over: an hour of -1 shows as 23 of the previous day, and a minute of -1 shows as 59 of
     * the previous hour.
     */
    private void updateSelectedTime(int val, int type){
        if(type == 0){//HOUR
            selectedHour = val;
        }else if(type == 1){//MINUTES
            selectedMinute = val;
        }

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, selectedHour);
        c.set(Calendar.MINUTE, selectedMinute);

        ((TextView)activity.findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, c));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme is applied before the colours are read and the layout is inflated, so
        // both come from that theme. requestWindowFeature must also run before setContentView.
        ThemeUtils.applyDialogTheme(activity);

        offTextColor = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOffTextColor);
        onTextColor = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOnTextColor);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker_dlg);
        PopupHelper ph = new PopupHelper();
        ph.dimActivityWindow(activity, ThemeUtils.getThemeIndex(activity));

        if(getIntent().hasExtra("h")){
            originalHour = selectedHour = getIntent().getIntExtra("h", -1);
        }
        if(getIntent().hasExtra("m")){
            originalMinute = selectedMinute = getIntent().getIntExtra("m", -1);
        }
        if(getIntent().hasExtra("mg")){
            minuteGap = getIntent().getIntExtra("mg", 5);
        }
        if(getIntent().hasExtra("dh")){
            startHour = getIntent().getIntExtra("dh", 0);
        }
        if(getIntent().hasExtra("uh")){
            endHour = getIntent().getIntExtra("uh", 23);
        }
        if(getIntent().hasExtra("dm")){
            startMinute = getIntent().getIntExtra("dm", 0);
        }
        if(getIntent().hasExtra("um")){
            endMinute = getIntent().getIntExtra("um", 59);
        }
        if(getIntent().hasExtra("svi")){
            selectedIndex = getIntent().getIntExtra("svi", -1);
        }

        // The OK listener is attached only when hour, minute and index all came in with the
        // intent.
        if(selectedHour != -1 && selectedMinute != -1 && selectedIndex != -1){


            // The header caption comes from the "tt" extra and is blank when that extra is absent.
            if(getIntent().hasExtra("tt"))
                ((TextView)activity.findViewById(R.id.hdr_text_tv)).setText(getIntent().getStringExtra("tt"));
            else
                ((TextView)activity.findViewById(R.id.hdr_text_tv)).setText("");

            ((ImageButton)activity.findViewById(R.id.dlg_ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "svi", "h" and "m" carry the index and the current choice; "fh" and "fm"
                    // carry the time the dialog opened with.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("svi", selectedIndex);
                    resultIntent.putExtra("h", selectedHour);
                    resultIntent.putExtra("m", selectedMinute);
                    resultIntent.putExtra("fh", originalHour);
                    resultIntent.putExtra("fm", originalMinute);
                    activity.setResult(RESULT_OK, resultIntent);
                    activity.finish();
                }
            });
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Both tasks wait 300 ms so the buttons added in onStart have been laid out; before
        // layout, getTop and getHeight are 0 and the computed scroll position would be wrong.
        super.onResume();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)activity.findViewById(R.id.hr_ll)).invalidate();
                int scrollY = -1;
                for(int i=0; i<((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildCount(); i++){
                    if(((LinearLayout)activity.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimeOptionButton) {
                        TimeOptionButton b = ((TimeOptionButton) ((LinearLayout) activity.findViewById((R.id.hr_ll))).getChildAt(i));
                        // Stops at the first button whose value equals the current hour,
                        // highlights it and records a scroll position using the same 1.5-height
                        // offset as a click.
                        if(b.getValue() == selectedHour) {
                            scrollY = b.getTop() - (int) (b.getHeight() * 1.5f);
                            b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                            b.setTypeface(null, Typeface.NORMAL);
                            b.setTextColor(onTextColor);
                            b.setPressed(false);
                            break;
                        }
                    }
                }
                // A scrollY of -1 means no button matched, so the scroll position is left
                // unchanged.
                if(scrollY != -1)
                    ((ScrollView)activity.findViewById(R.id.hr_sv)).smoothScrollTo(0, scrollY);
            }
        }, 300);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)activity.findViewById(R.id.hr_ll)).invalidate();
                int scrollY = -1;
                for(int i=0; i<((LinearLayout)activity.findViewById(R.id.mins_ll)).getChildCount(); i++){
                    if(((LinearLayout)activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeOptionButton) {
                        TimeOptionButton b = ((TimeOptionButton) ((LinearLayout) activity.findViewById((R.id.mins_ll))).getChildAt(i));
                        // Matches against the current minute. A minute that is off the step grid,
                        // such as 7 with a step of 5, has no button, so nothing is highlighted or
                        // scrolled.
                        if(b.getValue() == selectedMinute) {
                            scrollY = b.getTop() - (int) (b.getHeight() * 1.5f);
                            b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.timepickerItemOnBackground));
                            b.setTypeface(null, Typeface.NORMAL);
                            b.setTextColor(onTextColor);
                            break;
                        }
                    }
                }
                if(scrollY != -1)
                    ((ScrollView)activity.findViewById(R.id.mins_sv)).smoothScrollTo(0, scrollY);
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. The header is refreshed with the stored hour and minute, and then
        // the columns are rebuilt, which also drops any highlight until the onResume tasks restore
        // it.
        updateSelectedTime(selectedHour, 0);
        populatePickers("Sat", "from_to_text");
    }
}
