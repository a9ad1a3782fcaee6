/*
 * A TableLayout that carries a millisecond timestamp in a public field set at construction.
 */
package app.schedule.views;

import android.content.Context;
import android.widget.TableLayout;

public class TimedTableLayout extends TableLayout {

  public long timeMillis;

  public TimedTableLayout(Context context, long timeMillis) {
	 super(context);
	 this.timeMillis = timeMillis;
  }
  
}
