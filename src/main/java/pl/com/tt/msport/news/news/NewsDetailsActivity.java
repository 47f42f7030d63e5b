/*
 * Shows the details screen for one news item. The activity sets its toolbar with an up arrow and
 * places a details fragment built from the news id carried in the launching intent. The nested
 * intent class is how callers build that launch, storing the id under the same extra key the
 * activity reads.
 */
package pl.com.tt.msport.news.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.khsanok.R;

public class NewsDetailsActivity extends UpNavActivity{

	private static final String NEWS_ID_EXTRA = "pl.com.tt.msport.news_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// Only on a fresh start: after recreation the fragment manager restores the existing
		// fragment, and replacing it again would throw away that restored instance.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			// If the intent has no id extra, -1 is passed on as the news id.
			transaction.replace(R.id.flNewsDetailsContainer, NewsDetailsFragment.newInstance(getIntent().getLongExtra(NEWS_ID_EXTRA, -1)));
			transaction.commit();
		}

	}

	public static class NewsDetailsIntent extends Intent {
		public NewsDetailsIntent(Context context, long newsId) {
			super(context, NewsDetailsActivity.class);
			putExtra(NEWS_ID_EXTRA, newsId);
		}
	}

}
