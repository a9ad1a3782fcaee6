/*
 * Cancels task listeners when an Activity stops. getInstance finds or creates one hook per
 * Activity host under the tag "TaskOnStopCallback", and the constructor registers it. addListener
 * stores weak references. onStop cancels each listener still alive and then empties the list, so
 * each stored listener is canceled at most once.
 */
package app.tasks;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class TaskStopCallback extends lifecycle.LifecycleHook {
    /**
     * Weak references keep this list from holding listeners in memory.
     */
    private final List stopListeners = new ArrayList();

    private TaskStopCallback(lifecycle.LifecycleHost lifecycleHost) {
        super(lifecycleHost);
        host.register("TaskOnStopCallback", this);
    }

    public static TaskStopCallback getInstance(Activity activity) {
        lifecycle.LifecycleHost fragment = lifecycle.LifecycleHook.hostFor(activity);
        // Locking the host makes find-or-create atomic, so two callers cannot register two hooks.
        synchronized (fragment) {
            TaskStopCallback taskStopCallback = (TaskStopCallback) fragment.findHook("TaskOnStopCallback", TaskStopCallback.class);
            if (taskStopCallback != null) {
                return taskStopCallback;
            }
            return new TaskStopCallback(fragment);
        }
    }

    @Override
    public final void onStop() {
        synchronized (this.stopListeners) {
            Iterator it = this.stopListeners.iterator();
            while (it.hasNext()) {
                CompletionListener completionListener = (CompletionListener) ((WeakReference) it.next()).get();
                if (completionListener != null) {
                    completionListener.cancel();
                }
            }
            // Emptied after a stop; a listener must be added again to be canceled on a later stop.
            this.stopListeners.clear();
        }
    }

    public final void addListener(CompletionListener completionListener) {
        synchronized (this.stopListeners) {
            this.stopListeners.add(new WeakReference(completionListener));
        }
    }
}
