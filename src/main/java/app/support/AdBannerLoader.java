/*
 * Places an adaptive anchored banner into a caller-supplied LinearLayout. Each public entry point
 * starts Mobile Ads SDK initialization, replaces the container's contents with a new AdView, sets
 * the ad unit and calls loadAd. loadAd sizes the view from the screen width through computeAdSize
 * and picks the request builder call from a three-state Boolean. No state is kept between calls.
 */
package app.support;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdBannerLoader {

    /**
     * Converts the display's pixel width to density-independent units, truncating. For example,
     * 1080 px at density 2.625 gives 411.43, which is cast to 411. The anchored adaptive size is
     * computed for the orientation current at call time.
     */
    private AdSize computeAdSize(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    // A null flag builds the default request; otherwise the flag is passed on to the request builder.
    private void loadAd(Activity activity, AdView adView, Boolean nonPersonalized) {
        AdRequestBuilder adBuilder = new AdRequestBuilder();

        // The size is set before the request is loaded, because the view needs its size before
        // loading starts.
        adView.setAdSize(computeAdSize(activity));
        if (nonPersonalized == null)
            adView.loadAd(adBuilder.buildAdRequest(activity));
        else
            adView.loadAd(adBuilder.buildCollapsibleAdRequest(activity, nonPersonalized));
    } //loadAd

    public void showAd(Activity activity, LinearLayout adcontainer) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            // The completion listener is empty, so the banner setup below does not wait for
            // initialization to finish.
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        // Clearing first means a repeated call replaces the earlier banner instead of stacking a
        // second AdView in the container.
        adcontainer.removeAllViews();
        AdView adView = new AdView(activity);
        adcontainer.addView(adView);
        // The ad unit is assigned here so it is in place before the request issued inside loadAd.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Null selects the default request path in loadAd.
        loadAd(activity,adView,null);

    } //showAd

    /**
     * Same setup as showAd; only the flag handed to loadAd differs.
     */
    public void showNonPersonalizedAd(Activity activity, LinearLayout adcontainer) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        adcontainer.removeAllViews();
        AdView adView = new AdView(activity);
        adcontainer.addView(adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Passing false, rather than null, takes the collapsible request path (collapsing at the bottom).
        loadAd(activity,adView,false);

    } //showNonPersonalizedAd

} //class
