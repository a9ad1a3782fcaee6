/*
 * Pairs a row layout with a selection flag that starts unset.
 */
package gmin.app.reservations.ts.free;

import android.widget.LinearLayout;

class RowHolder {
    LinearLayout layout;

    boolean selected;

    public RowHolder(LinearLayout layout){
        this.layout = layout;

        this.selected = false;
    }
}
