package timelinelist;

/**
 * One entry of a vehicle's timeline: the entry id, its time, its title and its note.
 */
public class TimelineItem {
    public TimelineItem(long id, long timestamp, String title, String note) {
        this.id = id;
        this.timestamp = timestamp;
        this.title = title;
        this.note = note;
    }

    public long id;
    public long timestamp;
    public String title;
    public String note;
}
