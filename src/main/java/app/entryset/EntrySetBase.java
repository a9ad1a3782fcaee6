/*
 * Adapts a set of map entries to the Object-typed collection methods. contains and remove return
 * false for anything that is not a Map.Entry, and otherwise forward to the abstract hasEntry and
 * removeEntry that subclasses supply.
 */
package app.entryset;

import collections.AbstractCollectionBase;
import checks.ParamChecks;

import java.util.Map;

public abstract class EntrySetBase<K, V> extends AbstractCollectionBase<Map.Entry<K, V>> {
    public abstract boolean hasEntry(Map.Entry<? extends K, ? extends V> element);

    public abstract boolean removeEntry(Map.Entry<? extends K, ? extends V> element);

    @Override
    public final boolean contains(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<K, V> obj = (Map.Entry<K, V>) object;
        return containsEntry(obj);
    }

    /**
     * A null argument fails instanceof in contains and never reaches here that way. Direct callers
     * go through ParamChecks.checkNotNull first.
     */
    public final boolean containsEntry(Map.Entry<? extends K, ? extends V> element) {
        ParamChecks.checkNotNull(element, "element");
        return hasEntry(element);
    }

    @Override
    public final boolean remove(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<K, V> obj = (Map.Entry<K, V>) object;
        return removeEntry(obj);
    }

}
