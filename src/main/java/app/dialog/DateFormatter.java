/*
 * Formats a Calendar as the unpadded day of month, the abbreviated month name and the four-digit
 * year, separated by spaces, in the default locale.
 */
package app.dialog;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public abstract class DateFormatter
{
    public static String formatDate(Context context, Calendar cal)
    {
        // Each %t conversion consumes its own argument, so the same Calendar is passed three
        // times.
        return String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
    }
}
