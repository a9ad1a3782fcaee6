package app.tasks;

/**
 * Passes a successful task's result to the holder's listener on the executor's thread. It holds
 * the holder's lock, so a concurrent cancel cannot clear the listener during the call.
 */
final class SuccessNotifier implements Runnable {
    final SuccessListenerHolder owner;
    final Task task;

    SuccessNotifier(SuccessListenerHolder successListenerHolder, Task task) {
        this.task = task;
        this.owner = successListenerHolder;
    }

    @Override
    public final void run() {
        synchronized (SuccessListenerHolder.getLock(this.owner)) {
            SuccessListenerHolder successListenerHolder = this.owner;
            if (SuccessListenerHolder.getListener(successListenerHolder) != null) {
                SuccessListenerHolder.getListener(successListenerHolder).onSuccess(this.task.getResult());
            }
        }
    }
}
