/*
 * Lets the user pick one of seven UI themes by paging through preview images. A ViewPager2 backed
 * by ThemePagerAdapter shows one ThemePreviewFragment per theme index, and tab titles come from
 * ThemeUtils.getThemeName. The OK button returns the chosen index to the calling activity, or -1
 * when it equals the current theme. It also saves the index as the next theme and finishes the
 * activity.
 */
package app.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.support.ThemeUtils;
import gmin.app.reservations.ts.free.R;

public class ThemeChooserFragment extends Fragment {
    ViewPager2 viewPager;
    ThemePagerAdapter pagerAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup happens here because the views exist only after onCreateView, and the adapter
        // takes this fragment as its host.
        pagerAdapter = new ThemePagerAdapter(this);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        // attach ties each tab position to the pager page at that position, with the theme name
        // for that position as the tab text.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(ThemeUtils.getThemeName(requireActivity(),
                        position))).attach();

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current theme index is compared with the page on screen to choose the idx
                // extra.
                int existingTheme = ThemeUtils.getThemeIndex(requireActivity());
                Intent i = new Intent();
                i.putExtra("idx", viewPager.getCurrentItem());
                // Example: current theme 2 with page 4 on screen gives idx 4; page 2 gives idx -1.
                if( existingTheme != viewPager.getCurrentItem() ) {
                    i.putExtra("idx", viewPager.getCurrentItem());
                } else {
                    i.putExtra("idx", -1);
                }
                requireActivity().setResult(Activity.RESULT_OK, i);
                // Saved whether or not it changed; the activity then closes with the result set
                // above.
                ThemeUtils.saveNextTheme(requireActivity(), viewPager.getCurrentItem());
                requireActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the view to the container.
        View view = inflater.inflate(R.layout.thm_chooser_fragment, container, false);
        return view;
    }

    /**
     * Shows the preview image for one theme, chosen by the "object" index argument that
     * createFragment sets.
     */
    public static class ThemePreviewFragment extends Fragment {
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            int imgRsId = -1;
            // Cases 0 to 6 match the adapter's seven positions.
            switch(requireArguments().getInt("object")) {
                case 0: getString(R.string.text_uiTheme0_name); imgRsId=R.drawable.vst_thm_0_a;break;
                case 1: getString(R.string.text_uiTheme1_name); imgRsId=R.drawable.vst_thm_1_a;break;
                case 2: getString(R.string.text_uiTheme2_name); imgRsId=R.drawable.vst_thm_2_a;break;
                case 3: getString(R.string.text_uiTheme3_name); imgRsId=R.drawable.vst_thm_3_a;break;
                case 4: getString(R.string.text_uiTheme4_name); imgRsId=R.drawable.vst_thm_4_a;break;
                case 5: getString(R.string.text_uiTheme5_name); imgRsId=R.drawable.vst_thm_5_a;break;
                case 6: getString(R.string.text_uiTheme6_name); imgRsId=R.drawable.vst_thm_6_a;break;
            }

            ((ImageView)view.findViewById(R.id.scr_img)).setImageResource(imgRsId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.thm_litem_fragment, container, false);
            return view;
        }
    }

    /**
     * Inner class that creates a preview fragment on demand for each pager position.
     */
    class ThemePagerAdapter extends FragmentStateAdapter {
        public ThemePagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Each position from 0 to 6 has a matching case in ThemePreviewFragment.
            return 7;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment f = new ThemePreviewFragment();
            Bundle args = new Bundle();
            // Passed as an argument so the framework can rebuild the page with its index after
            // state restore.
            args.putInt("object", position);
            f.setArguments(args);
            return f;
        }
    }

}
