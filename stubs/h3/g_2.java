// Stand-in for the shrunk h3.g_2, Google Mobile Ads' AdRequest (not served here), and its
// Builder a_2: c(adapter, extras) is addNetworkExtrasBundle, k() is build.
package h3;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private final Map<Class<?>, Bundle> networkExtras;

    g_2(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public a_2 c(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public g_2 k() {
            return new g_2(new HashMap<>(networkExtras));
        }
    }
}
