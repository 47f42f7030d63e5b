/*
 * Hosts FacebookNewsDetailsFragment under a toolbar with up navigation; FacebooknewsDetailsIntent
 * puts the news id into an extra that onCreate reads and passes to the fragment.
 */
package pl.com.tt.msport.news.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.khsanok.R;

public class FacebooknewsDetailsActivity extends UpNavActivity {

    /**
     * Extra key shared by the intent constructor and onCreate.
     */
    private static final String EXTRA_FACEBOOKNEWS_ID =
            "pl.com.tt.msport.facebooknews_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        setContentView(R.layout.activity_facebooknews_details);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the FragmentManager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.flFacebooknewsDetailsContainer,
                    FacebookNewsDetailsFragment.newInstance(getIntent()
                            .getLongExtra(EXTRA_FACEBOOKNEWS_ID, -1)));
            ft.commit();
        }

    }

    /**
     * Builds the intent that opens this activity for one news id.
     */
    public static class FacebooknewsDetailsIntent extends Intent {
        /**
         * Konstruktor
         *
         * @param context context dla tego intentu
         * @param facebooknewsId identyfikator aktualności do wyswietlenia
         */
        public FacebooknewsDetailsIntent(Context context,
                                     long facebooknewsId) {
            super(context, FacebooknewsDetailsActivity.class);

            putExtra(EXTRA_FACEBOOKNEWS_ID, facebooknewsId);
        }
    }
}
