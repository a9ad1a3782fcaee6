/*
 * isEnabled returns false for every context.
 */
package app.dialog;

import android.content.Context;

public class FeatureGate
{
    public boolean isEnabled(Context context)
    {
        return false;
    }
}
