/*
 * of finds or adds one headless fragment per activity and remembers it in a weak map, so lookups
 * made before the fragment attaches return the same host. Hooks are registered on it by tag, and
 * when the fragment gets onStop each hook is told in turn.
 */
package lifecycle;

import android.app.Activity;
import android.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A fragment without a view, added to an activity, that keeps hooks by tag and tells them when the
 * activity stops.
 */
public class LifecycleHost extends Fragment {
    private static final String TAG = "LifecycleHost";
    // The fragment is added by an asynchronous commit, so a second lookup before it is attached
    // finds it here.
    private static final Map<Activity, WeakReference<LifecycleHost>> hosts = new WeakHashMap<>();
    private final Map<String, LifecycleHook> hooks = new HashMap<>();

    static LifecycleHost of(Activity activity) {
        synchronized (hosts) {
            WeakReference<LifecycleHost> ref = hosts.get(activity);
            LifecycleHost host = ref != null ? ref.get() : null;
            if (host == null) {
                host = (LifecycleHost) activity.getFragmentManager().findFragmentByTag(TAG);
            }
            // A host that is being removed is replaced by a fresh one.
            if (host == null || host.isRemoving()) {
                host = new LifecycleHost();
                activity.getFragmentManager().beginTransaction().add(host, TAG).commitAllowingStateLoss();
            }
            // Weak keys and weak values let a finished activity and its host be garbage collected.
            hosts.put(activity, new WeakReference<>(host));
            return host;
        }
    }

    /**
     * Registering the same tag again replaces the earlier hook.
     */
    public void register(String tag, LifecycleHook hook) {
        synchronized (this.hooks) {
            this.hooks.put(tag, hook);
        }
    }

    public LifecycleHook findHook(String tag, Class cls) {
        synchronized (this.hooks) {
            // An unknown tag gives null; a hook of another class makes cls.cast throw
            // ClassCastException.
            return (LifecycleHook) cls.cast(this.hooks.get(tag));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleHook[] current;
        synchronized (this.hooks) {
            // The hooks are copied under the lock and called outside it, so a hook that registers
            // another while it runs does not disturb the loop.
            current = this.hooks.values().toArray(new LifecycleHook[0]);
        }
        for (LifecycleHook hook : current) {
            hook.onStop();
        }
    }
}
