package gmin.app.reservations.ts.free.grps;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gmin.app.reservations.ts.free.R;

import app.ui.groupsort.GroupsPagerFragment;
import support.DialogSizer;

public class ActGrps extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogSizer.applyActivityTheme(this);
        setContentView(R.layout.thm_act_main2);
        DialogSizer.applyEdgeToEdgeInsets(this, R.id.act_layout);
        if (savedInstanceState == null) {
            // The pager fragment is added only on first creation. After a recreation the fragment
            // manager restores the one already there, and adding it again would stack a duplicate.
            j0().o()
                    .t(true)
                    .d(R.id.fragment_container, GroupsPagerFragment.class, null)
                    .h();
        }
    }
}
