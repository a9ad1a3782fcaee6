// Stand-in for the shrunk z8.d_2, ML Kit's GmsDocumentScanningResult (not served here): static
// a(intent) is fromActivityResultIntent, c() getPdf; on the Pdf, b() is getUri. The PDF is the
// result intent's data URI.
package z8;

import android.content.Intent;
import android.net.Uri;

public class d_2 {
    private final Pdf pdf;

    private d_2(Pdf pdf) {
        this.pdf = pdf;
    }

    /**
     * A null intent gives a result whose Pdf has a null uri here, where the library returns null.
     */
    public static d_2 a(Intent data) {
        return new d_2(new Pdf(data == null ? null : data.getData()));
    }

    public Pdf c() {
        return pdf;
    }

    public static class Pdf {
        private final Uri uri;

        Pdf(Uri uri) {
            this.uri = uri;
        }

        public Uri b() {
            return uri;
        }
    }
}
