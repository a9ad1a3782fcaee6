/*
 * Decides which features are current from times stored in the app's SharedPreferences file named
 * after the package, under keys that also serve as signature names. Each key maps to a fixed
 * number of days. A feature stays active until its stored time plus that period has passed. When a
 * feature has several keys, the furthest end among them counts. formatExpiry and isExpired apply
 * the same per-key periods to a single given signature and time. hasAccess puts the css check and
 * a separate preference value in front of the adb keys.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LicenseChecker
{
    /**
     * These strings are both SharedPreferences keys and the signature values compared in
     * formatExpiry and isExpired, so renaming one changes both uses.
     */
    private static String cssKey = "css.6m";
    private static String adb100Key = "adb.100";
    private static String adb180Key = "adb.180";
    private static String webcal30Key = "webcal.30";
    private static String webcal100Key = "webcal.100";
    private static String webcal180Key = "webcal.180";
    private static String webcal360Key = "webcal.360";
    private static String ntbcp180Key = "ntbcp.180";

    /**
     * Equals 86,400,000 ms. Because it is a long, products such as 183*ONE_DAY (15,811,200,000)
     * are computed in long arithmetic.
     */
    private static final long ONE_DAY = 24*3600*1000;

    public static String getCssKey()
    {
        return cssKey;
    }

    public static String getNtbcp180Key() {
        return ntbcp180Key;
    }

    /**
     * Returns the formatted end time for a signature, or "" when the signature is null or empty or
     * its end has already passed. The end is expiry plus the key's period; for example,
     * webcal360Key adds 2*183 = 366 days, which is 31,622,400,000 ms.
     */
    public static String formatExpiry(Context context, String signature, long expiry)
    {
        if (null == signature || signature.isEmpty())
            return "";
        // The periods match isExpired key by key: 183 days for ntbcp180, adb180, webcal180 and
        // css; 101 for adb100; 100 for webcal100; 32 for webcal30.
        if (signature.equals(ntbcp180Key)) {
            long exp0 = expiry + 183*ONE_DAY;
            if( exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(adb100Key)) {
            long exp0 = expiry + 101*ONE_DAY;
            if( exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(adb180Key)) {
            long exp0 = expiry + 183*ONE_DAY;
            if( exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }

        if (signature.equals(webcal30Key)) {
            long exp0 = expiry + 32 * ONE_DAY;
            if (exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(webcal100Key)) {
            long exp0 = expiry + 100 * ONE_DAY;
            if (exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(webcal180Key)) {
            long exp0 = expiry + 183 * ONE_DAY;
            if (exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(webcal360Key)) {
            long exp0 = expiry + 2 * 183 * ONE_DAY;
            if (exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        if (signature.equals(cssKey)) {
            long exp0 = expiry + 183*ONE_DAY;
            if( exp0 < System.currentTimeMillis())
                return "";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(exp0);
            return DateUtils.formatDateTime(context, cal);
        }
        // unknown signature: the expiry itself is used
        if (expiry < System.currentTimeMillis())
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(expiry);
        return DateUtils.formatDateTime(context, cal);
    }

    /**
     * Grants access when css is active. Otherwise it grants access while the later of two ends has
     * not passed: the adb100 time plus 100 days, or the adb180 time plus 183 days. If both have
     * passed, it grants access only when the value under the FCMRC_CMTX_7013 resource key is below
     * 1.
     */
    public static boolean hasAccess(Context ctxt)
    {
        if( true == isCssActive(ctxt))
            return true;

        SharedPreferences sharedPref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);
        // Missing keys read as 0. With nothing stored, the adb end falls 183 days after the Unix
        // epoch, which is long past, so the result depends on sigLessPeriod; that is also 0, so
        // access is granted.
        long sigLessPeriod = sharedPref.getLong(ctxt.getString(R.string.FCMRC_CMTX_7013), 0);

        long sigCumExpiry = 0;
        // In this method adb100Key counts 100 days, against 101 in isAdbSubscribed, formatExpiry
        // and isExpired.
        if( sigCumExpiry < sharedPref.getLong(adb100Key, 0) + 100*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(adb100Key, 0) + 100*ONE_DAY;
        if( sigCumExpiry < sharedPref.getLong(adb180Key, 0) + 183*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(adb180Key, 0) + 183*ONE_DAY;

        // The comparison is strict, so an end exactly equal to the current time still counts as
        // active. The checks below compare the same way.
        if(sigCumExpiry < System.currentTimeMillis())
        {
            return sigLessPeriod < 1;
        }
        return true;
    }


    /**
     * Combines the adb keys like hasAccess does, but with 101 days for adb100Key and no fallback,
     * so it returns false when nothing is stored.
     */
    public static boolean isAdbSubscribed(Context ctxt)
    {
        SharedPreferences sharedPref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);

        long sigCumExpiry = 0;
        if( sigCumExpiry < sharedPref.getLong(adb100Key, 0) + 101*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(adb100Key, 0) + 101*ONE_DAY;
        if( sigCumExpiry < sharedPref.getLong(adb180Key, 0) + 183*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(adb180Key, 0) + 183*ONE_DAY;

        if(sigCumExpiry < System.currentTimeMillis())
            return false;
        return true;
    }

    /**
     * Uses only the ntbcp180 time plus 183 days; a missing key gives an end in 1970, so the result
     * is false.
     */
    public static boolean isNtbcpActive(Context ctxt)
    {
        long sigCumExpiry = 0;

        SharedPreferences sharedPref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);

        if( sigCumExpiry < sharedPref.getLong(ntbcp180Key, 0) + 183 * ONE_DAY)
            sigCumExpiry = sharedPref.getLong(ntbcp180Key, 0) + 183 * ONE_DAY;
        if(sigCumExpiry < System.currentTimeMillis())
            return false;
        return true;
    }

    /**
     * hasAccess calls this first, so an active css time grants access whatever the adb keys hold.
     */
    public static boolean isCssActive(Context ctxt)
    {
        long sigCumExpiry = 0;

        SharedPreferences sharedPref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);

        if( sigCumExpiry < sharedPref.getLong(cssKey, 0) + 183 * ONE_DAY)
            sigCumExpiry = sharedPref.getLong(cssKey, 0) + 183 * ONE_DAY;
        if(sigCumExpiry < System.currentTimeMillis())
            return false;
        return true;
    }

    /**
     * Takes the furthest end among the four webcal keys. A webcal30 time T on its own therefore
     * keeps this true until T plus 32 days, whatever the other keys hold.
     */
    public static boolean isWebcalActive(Context ctxt)
    {
        SharedPreferences sharedPref = ctxt.getSharedPreferences(ctxt.getPackageName(), Context.MODE_PRIVATE);
        long sigCumExpiry = 0;
        if( sigCumExpiry < sharedPref.getLong(webcal30Key, 0) + 32*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(webcal30Key, 0) + 32*ONE_DAY;
        if( sigCumExpiry < sharedPref.getLong(webcal100Key, 0) + 100*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(webcal100Key, 0) + 100*ONE_DAY;
        if( sigCumExpiry < sharedPref.getLong(webcal180Key, 0) + 183*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(webcal180Key, 0) + 183*ONE_DAY;
        if( sigCumExpiry < sharedPref.getLong(webcal360Key, 0) + 2*183*ONE_DAY)
            sigCumExpiry = sharedPref.getLong(webcal360Key, 0) + 2*183*ONE_DAY;

        if(sigCumExpiry < System.currentTimeMillis())
            return false;
        return true;
    }

    // returns true for a missing or expired signature
    public boolean isExpired(String signature, long expiry)
    {
        // A null or empty signature counts as expired. A known key adds its period to expiry, and
        // an end equal to the current time is not yet expired.
        if( null == signature || signature.isEmpty())
            return true;

        if (signature.equals(ntbcp180Key)) {
            if( expiry + 183*ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        if (signature.equals(adb100Key)) {
            if( expiry + 101*ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        if (signature.equals(adb180Key)) {
            if( expiry + 183 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        if (signature.equals(webcal30Key)) {
            if( expiry + 32 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        if (signature.equals(webcal100Key)) {
            if( expiry + 100 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        if (signature.equals(webcal180Key)) {
            if( expiry + 183 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }

        if (signature.equals(webcal360Key)) {
            if( expiry + 2*183 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }

        if (signature.equals(cssKey)) {
            if( expiry + 183 *ONE_DAY < System.currentTimeMillis())
                return true;
            return false;
        }
        // unknown signature: the expiry itself is checked
        if( expiry < System.currentTimeMillis())
            return true;
        return false;
    }

    /**
     * Returns a new raw List holding only the css and ntbcp180 keys, in that order. The adb and
     * webcal keys are not included.
     */
    public List listKeys()
    {
        List keysList = new ArrayList();
        keysList.add(LicenseChecker.getCssKey());
        keysList.add(LicenseChecker.getNtbcp180Key());
        return keysList;
    }
}
