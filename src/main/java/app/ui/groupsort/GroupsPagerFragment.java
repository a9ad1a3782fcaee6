/*
 * Hosts a two-page ViewPager2 with tabs. The pager adapter creates a ServantGroupsFragment for the
 * first page and a GroupSortFragment for the second, and a TabLayoutMediator labels each tab with
 * a string resource and a theme icon. The page count comes from the static tabTitles array, which
 * onCreateView sizes, so the view must exist before the adapter is asked for its count. The OK
 * button ends the host activity with RESULT_OK.
 */
package app.ui.groupsort;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.R;

public class GroupsPagerFragment extends Fragment {

    /**
     * Only the length of this array is used in this file. onCreateView sets it to two empty slots,
     * which fixes the page count at two; the tab titles come from string resources in the mediator
     * instead.
     */
    static String[] tabTitles;
    ViewPager2 viewPager;
    GroupsPagerAdapter pagerAdapter;

    class GroupsPagerAdapter extends FragmentStateAdapter {

        public GroupsPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();

            // Position 0 gives the groups page; position 1 and any other position fall through to
            // the sort page. Both fragments receive their position under the "object" key.
            switch (position) {
                case 0:
                    fragment = new ServantGroupsFragment();
                    args.putInt("object", position);
                    break;
                case 1:
                default:
                    fragment = new GroupSortFragment();
                    args.putInt("object", position);
                    break;
            }

            fragment.setArguments(args);

            return fragment;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tabTitles = new String[2];

        View rootView = inflater.inflate(
                R.layout.grps_act_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        pagerAdapter = new GroupsPagerAdapter(this);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tableLayout = view.findViewById(R.id.tablayout);
        // attach() links the tabs to the pages, so selecting a tab moves the pager and swiping the
        // pager moves the tab selection.
        new TabLayoutMediator(tableLayout, viewPager,
                (tab, position) -> {
                    String title = "";

                    switch (position) {
                        case 0:
                            title = getString(R.string.text_Groups);
                            tab.setIcon( ThemeUtils.getThemeResourceId(requireActivity(), R.attr.ic_group_form_btn )  );
                            break;
                        case 1:
                            // The colon is stripped from the shared label string so it reads as a
                            // plain tab title.
                            title = getString(R.string.text_Order).replace(":","");
                            tab.setIcon( ThemeUtils.getThemeResourceId(requireActivity(), R.attr.ic_sort_form_btn )  );
                            break;
                    }

                    // The two leading spaces put a gap between the tab icon and its text.
                    tab.setText("  " + title);
                }
        ).attach();

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish() so that the caller receives RESULT_OK.
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
            }
        });
    }


}
