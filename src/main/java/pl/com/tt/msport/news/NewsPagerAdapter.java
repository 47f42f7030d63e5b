/*
 * Maps pager positions to fragments and tab titles: 0 the news list, 1 the Facebook list, 2 a
 * placeholder fragment from AppConfig. The page count comes from AppConfig.NEWS_TAB_INDEXES rather
 * than from these cases, and any position above 2 throws IllegalArgumentException in both getItem
 * and getPageTitle, so that array may hold at most three entries.
 */
package pl.com.tt.msport.news;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.news.facebook.FacebookNewsListFragment;
import pl.com.tt.msport.news.news.NewsListFragment;

public class NewsPagerAdapter extends FragmentPagerAdapter {

	public static final int PAGE_NEWS = 0;
	public static final int PAGE_FACEBOOK = 1;
	public static final int PAGE_TWITTER = 2;

	private Context context;

	public NewsPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);

		// The application context is kept so the adapter holds no reference to the activity.
		context = ctx.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its manager has no fragment for the position
		// yet.
		Fragment fragment;

		switch (position) {
		case PAGE_NEWS:
			fragment = NewsListFragment.newInstance();
			break;
		case PAGE_FACEBOOK:
			fragment = FacebookNewsListFragment.newInstance();
			break;
		case PAGE_TWITTER:
			fragment = AppConfig.getPlaceholderFragment();
			break;
		default:
			throw new IllegalArgumentException("Nieznana strona: " + position);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// With two entries in the array, only the news and Facebook pages are shown.
		return AppConfig.NEWS_TAB_INDEXES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
		case PAGE_NEWS:
			title = context.getString(R.string.news_news);
			break;
		case PAGE_FACEBOOK:
			title = context.getString(R.string.news_facebook);
			break;
		case PAGE_TWITTER:
			title = context.getString(R.string.news_twitter);
			break;
		default:
			throw new IllegalArgumentException("Nieznana strona: " + position);
		}
		return title;
	}
}
