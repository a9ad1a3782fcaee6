/*
 * Pairs an integer code with a timestamp and a mutable flag that starts false; the public API lets
 * only the flag change after construction.
 */
package app.dialog;

public class TimedValue
{
    long time;
    int code;
    boolean flagged;

    public TimedValue(int code, long time)
    {
        this.code = code;
        this.time = time;
        this.flagged = false;
    }

    public long getTime() { return this.time; }

    public int getCode() { return this.code; }

    public boolean isFlagged() { return this.flagged; }

    public void setFlagged(boolean flag) { this.flagged = flag; }
}
