// Stand-in for the shrunk l6.b_2, the User Messaging Platform's ConsentForm (not served here):
// a(activity, listener) is show; a_2 is OnConsentFormDismissedListener.
package l6;

import android.app.Activity;

public interface b_2 {
    void a(Activity activity, a_2 dismissedListener);

    interface a_2 {
        void a(e_2 formError);
    }
}
