/*
 * Exercises the app's Task and TaskCompletionSource. The source completes a task, and listeners on
 * that task observe it. Listeners tied to an activity are posted to the main looper and dropped
 * once the activity stops. Listeners given DIRECT run inline during the completing call. The later
 * tests cover chaining with onSuccessTask and continueWith, how a failure moves down a chain, and
 * that a source completes only once.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionTest {
    /**
     * Runs each callback at once on the calling thread, so the asserts right after setResult or
     * setException already see the results.
     */
    private static final Executor DIRECT = Runnable::run;

    /** RemoteConfigManager.fetchRemoteConfig: a listener tied to the activity, run on the main thread. */
    @Test
    public void activityListenerRunsOnMainLooperOnceTheTaskCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskCompletionSource source = new TaskCompletionSource();
        List<Task> seen = new ArrayList<>();
        source.getTask().addOnCompleteListener(activity, seen::add);

        source.setResult("fetched");
        // An activity listener is not called inside setResult; it waits for the main looper.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isSuccessful());
        assertEquals("fetched", seen.get(0).getResult());
        // A listener added after completion is delivered as well.
        source.getTask().addOnCompleteListener(activity, seen::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
    }

    @Test
    public void activityListenerIsDroppedWhenTheActivityStops() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        TaskCompletionSource source = new TaskCompletionSource();
        List<Task> seen = new ArrayList<>();
        source.getTask().addOnCompleteListener(controller.get(), seen::add);

        // The activity is paused and stopped before the task completes, so the listener must never
        // be called.
        controller.pause().stop();
        source.setResult("late");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(seen.isEmpty());
    }

    @Test
    public void onSuccessTaskChainsResultsAndCarriesFailuresThrough() {
        TaskCompletionSource first = new TaskCompletionSource();
        TaskCompletionSource second = new TaskCompletionSource();
        List<Object> results = new ArrayList<>();
        first.getTask()
                .onSuccessTask(DIRECT, value -> {
                    results.add(value);
                    return second.getTask();
                })
                .addOnSuccessListener(DIRECT, results::add);
        first.setResult(1);
        // Only 1 is recorded, because the chained task waits for the second source.
        assertEquals(List.of(1), results);
        second.setResult(2);
        assertEquals(List.of(1, 2), results);

        TaskCompletionSource failing = new TaskCompletionSource();
        List<Exception> failures = new ArrayList<>();
        Task chained = failing.getTask()
                .onSuccessTask(DIRECT, value -> {
                    // If the first task fails, the continuation must be skipped.
                    fail("continuation ran on a failed task");
                    return null;
                })
                .addOnFailureListener(DIRECT, failures::add);
        IllegalStateException cause = new IllegalStateException("offline");
        failing.setException(cause);

        // The failure reaches the end of the chain as the same exception instance.
        assertEquals(List.of(cause), failures);
        assertFalse(chained.isSuccessful());
        assertSame(cause, chained.getException());
    }

    @Test
    public void failedTaskWrapsItsExceptionAndCompletesOnlyOnce() {
        TaskCompletionSource source = new TaskCompletionSource();
        IllegalArgumentException cause = new IllegalArgumentException("bad");
        // The continuation calls getResult on the failed task, which throws the wrapped exception.
        Task next = source.getTask().continueWith(DIRECT, Task::getResult);
        source.setException(cause);

        try {
            // On a failed task, getResult throws WrappedTaskException with the failure as its
            // cause.
            source.getTask().getResult();
            fail("getResult of a failed task returned");
        } catch (WrappedTaskException e) {
            assertSame(cause, e.getCause());
        }
        // continueWith passes the failure to the next task unwrapped.
        assertSame(cause, next.getException());
        // Once a source has completed, trySetResult returns false and changes nothing.
        assertFalse(source.trySetResult("again"));
        try {
            // setResult on a completed source throws, and the message names the earlier failure.
            source.setResult("again");
            fail("a second completion was accepted");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Complete with: failure"));
        }
    }
}
