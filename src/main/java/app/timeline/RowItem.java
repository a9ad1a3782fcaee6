/*
 * Holds one timeline entry: its history row id, display timestamp, whether a reservation is
 * attached, and an expanded flag that starts false.
 */
package app.timeline;

public class RowItem {
    public RowItem(long id, long ts, boolean hasRsv) {
        rowId = id;
        timestamp = ts;
        expanded = false;
        hasReservation = hasRsv;
    }

    public long rowId;
    public long timestamp;
    public boolean expanded;
    public boolean hasReservation;
}
