/*
 * Sets up ads for the given activity from an AsyncTask whose background step only posts one
 * Runnable to the caller's Handler, so the SDK call, the optional banner request and the
 * interstitialAd load run later on the handler's thread. The banner path runs only when an AdView
 * was passed to the constructor. Both the interstitial load and showInterstitial require a
 * non-zero long under the R.string.FCMRC_CMTX_7118 key in the package-named preferences. A
 * successful load fills interstitialAd for showInterstitial, while adEnabled is switched by
 * disableAds, enableAds and the callback given to RemoteConfigManager.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.dialog.NetworkUtils;

import gmin.app.reservations.ts.free.R;

/**
 * No progress is published and the result is always 1; the real work is deferred to the handler.
 */
public class InterstitialAdTask extends AsyncTask<Object, Integer, Integer> {

    /* Constants */

    // Ad unit id of the interstitial ad.
    final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /* Private Variables */

    // The interstitial ad instance.
    private u3.a_2 interstitialAd;

    // The adView instance.
    private AdView adView;

    // Ad showed is true.
    private boolean adShown = false;

    // Ad enabled is true.
    private boolean adEnabled = true;

    // The activity of the caller.
    Activity activity;

    // LinearLayout working as content holder A.
    LinearLayout contentALayout = null;

    // LinearLayout working as content holder B.
    LinearLayout contentBLayout = null;

    // The handler passed from caller.
    Handler handler;

    // The message callback passed to the RemoteConfigManager instance.
    // It updates the 'adEnabled' flag from the message's arg1.
    Handler.Callback messageCallback = new Handler.Callback() {

        // A null message is ignored; arg1 0 turns adEnabled off, 1 turns it on, and any other
        // value leaves it as it was. Returning false means, under Handler.Callback rules, that the
        // message is not marked as consumed.
        @Override
        public boolean handleMessage ( Message msg ) {

            if ( msg == null )
                return false;

            if ( msg.arg1 == 0 )
                adEnabled = false;
            else if ( msg.arg1 == 1 )
                adEnabled = true;

            return false;
        }
    };



    /*
     * Preset values.
     */
    public InterstitialAdTask ( Activity activity, Handler handler ) {

        this.activity = activity;
        // No AdView here, so the posted Runnable skips the banner block.
        this.adView = null;
        this.interstitialAd = null;
        this.handler = handler;

        // Init the contentALayout and the contentBLayout.
        contentALayout = activity.findViewById(R.id.content_A_ll);
        // findViewById returns null when the activity's current layout lacks these ids, so both
        // fields can be null, for instance if the task is built before the layout is set.
        contentBLayout = activity.findViewById(R.id.content_B_ll);

    }

    /*
     * Preset values, with an AdView to load a banner into.
     */
    public InterstitialAdTask ( Activity activity, Handler handler, AdView adView ) {

        this.activity = activity;
        // When non-null, the posted Runnable attaches a listener to this view and requests a
        // banner into it.
        this.adView = adView;
        this.interstitialAd = null;
        this.handler = handler;

        // Init the contentALayout and the contentBLayout.
        contentALayout = activity.findViewById(R.id.content_A_ll);
        contentBLayout = activity.findViewById(R.id.content_B_ll);

    }

    @Override
    protected void onPreExecute() {

        return;

    }

