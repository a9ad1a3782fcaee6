/*
 * Shows the groups pager screen: it applies the app theme, inflates the container layout, fits it
 * edge to edge and places GroupsPagerFragment in the fragment container.
 */
package gmin.app.reservations.ts.free.grps;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gmin.app.reservations.ts.free.R;

import app.ui.groupsort.GroupsPagerFragment;
import app.support.ThemeUtils;

public class ActGrps extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(this);
        setContentView(R.layout.thm_act_main2);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container, GroupsPagerFragment.class, null)
                    .commit();
        }
    }
}
