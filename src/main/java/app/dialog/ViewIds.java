/*
 * Holds view id resources whose field names differ from the ids they hold (titleText is
 * hint_tv_white, buttonOne is doc_scan_btn), so search layouts by the id's value. A lookup finds a
 * view only in a layout that contains that id.
 */
package app.dialog;

import gmin.app.reservations.ts.free.R;

/**
 * View ids of the dialog and popup layouts that the helpers of this package fill.
 */
public abstract class ViewIds
{
    public static final int popupContent = R.id.popupContent;
    public static final int messageText = R.id.messageText;
    public static final int titleText = R.id.hint_tv_white;
    public static final int subtitleText = R.id.hint_tv_blue;
    public static final int extraView = R.id.dnsa_rl;
    public static final int okButton = R.id.ok_btn;
    public static final int bodyText = R.id.bodyText;
    public static final int confirmButton = R.id.confirmButton;
    public static final int cancelButton = R.id.cancelButton;
    // the two choices of the create popup (LayoutIds.popupLayout)
    public static final int buttonOne = R.id.doc_scan_btn;
    public static final int buttonTwo = R.id.raw_photo_btn;
}
