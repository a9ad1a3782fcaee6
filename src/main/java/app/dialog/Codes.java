/*
 * Shared integer state and result codes; the fields are not final, so any class can reassign them.
 */
package app.dialog;

public abstract class Codes
{
    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    
    public static int CODE_101 = 101;
    public static int CODE_107 = 107;
    public static int CODE_108 = 108;
    public static int CODE_109 = 109;
}
