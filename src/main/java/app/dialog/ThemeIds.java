/*
 * Holds style resource ids, and a field's value, not its name, decides the style: themeDefault
 * applies Local_CUSTOM_BLACK and themeLight applies Local_CUSTOM_DARK_BLUE.
 */
package app.dialog;

import gmin.app.reservations.ts.free.R;

/**
 * Styles that the helpers of this package apply: the dialog style, the popup animation and the
 * seven UI themes in the order of the stored theme index.
 */
public abstract class ThemeIds
{
    public static final int dialogTheme = R.style.notitle_dialog_style;
    public static final int popupAnimation = R.style.ActFotterMenuPopupAnimation2;

    /**
     * Index 0 of the stored theme order; the next six fields are indexes 1 to 6.
     */
    public static final int themeDefault = R.style.Local_CUSTOM_BLACK;
    public static final int themeLight = R.style.Local_CUSTOM_DARK_BLUE;
    public static final int themeDark = R.style.Local_CUSTOM_GRAPHITE;
    public static final int themeDarkBlue = R.style.Local_CUSTOM_DARK_PURPLE;
    public static final int themeBlack = R.style.Local_CUSTOM_LIGHT_BLUE;
    public static final int themeSepia = R.style.Local_CUSTOM_LIGHT_BLUE2;
    public static final int themeAmoled = R.style.Local_CUSTOM_LIGHT_BLUE3;
}
