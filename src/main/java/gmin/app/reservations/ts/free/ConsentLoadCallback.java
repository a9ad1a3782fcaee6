/*
 * Receives the loaded consent form, stores it in the starter's consentForm, and either shows it or
 * continues startup. When consentInfo.a() returns 2 the form is always shown; otherwise it is
 * shown only if hasBasicAdConsent returns false. Showing it sets consentStage to stageSecond and
 * passes a ConsentDismissCallback wrapping this object, which carries starter and hostActivity to
 * the dismissal.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.support.AdRequestBuilder;

class ConsentLoadCallback implements l6.f_2.b_2
{
    final CsAppStartActivity starter;
    final Activity hostActivity;

    ConsentLoadCallback(CsAppStartActivity starter, Activity hostActivity)
    {
        this.starter = starter;
        this.hostActivity = hostActivity;
    }
    @Override
    public void a(@NonNull l6.b_2 consentForm)
    {
        AdRequestBuilder f = new AdRequestBuilder();
        boolean formRequired;
        starter.consentForm = consentForm;
        // status 2: consent required
        if(starter.consentInfo.a() == 2)
        {
            starter.consentStage = starter.stageSecond;
            starter.consentForm.a(hostActivity, new ConsentDismissCallback(this));
        }
        else
        {
            // A true result skips the form and launches the next activity directly.
            formRequired = f.hasBasicAdConsent(hostActivity);
            if(formRequired == true)
            {
                starter.launchNextActivity(hostActivity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
            }
            else
            {
                starter.consentStage = starter.stageSecond;
                starter.consentForm.a(hostActivity, new ConsentDismissCallback(this));
            }
        }


    }
}
