/*
 * Holds a theme attribute resource ID that UiUtils resolves into the system-bar color.
 */
package app.dialog;

public abstract class AttrIds
{
    public static final int colorAttr;

    static
    {
        colorAttr = 2130968594;
    }
}
