/*
 * Drives an employee button and a companion name button on an activity. Each click on the employee
 * button plays one of two loaded animations on the name button, depending on whether the name
 * button is currently invisible. The animation listeners switch the name button's visibility and
 * swap the employee button's themed icon, and the icon chosen after the second animation depends
 * on selectedId. bind must run once the activity's layout holds both views, and calling
 * setSelectedId before bind sets the initial icon.
 */
package app.support;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.reservations.ts.free.R;

public class EmployeeButtonAnimator {
    /**
     * -1 is the initial value and selects the ...All_ico attribute, both in bind and at the end of
     * showAnimation; any other id selects the plain workstation icon.
     */
    private long selectedId = -1;
    private Animation hideAnimation;
    private Animation showAnimation;

    public void setSelectedId(long id) {
        selectedId = id;
    }

    public void bind(final Activity activity) {
        hideAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_employee_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // hideAnimation is started only while the name button is invisible, and it makes
                // that button visible as soon as it starts, so the animation plays on a shown
                // view.
                activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundWorkstationHide_ico));
            }
        });

        showAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_employee_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The name button is hidden only at the end of showAnimation, so it stays visible
                // while the animation runs; the next click then starts hideAnimation again.
                activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);
                if (selectedId == -1) {
                    ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundWorkstationAll_ico));
                }
                else {
                    ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundWorkstation_ico));
                }
            }
        });

        if (selectedId == -1) {
            ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundWorkstationAll_ico));
        }
        else {
            ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundWorkstation_ico));
        }
        activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.cp_employee_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility read here is the only state that picks which animation runs;
                // selectedId affects icons only.
                if (activity.findViewById(R.id.cp_employee_name_btn).getVisibility() == View.INVISIBLE) {
                    activity.findViewById(R.id.cp_employee_name_btn).startAnimation(hideAnimation);
                }
                else {
                    activity.findViewById(R.id.cp_employee_name_btn).startAnimation(showAnimation);
                }
            }
        });
    }
}
