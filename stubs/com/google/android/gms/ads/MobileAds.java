// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, not served here): starts
// nothing and reports at once that it is ready. a(...) is the same call under its shrunk name,
// with the shrunk listener n3.c_2.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs on the caller's thread before initialize returns; the library calls it
        // later, once initialization finishes.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void a(Context context, n3.c_2 listener) {
        if (listener != null) listener.a(new n3.b_2() { });
    }
}
