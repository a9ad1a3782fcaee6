/*
 * Constants holding the resource ids of the horizontal and vertical activity margin dimensions.
 */
package app.res;

import gmin.app.reservations.ts.free.R;

public abstract class DimenIds {
    public static final int firstResId = R.dimen.activity_horizontal_margin;
    public static final int secondResId = R.dimen.activity_vertical_margin;
}
