/*
 * Internal per-task callback. onComplete receives the finished task, and cancel lets a holder drop
 * its listener.
 */
package app.tasks;

interface CompletionListener {
    void cancel();

    void onComplete(Task task);
}
