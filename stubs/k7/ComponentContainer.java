// Stand-in for Firebase components' ComponentContainer (not served here; the code names it only
// through lambdas): a(type) is get, g(type) is setOf.
package k7;

import java.util.Set;

public interface ComponentContainer {
    <T> T a(Class<T> type);

    <T> Set<T> g(Class<T> type);
}
