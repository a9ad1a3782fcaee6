/*
 * A Button that carries a slot index, a start minute, an end hour and minute, and selected and
 * enabled flags as public fields set by the constructor. The enabled field is plain data here and
 * is not passed to setEnabled.
 */
package app.schedule.views;

import android.content.Context;
import android.widget.Button;

public class ScheduleButton extends Button {

  public int slotIndex;
  public int startMinute;
  public int endHour;
  public int endMinute;
  public boolean selected;
  public boolean enabled;

  public ScheduleButton(Context context, int slotIndex, int startMinute, int endHour, int endMinute, boolean selected, boolean enabled) {
	 super(context);
	 this.slotIndex = slotIndex;
	 this.startMinute = startMinute;
	 this.endHour = endHour;
	 this.endMinute = endMinute;
	 this.selected = selected;
	 this.enabled = enabled;
  }
  
}
