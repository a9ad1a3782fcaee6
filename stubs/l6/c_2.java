// Stand-in for the shrunk l6.c_2, the User Messaging Platform's ConsentInformation (not served
// here): a() is getConsentStatus (0 unknown, 1 not required, 2 required, 3 obtained),
// b(...) requestConsentInfoUpdate, c() isConsentFormAvailable; b_2 and a_2 are its success and
// failure listeners.
package l6;

import android.app.Activity;

public interface c_2 {
    int a();

    void b(Activity activity, d_2 params, b_2 successListener, a_2 failureListener);

    boolean c();

    interface a_2 {
        void a(e_2 formError);
    }

    interface b_2 {
        void a();
    }
}
