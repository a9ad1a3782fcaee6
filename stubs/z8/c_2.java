// Stand-in for the shrunk z8.c_2, ML Kit's GmsDocumentScanning (not served here): a(options) is
// getClient. No scanner module is installed here, so the start task always fails, as the
// library's does on a device without it.
package z8;

import app.tasks.TaskCompletionSource;

public final class c_2 {
    private c_2() {
    }

    /**
     * options is ignored here, while the library's client scans by it.
     */
    public static a_2 a(b_2 options) {
        return activity -> {
            TaskCompletionSource source = new TaskCompletionSource();
            source.setException(new IllegalStateException("No document scanner module here."));
            return source.getTask();
        };
    }
}
