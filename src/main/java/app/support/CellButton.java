/*
 * Button subclass that keeps the row, column and slot ints passed to its constructor in public
 * fields for later reading.
 */
package app.support;

import android.content.Context;
import android.widget.Button;

public class CellButton extends Button {
    public int row;
    public int column;
    public int slot;

    public CellButton(Context context, int row, int column, int slot) {
        super(context);
        this.row = row;
        this.column = column;
        this.slot = slot;
    }
}
