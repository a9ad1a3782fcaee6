// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not served here): a real,
// empty view that layouts can hold and code can add; it loads no ad. The code calls its
// lifecycle both by name and by the shrunk names a (destroy), b (loadAd), c (pause), d (resume).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private h3.d_2 adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSize(AdSize adSize) {
        // The size can be set again here; the library's AdView throws IllegalStateException once a
        // size is already set.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // The same holds for the ad unit id, which the library lets be set only once.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(h3.d_2 adListener) {
        this.adListener = adListener;
    }

    /** No ad is served here, so the request is dropped and the view stays empty. */
    public void loadAd(h3.g_2 adRequest) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void a() {
        destroy();
    }

    public void b(h3.g_2 adRequest) {
        loadAd(adRequest);
    }

    public void c() {
        pause();
    }

    public void d() {
        resume();
    }
}
