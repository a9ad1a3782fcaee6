// Stand-in for the shrunk z8.b_2, ML Kit's GmsDocumentScannerOptions (not served here), and its
// Builder a_2: b(flag) is setGalleryImportAllowed, c(format) setResultFormats, d(mode)
// setScannerMode, a() build.
package z8;

public class b_2 {
    private final boolean galleryImportAllowed;
    private final int resultFormat;
    private final int scannerMode;

    b_2(boolean galleryImportAllowed, int resultFormat, int scannerMode) {
        this.galleryImportAllowed = galleryImportAllowed;
        this.resultFormat = resultFormat;
        this.scannerMode = scannerMode;
    }

    public static class a_2 {
        private boolean galleryImportAllowed;
        private int resultFormat;
        private int scannerMode;

        public a_2 b(boolean allowed) {
            galleryImportAllowed = allowed;
            return this;
        }

        public a_2 c(int format) {
            resultFormat = format;
            return this;
        }

        public a_2 d(int mode) {
            scannerMode = mode;
            return this;
        }

        public b_2 a() {
            return new b_2(galleryImportAllowed, resultFormat, scannerMode);
        }
    }
}
