/*
 * Shows a screen whose main content is the theme chooser fragment, applying the activity theme
 * first and edge-to-edge insets once the layout is set.
 */
package gmin.app.reservations.ts.free.thm2;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gmin.app.reservations.ts.free.R;

import app.support.ThemeUtils;

import app.theme.ThemeChooserFragment;

public class ActThemes2 extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(this);
        setContentView(R.layout.thm_act_main2);
        ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Load the ThemeChooserFragment as the main content
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.fragment_container, ThemeChooserFragment.class, null).commit();
        }
    }
}
