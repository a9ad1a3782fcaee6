/*
 * Exposes one shared key set in insertion order. Every caller gets the same mutable instance.
 */
package app.prefs;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PrefsKeys {
    private static final Set sharedKeys = new LinkedHashSet();

    public static final Set getSharedKeys() {
        return sharedKeys;
    }
}
