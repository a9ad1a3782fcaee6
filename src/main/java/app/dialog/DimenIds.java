/*
 * Holds resource ids, not sizes; a caller turns them into pixels through the app's resources.
 */
package app.dialog;

import gmin.app.reservations.ts.free.R;

/**
 * Dimensions of the dialog title that TitleDialog sizes: its height (a form row's) and its side
 * padding (a dialog's).
 */
public abstract class DimenIds
{
    public static final int titleHeight = R.dimen.edit_text_height;
    public static final int titlePadding = R.dimen.dialog_layout_padding;
}
