/*
 * Button carrying a reservation's id and staff id plus its grid position; only colIndex can change
 * after construction.
 */
package gmin.app.reservations.ts.free;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.Button;

class ReservationButton extends Button {
    private long reservationId;
    private int slotMinute;
    private int rowIndex;
    private long staffId;
    private int colIndex;
    private float scale;

    /**
     * Short form: row and column indexes, slot minute and scale stay 0.
     */
    public ReservationButton(Context context, long reservationId, long staffId) {
        super(context);

        this.reservationId = reservationId;
        this.staffId = staffId;
    }

    public long getReservationId() {
        return reservationId;
    }

    public long getStaffId() {
        return staffId;
    }

    public int getColIndex() {
        return colIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    /**
     * Draws exactly as a plain Button.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Full form storing the grid position, slot minute and scale divider for the cell.
     */
    public ReservationButton(Context context, long reservationId, int slotMinute, int rowIndex, int colIndex, long staffId, float scale) {
        super(context);

        this.reservationId = reservationId;
        this.slotMinute = slotMinute;
        this.rowIndex = rowIndex;
        this.staffId = staffId;
        this.colIndex = colIndex;
        this.scale = scale;
    }
}
