// Stand-in for the shrunk k7.q_2, Firebase components' Dependency (not served here): j(type) is
// required, m(type) is setOf.
package k7;

public final class q_2 {
    private final Class<?> type;
    private final boolean set;

    private q_2(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    public static q_2 j(Class<?> type) {
        return new q_2(type, false);
    }

    public static q_2 m(Class<?> type) {
        return new q_2(type, true);
    }
}
