/*
 * A CheckBox that carries a millisecond timestamp in a public field set at construction.
 */
package app.schedule.views;

import android.content.Context;
import android.widget.CheckBox;

public class TimedCheckBox extends CheckBox {

  public long timeMillis;

  public TimedCheckBox(Context context, long timeMillis) {
	 super(context);
	 this.timeMillis = timeMillis;
  }
  
}
