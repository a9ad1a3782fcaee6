/*
 * Plain mutable holder of the three ids that identify one list row; -1 marks an absent sub-item or
 * reservation.
 */
package app.todo.ui;

/**
 * One row of the to-do list: the task id, the sub-item it stands for (-1 for none) and the
 * reservation it belongs to (-1 for a plain task).
 */
public class ListEntry {
    public ListEntry(long id, long subitemId, long reservationId) {
        this.id = id;
        this.subitemId = subitemId;
        this.reservationId = reservationId;
    }

    public long id;
    public long subitemId;
    public long reservationId;
}
