/*
 * Wraps an OnSuccessListener so it is notified only when a task succeeds. cancel clears the
 * listener under the lock. onComplete checks the listener before scheduling a SuccessNotifier on
 * the executor, and the notifier checks again under the same lock when it runs.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class SuccessListenerHolder implements CompletionListener {
    private final Executor executor;
    /**
     * Not final because cancel sets it to null; access goes through the lock.
     */
    private OnSuccessListener listener;
    private final Object lock = new Object();

    public SuccessListenerHolder(Executor executor, OnSuccessListener onSuccessListener) {
        this.executor = executor;
        this.listener = onSuccessListener;
    }

    static OnSuccessListener getListener(SuccessListenerHolder successListenerHolder) {
        return successListenerHolder.listener;
    }

    static Object getLock(SuccessListenerHolder successListenerHolder) {
        return successListenerHolder.lock;
    }

    @Override
    public final void cancel() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(Task task) {
        // Failed and canceled tasks are both ignored here.
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            // Posted outside the lock; a cancel that lands before the notifier runs still stops
            // delivery.
            this.executor.execute(new SuccessNotifier(this, task));
        }
    }
}
