// Stand-in for the shrunk u3.a_2, Google Mobile Ads' InterstitialAd (not served here): b(...) is
// load, and with no ad served here it always reports that no ad was filled; c is
// setFullScreenContentCallback and e is show, on an ad that is never loaded.
package u3;

import android.app.Activity;
import android.content.Context;

public abstract class a_2 {
    /** Error code 3 is the library's "no fill". */
    public static void b(Context context, String adUnitId, h3.g_2 request, b_2 loadCallback) {
        loadCallback.a(new h3.l_2(3, "No ad to show."));
    }

    public abstract void c(h3.k_2 callback);

    public abstract void e(Activity activity);
}
