/*
 * A LinearLayout that stands for one employee's time slot on one date, from startMinute to
 * endMinute, and carries its own selected flag and a fixed flag. select, deselect and reset change
 * only the selected flag. The fixed flag is set only by the full constructor.
 */
package gmin.app.reservations.ts.free.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmployeeDayLinearLayout extends LinearLayout {

    public long date;
    public int startMinute;
    public int endMinute;
    public int employeeIndex;

    public float weight;
    Context context;

    /**
     * The isSelected override reports this flag, not the View's built-in selection state.
     */
    private boolean selected;
    private boolean fixed;

    public boolean isFixed() {
        return this.fixed;
    }

    public void deselect() {
        this.selected = false;
    }

    public void select() {
        this.selected = true;
    }

    public void reset() {
        this.selected = false;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public EmployeeDayLinearLayout(Context context, long date, int startMinute, int endMinute, int employeeIndex, boolean fixed) {
        super(context);
        this.context = context;
        this.date = date;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.employeeIndex = employeeIndex;
        this.fixed = fixed;
        if(fixed)
            reset();
        else
            deselect();
    }

    /**
     * When inflated from XML, date, the minutes and employeeIndex stay 0 and fixed stays false.
     */
    public EmployeeDayLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
