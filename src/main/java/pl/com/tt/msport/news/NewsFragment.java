/*
 * Hosts a ViewPager of news-source pages supplied by NewsPagerAdapter, with a SlidingTabLayout for
 * the tabs. The pager gets its adapter first and is then handed to the tab layout.
 */
package pl.com.tt.msport.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.view.slidingtab.SlidingTabLayout;

public class NewsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewPager vpNews = (ViewPager) view.findViewById(R.id.viewPager);
		// Keeps up to three pages on each side of the current one alive, so switching tabs does
		// not rebuild them.
		vpNews.setOffscreenPageLimit(3);
		// The child fragment manager keeps the pages nested inside this fragment's lifecycle.
		FragmentPagerAdapter newsSourcesAdapter = new NewsPagerAdapter(getChildFragmentManager(), getActivity());
		vpNews.setAdapter(newsSourcesAdapter);

		SlidingTabLayout stlMain = (SlidingTabLayout) view.findViewById(R.id.slidingTabLaout);
		stlMain.setTabViewIds(R.layout.sliding_tab, R.id.tvSlidingTab);
		int selectionColorIndicator = getResources().getColor(R.color.nav_drawer_selected_ind);
		stlMain.setSelectedIndicatorColors(new int[] { selectionColorIndicator });
		// Called last, once the pager already has its adapter.
		stlMain.setViewPager(vpNews);
	}

	public static Fragment newInstance() {
		return new NewsFragment();
	}

}
