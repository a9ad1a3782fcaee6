/*
 * Decides what follows when the consent form shown by ConsentLoadCallback is dismissed: continue
 * to the next activity, or show the form again. It reaches CsAppStartActivity and the host
 * activity only through the ConsentLoadCallback that created it.
 */
package gmin.app.reservations.ts.free;

import androidx.annotation.Nullable;

import app.support.AdRequestBuilder;

class ConsentDismissCallback implements l6.b_2.a_2
{
    final ConsentLoadCallback loadCallback;
    ConsentDismissCallback(ConsentLoadCallback callback)
    {
        this.loadCallback = callback;
    }
    /**
     * The formError argument is not read; the choice depends only on consentInfo.a() and
     * hasBasicAdConsent.
     */
    @Override
    public void a(@Nullable l6.e_2 formError)
    {
        // Status 3 allows leaving only when hasBasicAdConsent returns true. Every other status shows
        // the form again.
        if(loadCallback.starter.consentInfo.a() == 3)
        {
            AdRequestBuilder f = new AdRequestBuilder();
            boolean required = f.hasBasicAdConsent(loadCallback.hostActivity);
            if(required == true)
            {
                loadCallback.starter.launchNextActivity(loadCallback.hostActivity, "onConsentFormDismissed()");
            }
            else
            {
                loadCallback.starter.showConsentForm(loadCallback.hostActivity);
            }
        }
        else
        {
            loadCallback.starter.showConsentForm(loadCallback.hostActivity);
        }


    }
}
