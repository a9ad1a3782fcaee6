/*
 * A mutable holder for one picked day; the constructor sets all three public fields together, with
 * no range checks.
 */
package support;

/**
 * The day picked in the main grid: year, month as Calendar.MONTH (0-based) and day of month.
 */
public class SelectedDate {
    public int year;
    public int month;
    public int day;

    public SelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
