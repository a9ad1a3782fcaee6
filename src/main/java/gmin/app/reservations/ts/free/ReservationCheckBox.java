/*
 * CheckBox tied to one reservation id, which SelectionUtils reads when selecting, counting or
 * deleting checked rows.
 */
package gmin.app.reservations.ts.free;

import android.content.Context;
import android.widget.CheckBox;

class ReservationCheckBox extends CheckBox {
    private long reservationId;

    public ReservationCheckBox(Context context, long reservationId) {
        super(context);

        this.reservationId = reservationId;
    }

    public long getReservationId(){
        return reservationId;
    }
}
