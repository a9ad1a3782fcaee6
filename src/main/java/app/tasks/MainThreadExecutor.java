/*
 * Posts each runnable to a LooperHandler on the main looper, so the work runs later on the main
 * thread.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    private final Handler handler = new handlers.LooperHandler(Looper.getMainLooper());

    public MainThreadExecutor() {
    }

    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
