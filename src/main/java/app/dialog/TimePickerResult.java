/*
 * Carries both the starting time and the picked time so the receiver can compare them; the fields
 * are package-private, so code in app.dialog can change them after construction.
 */
package app.dialog;

/**
 * What the time picker hands back in Message.obj: the id it was opened for, the time it was
 * opened with and the time picked, so the receiver can tell whether anything changed.
 */
public class TimePickerResult
{
    /**
     * Example: opened at 9:30 and picked at 9:30, both pairs match and nothing changed.
     */
    int viewId;
    int initialHour;
    int initialMinute;
    int hour;
    int minute;

    public TimePickerResult(int viewId, int initialHour, int initialMinute, int hour, int minute)
    {
        this.viewId = viewId;
        this.initialHour = initialHour;
        this.initialMinute = initialMinute;
        this.hour = hour;
        this.minute = minute;
    }

    public int getViewId() { return viewId; }

    public int getInitialHour() { return initialHour; }

    public int getInitialMinute() { return initialMinute; }

    public int getHour() { return hour; }

    public int getMinute() { return minute; }
}
