/*
 * Plain holder with public fields that HistoryAdapter reads directly; completeTs is in epoch
 * milliseconds, because the adapter passes it to Calendar.setTimeInMillis, and a null or empty
 * comment hides that line of the row.
 */
package app.footer;

/**
 * One row of the history log: the history entry id, its reservation start (-1 for a task-only
 * entry), its completion time, its title and the shortened closing comment.
 */
public class HistoryListItem {
    public HistoryListItem(long id, long rsvFromTs, long completeTs, String title, String comment) {
        this.id = id;
        this.rsvFromTs = rsvFromTs;
        this.completeTs = completeTs;
        this.title = title;
        this.comment = comment;
    }

    public long id;
    public long rsvFromTs;
    public long completeTs;
    public String title;
    public String comment;
}
