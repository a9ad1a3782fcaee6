// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads,
// not served here).
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the library's status also gives getAdapterStatusMap.
 */
public interface InitializationStatus {
}
