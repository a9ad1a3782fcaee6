// Stand-in for the shrunk h3.b_2, Google Mobile Ads' AdError (not served here).
package h3;

/**
 * No getters here; the library's AdError offers getCode and getMessage.
 */
public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
