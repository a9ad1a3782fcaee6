/*
 * Drives an animated footer menu on an activity. A toggle button (ft_menu) animates
 * footer_btns_layout open or closed and reports each toggle to an optional Handler.Callback, and a
 * separate info bar (listview_footerA) can be animated away. attach must run first: it stores the
 * callback and calls setUpMenu, which loads both animations into fields, puts the menu into its
 * closed state and installs the click listener that uses those fields. The visibility of
 * footer_btns_layout is the only open/closed state, and the animations change it only at their
 * start or end.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.reservations.ts.free.R;

public class FooterMenu
{
    /**
     * Played to open the button row; setUpMenu loads it, and the toggle reuses this same instance
     * on every opening tap.
     */
    private Animation menuOutAnim;
    private Animation menuInAnim;
    /**
     * Gets one Message per toggle, with arg1 1 when opening and 0 when closing; when null, toggles
     * are not reported.
     */
    Handler.Callback callback;


    /**
     * The bar is set to GONE only when the animation ends, so it stays visible and keeps its space
     * while animating.
     */
    private void  hideInfoBar(final Activity activity)
    {
        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_hide_fotter_infobar);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                activity.findViewById(R.id.listview_footerA).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        activity.findViewById(R.id.listview_footerA).startAnimation(anim);
    }


    public  void  hideInfoBarIfVisible(final Activity activity)
    {
        // Visibility stays VISIBLE until the hide animation finishes, so a second call during the
        // animation passes this check and restarts it.
        if (activity.findViewById(R.id.listview_footerA).getVisibility() == View.VISIBLE)
        {
            hideInfoBar(activity);
        }
    }

    public  void  setUpMenu(final Activity activity)
    {
        // Loaded with the application context and kept in fields so the click listener can start
        // the same instances on each tap.
        menuOutAnim  = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_out);

        menuOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Opening makes the row visible as soon as the animation starts so the buttons are
                // drawn while they move; the icon switches only at the end.
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundHide_ico));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        menuInAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_in);

        menuInAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            // Closing leaves the row visible for the whole animation and hides it at the end;
            // INVISIBLE, not GONE, is the value the click listener tests for the closed state.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                //now change visibility
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
        // Starts closed, in the same INVISIBLE state that the click listener reads as closed.
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.ft_menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Message msg = new Message();

                // While the closing animation runs, the row is still VISIBLE, so a tap then counts
                // as another close and restarts menuInAnim.
                if (activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE)
                {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(menuOutAnim);
                    msg.arg1 = 1;
                }
                else
                {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(menuInAnim);
                    msg.arg1 = 0;
                }

                // The callback runs directly on the click's thread, not posted through a Handler.
                if (callback != null)
                {
                    callback.handleMessage(msg);
                }
            }
        });
    }


    /**
     * A later call replaces the callback and reloads the animations and the click listener.
     */
    public void attach(final Activity activity, Handler.Callback back)
    {
        callback = back;

        setUpMenu(activity);
    }




}
