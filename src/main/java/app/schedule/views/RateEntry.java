/*
 * A mutable holder that pairs a start time in milliseconds with a count and a rate. The start is
 * fixed at construction, while count and rate can be changed through setters.
 */
package app.schedule.views;

public class RateEntry {
  
  private long startMillis;
  private int count;
  private double rate;
  
  public RateEntry(long startDateMillis, int countInt, double rateDouble) {
	 this.startMillis = startDateMillis;
	 this.count = countInt;
	 this.rate = rateDouble;
  }
  
  public int getCount() {
	 return this.count;
  }
  
  public long getStartMillis() {
	 return this.startMillis;
  }
  
  public double getRate() {
	 return this.rate;
  }
  
  public void setCount(int newCount) {
	 this.count = newCount;
  }
  
  public void setRate(double newRate) {
	 this.rate = newRate;
  }
  
}
