/*
 * Layout resource IDs, assigned in a static block so the fields stay final but are not
 * compile-time constants, and so are not inlined into callers.
 */
package app.dialog;

public abstract class LayoutIds
{
    public static final int linkDialogLayout;
    public static final int messageDialogLayout;
    public static final int popupLayout;
    public static final int layoutAlt;

    static
    {
        messageDialogLayout = 2131493115;
        popupLayout = 2131492961;
        linkDialogLayout = 2131493058;
        layoutAlt = 2131492990;
    }
}
