/*
 * Hosts the schedule pages in a ViewPager driven by SchedulesPagerAdapter. It links the pager to a
 * SlidingTabLayout that uses the sliding_tab row layout and a single indicator colour.
 */
package pl.com.tt.msport.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.view.slidingtab.SlidingTabLayout;

public class SchedulesTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager vpSchedules = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager makes the page fragments children of this fragment, so they
        // are kept and restored together with it.
        FragmentPagerAdapter schedulesAdapter = new SchedulesPagerAdapter(getChildFragmentManager(), getActivity());
        vpSchedules.setAdapter(schedulesAdapter);
        SlidingTabLayout stlSchedules = (SlidingTabLayout) view.findViewById(R.id.slidingTabLaout);
        stlSchedules.setTabViewIds(R.layout.sliding_tab, R.id.tvSlidingTab);
        int selectionColorIndicator = getResources().getColor(R.color.nav_drawer_selected_ind);
        stlSchedules.setSelectedIndicatorColors(new int[]{selectionColorIndicator});
        stlSchedules.setViewPager(vpSchedules);
    }

    public static Fragment newInstance() {
        return new SchedulesTabsFragment();
    }
}
