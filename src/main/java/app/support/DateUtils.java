/*
 * Static helpers turn hours, minutes and Calendar values into display strings and do simple minute
 * arithmetic on a same-day clock. Date parts come from java.util.Formatter conversions in the
 * default locale. Every clock string goes through formatClock, which reads the system TIME_12_24
 * setting through is24HourFormat on each call, so formatDateTime, formatTimeOfDay and
 * formatDateTimeMillis all follow that setting.
 */
package app.support;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Collection of date/time formatting methods
 */
public abstract class DateUtils {

    /**
     * Works on minutes since midnight and clamps a negative span to 0: 10:30 to 9:00 gives 0,
     * while 9:15 to 10:00 gives 45.
     */
    public static int minutesBetween(int hourFrom, int minFrom, int hourTo, int minTo) {
        int minutes = (hourTo*60 + minTo) - (hourFrom*60 + minFrom);
        if (minutes < 0) {
            minutes = 0;
        }
        return minutes;
    }

    public static int[] addMinutes(int hour, int min, int minutes) {
        int[] hm = new int[2];
        // The hour is not wrapped at 24, so 23:30 plus 45 minutes is 1455, returned as {24, 15}.
        int sum = (hour*60 + min) + minutes;

        hm[0] = sum / 60;   // whole hours
        hm[1] = sum % 60;   // remainder
        return hm;
    }

    /**
     * @return e.g. 31 Dec
     */
    public static String formatDayMonth(Context context, Calendar c) {
        return String.format(Locale.getDefault(),"%te %tb", c, c);
    }

    /**
     * @return e.g. 31 Dec 2019
     */
    public static String formatDayMonthYear(Context context, Calendar c) {
        return String.format(Locale.getDefault(),"%te %tb %tY", c, c, c);
    }

    /**
     * @return e.g. 31 Dec 2019  21:00
     */
    public static String formatDateTime(Context context, Calendar c) {
        // The date part always ends in two spaces and is followed by the clock from formatClock,
        // which makes its own 12/24-hour choice.
        if (is24HourFormat(context)) {
            return String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + formatClock(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            return String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + formatClock(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        else {
            return String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + formatClock(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
    }

    /**
     * @return e.g. 21:00
     */
    public static String formatTimeOfDay(Context context, Calendar c) {
        return formatClock(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String formatWeekday(Context context, Calendar c) {
        // Keeps at most the first two letters of the abbreviated weekday, the first upper-cased
        // and the second lower-cased, so an abbreviation such as Mon becomes Mo.
        String firstLetter = String.format(Locale.getDefault(), "%ta", c, c).substring(0,1).toUpperCase();
        if (String.format(Locale.getDefault(), "%ta", c, c).length() > 1) {
            firstLetter += String.format(Locale.getDefault(), "%ta", c, c).substring(1,2).toLowerCase();
        }
        return firstLetter;
    }

    /**
     * Language dependent wrapper to display e.g. 1 hr 50 min
     * @return 1 hr 50 min
     */
    public static String formatDuration(Context context, int minutes) {
        String yapf = " ";
        // Example: 110 minutes gives 1 and the hours unit, then remainder 50 adds a space and 50
        // with the minutes unit; exactly 60 leaves remainder 0, so no minutes part is added.
        if (minutes >= 60) {
            yapf = (minutes/60) + " " + context.getString(R.string.text_unit_hours);
        }
        int remainar = minutes%60;
        if (remainar > 0) {
            if (minutes > 60) {
                yapf += " ";    // empty space between hrs and mins
            }
            yapf += remainar + " " + context.getString(R.string.text_unit_minutes);
        }

        return yapf;
    }

    /**
     * Get the month string representation from the Calendar month field.
     */
    public static String formatMonth(Calendar c) {
        String month = (String) DateFormat.format("MMM", c);
        // Only the first character is upper-cased, using the default locale, and a one-character
        // result is returned unchanged.
        if (month.length() > 1) {
            month = month.substring(0, 1).toUpperCase(Locale.getDefault()) + month.substring(1);
        }
        return month;
    }

    public static boolean is24HourFormat(Context context) {
        try {
            // Only a stored value of 12 selects 12-hour output; a missing setting throws
            // SettingNotFoundException, which falls through to true.
            int timeMode = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
            if (timeMode == 12) {
                return false;
            }
        }
        catch (Settings.SettingNotFoundException e) {
        }
        // 24-hour format unless the setting says 12
        return true;
    }

    /**
     * @param timeMillis from calendar
     * @return e.g. 31 Dec 2019  21:00
     */
    public static String formatDateTimeMillis(Context context, long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);

        return formatDateTime(context, c);
    }

    public static String formatClock(Context context, int hourOfDay, int minute) {
        if (is24HourFormat(context)) {
            // 24-hour mode pads only the minute, so 9 and 5 give 9:05.
            if (minute < 10) return hourOfDay + ":0" + minute;
            return hourOfDay + ":" + minute;
        }

        // A Calendar carries the hour so that Calendar.HOUR and AM_PM can be read; HOUR is 0 at
        // noon, which is why hour 12 is printed from hourOfDay directly.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        String hours;
        if (hourOfDay != 12) {
            hours = c.get(Calendar.HOUR) + ":";
        }
        else {
            hours = hourOfDay + ":";
        }
        if (minute < 10) hours += "0" + minute;
        else hours += minute;

        // The suffix is two spaces before noon and " p" after, so 21:00 becomes 9:00 p and 12:30
        // becomes 12:30 p.
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            hours += "  ";
        }
        else {
            hours += " p";
        }
        return hours;
    }

}
