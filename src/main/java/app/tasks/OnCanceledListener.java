/*
 * Callback for a task that ended in cancellation.
 */
package app.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
