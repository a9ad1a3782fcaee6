/*
 * Receives a scrolled view with its new and previous offsets.
 */
package gmin.app.reservations.ts.free;

import android.view.View;

interface ScrollSyncListener {
    void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
}
