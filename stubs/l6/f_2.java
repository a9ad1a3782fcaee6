// Stand-in for the shrunk l6.f_2, the User Messaging Platform (not served here): a(context) is
// getConsentInformation, b(...) loadConsentForm; b_2 and a_2 are the form's load success and
// failure listeners. There is no consent server here, so, as the library does offline, every
// request fails with error 2 (internet error), delivered on the main thread; the status stays
// unknown and no form is available.
package l6;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f_2 {
    private static final int INTERNET_ERROR = 2;

    private f_2() {
    }

    public static c_2 a(Context context) {
        return new c_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void b(Activity activity, d_2 params, c_2.b_2 successListener, c_2.a_2 failureListener) {
                new Handler(Looper.getMainLooper()).post(() -> failureListener.a(noServer()));
            }

            @Override
            public boolean c() {
                return false;
            }
        };
    }

    public static void b(Context context, b_2 successListener, a_2 failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> failureListener.b(noServer()));
    }

    private static e_2 noServer() {
        return new e_2(INTERNET_ERROR, "No consent server here.");
    }

    public interface a_2 {
        void b(e_2 formError);
    }

    public interface b_2 {
        void a(l6.b_2 consentForm);
    }
}
