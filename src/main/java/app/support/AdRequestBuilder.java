/*
 * Reads IAB TCF consent strings from the default shared preferences, decides whether consent is
 * sufficient, and builds ad requests whose extras bundle carries a non-personalized flag of "0"
 * when hasFullAdConsent passes and "1" otherwise. isPurposeGranted reads one position of a '0'/'1'
 * string. allPurposesGranted and hasAnyConsent apply it across purpose lists and combine it with
 * the vendor result for position 755. Both build methods re-read preferences on every call, so a
 * consent change takes effect on the next request.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import gmin.app.reservations.ts.free.R;

/**
 * Helper to construct ad requests based on TCF consent (IAB Transparency and
 * Consent Framework). Ad requests include the non-personalized ads flag (NPA)
 * when full ad consent isn't given.
 */
public class AdRequestBuilder {

    /**
     * Positions are 1-based: purpose 3 in "1011" reads index 2, which is '1', so the result is
     * true, while purpose 2 reads '0' and gives false. A null string, or one shorter than
     * purposeId, counts as not granted, which is also how vendor position 755 fails on a short
     * vendor string.
     */
    private boolean isPurposeGranted(String consentString, int purposeId) {
        if (consentString == null) return false;
        return consentString.length() >= purposeId && consentString.charAt(purposeId - 1) == '1';
    }


    /**
     * Every listed purpose must be '1' in consentStr. Once they all pass, the vendor flag alone
     * decides the result, so an empty list returns vendorGranted.
     */
    private boolean allPurposesGranted(java.util.List<Integer> purposeIds, String consentStr, boolean vendorGranted) {
        for (int id : purposeIds) {
            if (!isPurposeGranted(consentStr, id)) {
                return false;
            }
        }
        return vendorGranted;
    }

    /**
     * Each purpose passes if it has consent together with vendor consent, or legitimate interest
     * together with vendor legitimate interest. The first purpose with neither returns false, and
     * an empty list returns true.
     */
    private boolean hasAnyConsent(java.util.List<Integer> purposeIds, String consentStr, String consentStr2, boolean vendorGranted, boolean vendorGranted2) {
        for (int id : purposeIds) {
            boolean hasConsent = isPurposeGranted(consentStr, id) && vendorGranted;
            boolean hasLegit = isPurposeGranted(consentStr2, id) && vendorGranted2;
            if (!hasConsent && !hasLegit) {
                return false;
            }
        }
        return true;
    }

    public boolean hasBasicAdConsent(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Reads the standard IABTCF keys by literal name, whereas hasFullAdConsent reads its keys
        // from string resources. A missing key yields an empty string, which grants nothing.
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // Consent and legitimate interest of vendor 755
        boolean googleConsent = isPurposeGranted(vendorConsents, 755);
        boolean googleLI = isPurposeGranted(vendorLI, 755);

        java.util.List<Integer> basicPurposes = java.util.Arrays.asList(2, 7, 9, 10);
        return hasAnyConsent(basicPurposes, purposeConsents, purposeLI, googleConsent, googleLI);
    }

    public boolean hasFullAdConsent(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_pc),"");
        String vendorConsents = prefs.getString(context.getString(R.string.shPref_iabtcf_vc),"");
        String vendorLI = prefs.getString(context.getString(R.string.shPref_iabtcf_vli),"");
        String purposeLI = prefs.getString(context.getString(R.string.shPref_iabtcf_pli),"");

        // Consent and legitimate interest of vendor 755
        boolean googleConsent = isPurposeGranted(vendorConsents, 755);
        boolean googleLI = isPurposeGranted(vendorLI, 755);

        // All purposes require Consent (IDs 1, 3, 4)
        java.util.List<Integer> fullConsentPurposes = new java.util.ArrayList<>();
        fullConsentPurposes.add(1);
        fullConsentPurposes.add(3);
        fullConsentPurposes.add(4);
        boolean allConsented = allPurposesGranted(fullConsentPurposes, purposeConsents, googleConsent);

        // Each of purposes 2, 7, 9, 10 needs Consent or Legitimate Interest
        java.util.List<Integer> legOptionalPurposes = new java.util.ArrayList<>();
        legOptionalPurposes.add(2);
        legOptionalPurposes.add(7);
        legOptionalPurposes.add(9);
        legOptionalPurposes.add(10);
        boolean anyLI = hasAnyConsent(legOptionalPurposes, purposeConsents, purposeLI, googleConsent, googleLI);

        return allConsented && anyLI;
    }

    public h3.g_2 buildAdRequest(Context context) {
        try {
            Bundle extras = new Bundle();

            // Only the npa value differs between the branches. Any exception thrown while reading
            // consent or building returns null, so callers must handle a null request.
            if (hasFullAdConsent(context)) {
                extras.putString(context.getString(R.string.adRequest_params_npa), "0");
                return ((h3.g_2.a_2) new h3.g_2.a_2().c(AdMobAdapter.class, extras)).k();
            } else {
                extras.putString(context.getString(R.string.adRequest_params_npa), "1");
                return ((h3.g_2.a_2) new h3.g_2.a_2().c(AdMobAdapter.class, extras)).k();
            }

        } catch (Exception e) {
            return null;
        }
    }

    public h3.g_2 buildCollapsibleAdRequest(Context context, boolean startsCollapsed) {
        try {
            Bundle extras = new Bundle();
	    if (startsCollapsed) {
		extras.putString("collapsible","top");
	    } else {
		extras.putString("collapsible","bottom");
	    }	    
            // A fresh random UUID on every call gives each collapsible request its own id. The
            // consent flag is then added exactly as in buildAdRequest, with the same null result
            // on any exception.
            extras.putString("collapsible_request_id", java.util.UUID.randomUUID().toString());

            if (hasFullAdConsent(context)) {
                extras.putString(context.getString(R.string.adRequest_params_npa), "0");
                return ((h3.g_2.a_2) new h3.g_2.a_2().c(AdMobAdapter.class, extras)).k();
            } else {
                extras.putString(context.getString(R.string.adRequest_params_npa), "1");
                return ((h3.g_2.a_2) new h3.g_2.a_2().c(AdMobAdapter.class, extras)).k();
            }

        } catch (Exception e) {
            return null;
        }
    }
}
