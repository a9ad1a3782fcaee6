/*
 * FIFO of completion listeners that is drained for a finished task. The running flag lets only one
 * caller drain at a time, and listeners added during a drain are picked up by the same loop. Each
 * listener runs outside the lock, so it can add more listeners without blocking.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue {
    private boolean running;

    private Queue queue;
    private final Object lock = new Object();

    public final void add(CompletionListener completionListener) {
        synchronized (this.lock) {
            // Created lazily; while nothing has been added, drain does nothing.
            if (this.queue == null) {
                this.queue = new ArrayDeque();
            }
            this.queue.add(completionListener);
        }
    }

    public final void drain(Task task) {
        synchronized (this.lock) {
            // A second concurrent drain returns at once; the active loop delivers whatever gets
            // queued.
            if (this.queue == null || this.running) {
                return;
            }
            this.running = true;
        }
        while (true) {
            CompletionListener request;
            synchronized (this.lock) {
                request = (CompletionListener) this.queue.poll();
                if (request == null) {
                    // Reset under the same lock as the empty check, so a later add followed by
                    // drain starts a new loop.
                    this.running = false;
                    return;
                }
            }
            request.onComplete(task);
        }
    }
}
