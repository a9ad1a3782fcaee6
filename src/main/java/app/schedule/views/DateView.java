/*
 * A text view tagged with a millisecond timestamp and an all-day flag. It also holds year, month
 * and day fields that start at zero and change only through setDate.
 */
package app.schedule.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

public class DateView extends AppCompatTextView {

  /**
   * These stay 0 until setDate runs, so getYear, getMonth and getDay return 0 before that.
   */
  private int year;
  private int month;
  private int day;
  public long timeMillis;
  public boolean allDay;
	
  public DateView(Context context, long day, boolean isAllDay) {
	 super(context);
	 this.timeMillis = day;
	 this.allDay = isAllDay;
	 this.year = 0;
	 this.month = 0;
	 this.day = 0;
  }
  
  /**
   * This shorter form always marks the view as all-day.
   */
  public DateView(Context context, long day) {
	 super(context);
	 this.timeMillis = day;
	 this.allDay = true;
	 this.year = 0;
	 this.month = 0;
	 this.day = 0;
  }

  public void setDate(int yearInt, int monthInt, int dayInt) {
	this.year = yearInt;
	this.month = monthInt;
	this.day = dayInt;
  }

  public int getDay() {
  return this.day;
  }

  public int getMonth() {
  return this.month;
  }

  public int getYear() {
  return this.year;
  }
  
}
