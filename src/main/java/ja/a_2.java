/*
 * Lists three coroutine state constants and keeps an entries object.
 */
package ja;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final app.enums.EnumEntries x = app.enums.EnumEntriesKt.createEnumEntries(values());
}
