/*
 * Activity that shows the message-template list by applying the theme, inflating the layout and
 * placing the templates fragment in its container.
 */
package gmin.app.reservations.ts.free.msgtpl;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gmin.app.reservations.ts.free.R;

import app.support.ThemeUtils;

import app.sms.MsgTemplatesFragment;

public class ActMsgTemplates extends FragmentActivity
{
@Override
protected void onCreate(Bundle savedInstanceState){
super.onCreate(savedInstanceState);
ThemeUtils.applyActivityTheme(this);
setContentView(R.layout.thm_act_main2);
ThemeUtils.applyEdgeToEdgeInsets(this, R.id.act_layout);

// Only on a first start; after recreation the fragment manager restores the existing fragment, so
// adding it again would stack a duplicate.
if(savedInstanceState==null)
        getSupportFragmentManager().beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.fragment_container, MsgTemplatesFragment.class, null)
            .commit();

}

}
