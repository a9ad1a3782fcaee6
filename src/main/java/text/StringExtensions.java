/*
 * Forwards to kotlin's substringAfterLast: the text after the last delimiter, or the fallback when
 * the delimiter is absent.
 */
package text;

import kotlin.text.StringsKt;

/**
 * String helpers of kotlin's text package.
 */
public abstract class StringExtensions {
    public static String substringAfterLast(String value, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(value, delimiter, missingDelimiterValue);
    }
}
