/*
 * Returns a snapshot of SharedPreferences entries limited to an optional set of keys. The first
 * pass keeps entries whose key is in the filter, or every entry when the filter is null, and keeps
 * the order in a LinkedHashMap. The second pass copies them into a map presized through
 * TagCodec.capacityFor. Set values are replaced with ServiceTable.copyOf results.
 */
package app.prefs;

import android.content.SharedPreferences;

import collections.ServiceTable;
import collections.TagCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import runtime.ParamChecks;

public final class FilteredPrefs {
    /**
     * Null means no filtering; an empty set keeps nothing.
     */
    private final Set keyFilter;
    private final SharedPreferences prefs;

    public FilteredPrefs(SharedPreferences prefs, Set keyFilter) {
        ParamChecks.requireParam(prefs, "prefs");
        this.prefs = prefs;
        this.keyFilter = keyFilter;
    }

    public final Map getAllEntries() {
        Map allPrefs = this.prefs.getAll();
        ParamChecks.requireValue(allPrefs, "prefs.all");
        Map filtered = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) allPrefs.entrySet()) {
            String key = (String) entry.getKey();
            Set set = this.keyFilter;
            // Example: filter {"a"} over prefs a=1, b=2 keeps only a=1.
            boolean accepted = set != null ? set.contains(key) : true;
            if (accepted) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        Map result = new LinkedHashMap(TagCodec.capacityFor(filtered.size()));
        for (Map.Entry entry : (Set<Map.Entry>) filtered.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Only Set values, such as string sets, go through copyOf; all other values are stored
            // as they are.
            if (value instanceof Set) {
                value = ServiceTable.copyOf((Iterable) value);
            }
            result.put(key, value);
        }
        return result;
    }
}
