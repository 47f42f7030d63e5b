/*
 * Supplies the two schedule pages, season at index 0 and play-off at index 1, each built by its
 * ScheduleListFragment factory method, together with their tab titles. Any other position makes
 * getItem and getPageTitle throw IllegalArgumentException, with the unknown_site text followed by
 * the position.
 */
package pl.com.tt.msport.schedule;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

public class SchedulesPagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_SEASON = 0;
    public static final int TAB_PLAYOFF = 1;
    /**
     * The application context taken from ctx, so the adapter holds no activity.
     */
    private Context appContext;

    public SchedulesPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        appContext = ctx.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position yet, so restored pages are reused instead of rebuilt.
        Fragment fragment;
        switch (position) {
            case TAB_SEASON:
                fragment = ScheduleListFragment.newSeasonInstance();
                break;
            case TAB_PLAYOFF:
                fragment = ScheduleListFragment.newPlayOffInstance();
                break;
            default:
                throw new IllegalArgumentException(MSportsApplication.getAppContext().getString(R.string.unknown_site) + position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count comes from the configured tab indexes, while only TAB_SEASON and
        // TAB_PLAYOFF map to pages.
        return AppConfig.SCHEDULE_TAB_INDEXES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case TAB_SEASON:
                title = appContext.getString(R.string.schedule_season);
                break;
            case TAB_PLAYOFF:
                title = appContext.getString(R.string.schedule_play_off);
                break;
            default:
                throw new IllegalArgumentException(MSportsApplication.getAppContext().getString(R.string.unknown_site) + position);
        }
        return title;
    }

}
