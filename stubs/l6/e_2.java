// Stand-in for the shrunk l6.e_2, the User Messaging Platform's FormError (not served here):
// a() is getErrorCode (1 internal error, 2 internet error, 3 invalid operation, 4 time-out).
package l6;

public class e_2 {
    private final int errorCode;
    private final String message;

    public e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Only the code can be read here; the library's FormError also has getMessage.
     */
    public int a() {
        return errorCode;
    }
}
