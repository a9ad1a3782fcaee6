/*
 * Wraps an OnFailureListener so it is notified only when a task fails, not when it succeeds or is
 * canceled. cancel clears the listener under the lock. onComplete checks the listener before
 * scheduling an ExceptionNotifier on the executor, and the notifier checks again under the same
 * lock when it runs.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ExceptionListenerHolder implements CompletionListener {
    private final Executor executor;
    /**
     * Not final because cancel sets it to null; reads and writes go through the lock.
     */
    private OnFailureListener listener;
    private final Object lock = new Object();

    public ExceptionListenerHolder(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.listener = onFailureListener;
    }

    static OnFailureListener getListener(ExceptionListenerHolder exceptionListenerHolder) {
        return exceptionListenerHolder.listener;
    }

    static Object getLock(ExceptionListenerHolder exceptionListenerHolder) {
        return exceptionListenerHolder.lock;
    }

    @Override
    public final void cancel() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            // A canceled task is also not successful, so it has to be excluded here.
            if (task.isCanceled()) {
                return;
            }
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            // Posted outside the lock; a cancel that lands before the notifier runs is still
            // honored by the notifier's own check.
            this.executor.execute(new ExceptionNotifier(this, task));
        }
    }
}
