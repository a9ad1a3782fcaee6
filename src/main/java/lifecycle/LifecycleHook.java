/*
 * Subclasses keep the host they were made for and override onStop, which is empty by default;
 * LifecycleHost calls it for every hook registered under a tag.
 */
package lifecycle;

import android.app.Activity;

/**
 * Work tied to an activity's lifecycle; it registers itself with the activity's host, which calls
 * onStop when the activity stops.
 */
public abstract class LifecycleHook {
    protected final LifecycleHost host;

    protected LifecycleHook(LifecycleHost host) {
        this.host = host;
    }

    /**
     * The host of the activity, added to it on first use.
     */
    public static LifecycleHost hostFor(Activity activity) {
        return LifecycleHost.of(activity);
    }

    public void onStop() {
    }
}