    /*
     * Post the ads setup and the interstitial loading to the handler.
     */
    @Override
    protected Integer doInBackground( Object... objects ) {

        // Always 1; it says nothing about whether any ad loaded, since loading happens only after
        // this method has returned.
        Integer lvResult = 1;

        // The Runnable runs later on the handler's thread, so everything inside happens after
        // doInBackground has returned.
        handler.post(
                new Runnable() {

                    @Override
                    public void run() {

                        // Initialize the Mobile Ads SDK.
                        MobileAds.a(activity, new n3.c_2() {
                            @Override
                            public void a( n3.b_2 initStatus ) {

                            }
                        });

                        AdRequestBuilder adRequestBuilder = new AdRequestBuilder();

                        NetworkUtils.getNetworkState( activity );

                        if ( adView != null ) {

                            // Each override only delegates to super, so this listener adds no
                            // behavior of its own.
                            adView.setAdListener(new h3.d_2() {

                                @Override
                                public void d0() {

                                    super.d0();

                                }

                                @Override
                                public void f ( h3.l_2 p0 ) {

                                    super.f( p0 );

                                }

                                @Override
                                protected void finalize() throws Throwable {

                                    super.finalize();

                                }

                                @Override
                                public void j() {

                                    super.j();

                                }

                                @Override
                                public void l() {

                                    super.l();

                                }

                            });

                            // A null request skips the banner load without error.
                            h3.g_2 adRequest = adRequestBuilder.buildAdRequest(activity);

                            if( adRequest != null )
                                adView.b(adRequest);

                        }//if ( adView != null )

                        try {

                            // A second request is built for the interstitial rather than reusing
                            // the banner's one.
                            h3.g_2 adRequest = adRequestBuilder.buildAdRequest(activity);

                            Context context = activity;

                            SharedPreferences sharedPref = context.getSharedPreferences(
                                    context.getPackageName(),
                                    Context.MODE_PRIVATE);

                            // Both a non-null request and a non-zero stored long are needed; a
                            // missing key reads as 0 and suppresses the load.
                            if ( adRequest != null &&
                                    sharedPref.getLong(
                                            activity.getString(R.string.FCMRC_CMTX_7118),
                                            0 ) != 0 )

                                u3.a_2.b(
                                        activity,
                                        adUnitId,
                                        adRequest,
                                        new u3.b_2() {

                                            @Override
                                            public void a( h3.l_2 adError ) {

                                                // After this, showInterstitial returns 1 because
                                                // interstitialAd is null.
                                                interstitialAd = null;

                                            }

                                            @Override
                                            public void b( Object ad ) {

                                                onInterstitialLoaded( (u3.a_2) ad );

                                            }

                                            public void onInterstitialLoaded( u3.a_2 ad ) {

                                                // Stores the ad for showInterstitial, then registers
                                                // a callback object on it whose b schedules
                                                // finishing the activity and whose e drops the
                                                // stored ad.
                                                interstitialAd = ad;

                                                interstitialAd.c(new h3.k_2() {

                                                    @Override
                                                    public void b() {

                                                        // Close the activity shortly afterwards.
                                                        if ( activity != null ) {

                                                            try {

                                                                // activity.finish runs 600 ms after b, posted on the
                                                                // same handler; any exception while posting is
                                                                // swallowed.
                                                                handler.postDelayed(
                                                                        new Runnable() {

                                                                            @Override
                                                                            public void run() {
                                                                                activity.finish();
                                                                            }

                                                                        },
                                                                    600 );
                                                            } catch ( Exception ex ) {


                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void c( h3.b_2 adError ) {


                                                    }

                                                    @Override
                                                    public void e() {


                                                        // From here on showInterstitial returns 1 until
                                                        // another load stores an ad.
                                                        interstitialAd = null;

                                                    }
                                                });

                                            }//public void onInterstitialLoaded( u3.a_2 ad )
                                        });

                        } catch ( Exception ex ) {

                        }

                    }//public void run()

                });

        return lvResult;
    }

    /*
     * Disable the ads.
     */
    public void disableAds() {

        adEnabled = false;

    }

    /*
     * Enable the Ads, using a callback.
     */
    public void enableAds() {

        // Set to true before the fetch, so the flag reads as enabled until messageCallback
        // receives arg1 0.
        adEnabled = true;

        // Contact the Remote Config Manager via its callback.
        RemoteConfigManager lvRemoteConfigManager = new RemoteConfigManager();

        // A new RemoteConfigManager is created on each call, and its reply reaches
        // messageCallback.
        lvRemoteConfigManager.fetchRemoteConfig( activity, messageCallback );

    }

    /*
     * Show the loaded interstitial ad. Returns 0 if it was shown, else 1.
     */
    public int showInterstitial() {

        // Stays 1 when there is no loaded ad or no activity.
        int lvResult = 1;

        if( interstitialAd != null && activity != null ) {

            try {

                // Check the stored flag that enables the interstitial.
                Context context = activity;

                SharedPreferences sharedPref = context.getSharedPreferences(
                        context.getPackageName(),
                        Context.MODE_PRIVATE);

                // Same preference test as the load: a zero or missing value returns 1 without
                // touching the ad.
                if( sharedPref.getLong(
                            activity.getString(R.string.FCMRC_CMTX_7118),
                            0) == 0)
                    return 1;

                // Ads are enabled.
                interstitialAd.e(activity);

                // 0 only after interstitialAd.e returns without throwing; any exception yields 1.
                lvResult = 0;

            } catch( Exception ex ) {

                lvResult = 1;
            }

        }

        return lvResult;
    }

}
