/*
 * Returns its argument unchanged for inline use, or throws NullPointerException on null.
 */
package checks;

/**
 * Null checks for values that must be present.
 */
public abstract class NotNullChecks {
    public static <T> T require(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
