/*
 * Passes a failed task's exception to the holder's listener on the executor's thread. It holds the
 * holder's lock, so a concurrent cancel cannot clear the listener during the call.
 */
package app.tasks;

final class ExceptionNotifier implements Runnable {
    final ExceptionListenerHolder owner;
    final Task task;

    ExceptionNotifier(ExceptionListenerHolder exceptionListenerHolder, Task task) {
        this.task = task;
        this.owner = exceptionListenerHolder;
    }

    @Override
    public final void run() {
        synchronized (ExceptionListenerHolder.getLock(this.owner)) {
            ExceptionListenerHolder exceptionListenerHolder = this.owner;
            if (ExceptionListenerHolder.getListener(exceptionListenerHolder) != null) {
                // The exception goes through NotNullChecks.require before the cast to Exception.
                ExceptionListenerHolder.getListener(exceptionListenerHolder).onFailure((Exception) checks.NotNullChecks.require(this.task.getException()));
            }
        }
    }
}
