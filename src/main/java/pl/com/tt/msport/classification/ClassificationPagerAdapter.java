/*
 * Maps pager positions to the classification pages and their titles. getItem builds a new
 * StatisticsFragment for TAB_STATISTICS (0) or a TopPlayersFragment for TAB_TOP_PLAYERS (1), and
 * getPageTitle returns the matching string resource. For any other index both throw
 * IllegalArgumentException with the position appended. The page count comes from AppConfig, not
 * from these constants.
 */
package pl.com.tt.msport.classification;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.classification.statistics.StatisticsFragment;
import pl.com.tt.msport.classification.topplayers.TopPlayersFragment;
import pl.com.tt.msport.khsanok.R;

public class ClassificationPagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_STATISTICS = 0;
    public static final int TAB_TOP_PLAYERS = 1;

    private Context context;

    public ClassificationPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        // Only the application context is kept, so the adapter holds no reference to the activity
        // that created it. It is used only to read title strings.
        context = ctx.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case TAB_STATISTICS:
                return StatisticsFragment.newInstance();
            case TAB_TOP_PLAYERS:
                return TopPlayersFragment.newInstance();
            default:
                // The message is the unknown_site string with the position appended directly, so
                // position 2 gives that text followed by 2.
                throw new IllegalArgumentException(MSportsApplication.getAppContext().getString(R.string.unknown_site) + position);
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the length of CLASSIFICATION_TAB_INDEXES. getItem and getPageTitle
        // handle only positions 0 and 1, so a length above 2 makes the pager throw.
        return AppConfig.CLASSIFICATION_TAB_INDEXES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case TAB_STATISTICS:
                return context.getString(R.string.classification_stat);
            case TAB_TOP_PLAYERS:
                return context.getString(R.string.classification_top_players);
            default:
                throw new IllegalArgumentException(MSportsApplication.getAppContext().getString(R.string.unknown_site) + position);
        }
    }
}
