/*
 * Shows the classification screen as swipeable pages under a tab strip. onCreateView inflates the
 * layout, and onViewCreated finds the ViewPager, gives it a ClassificationPagerAdapter, and then
 * binds the SlidingTabLayout to that pager, so the tab titles come from the adapter's
 * getPageTitle.
 */
package pl.com.tt.msport.classification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.view.slidingtab.SlidingTabLayout;

public class ClassificationFragment extends Fragment
{

	public ClassificationFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_classification, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ViewPager vpClass = (ViewPager) view.findViewById(R.id.viewPager);
		// The child fragment manager makes the page fragments nested children of this fragment, so
		// they follow its lifecycle rather than the activity's.
		ClassificationPagerAdapter classAdapter = new ClassificationPagerAdapter(getChildFragmentManager(), getActivity());
		vpClass.setAdapter(classAdapter);

		SlidingTabLayout stlMain = (SlidingTabLayout) view.findViewById(R.id.slidingTabLaout);
		stlMain.setTabViewIds(R.layout.sliding_tab, R.id.tvSlidingTab);
		stlMain.setSelectedIndicatorColors(new int[]{getResources().getColor(R.color.nav_drawer_selected_ind)});
		stlMain.setViewPager(vpClass);
	}

	public static Fragment newInstance()
	{
		return new ClassificationFragment();
	}
}
