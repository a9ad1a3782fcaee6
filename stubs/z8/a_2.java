// Stand-in for the shrunk z8.a_2, ML Kit's GmsDocumentScanner (not served here): b(activity) is
// getStartScanIntent, a task that gives the scanner's IntentSender.
package z8;

import android.app.Activity;

import app.tasks.Task;

public interface a_2 {
    Task b(Activity activity);
}
