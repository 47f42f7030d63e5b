/*
 * Hosts the game details screen: sets up the toolbar with up navigation and, on first creation,
 * places a GameDetailsFragment in the container, built from the game id that
 * GameDetailsActivityIntent put into the launching intent.
 */
package pl.com.tt.msport.schedule.gamedetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import pl.com.tt.msport.UpNavActivity;
import pl.com.tt.msport.khsanok.R;

public class GameDetailsActivity extends UpNavActivity {
    private static final String GAME_ID_EXTRA = "pl.com.tt.msport.game_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FragmentManager fm = getSupportFragmentManager();
        // Only on first creation; after recreation the FragmentManager restores the earlier
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            // A missing extra yields the default -1 as the game id.
            transaction.add(
                    R.id.flGameDetailsContainer,
                    GameDetailsFragment.newInstance(getIntent().getLongExtra(GAME_ID_EXTRA, -1)));
            transaction.commit();
        }
    }

    public static class GameDetailsActivityIntent extends Intent {
        public GameDetailsActivityIntent(Context context, long gameNumber) {
            super(context, GameDetailsActivity.class);
            putExtra(GAME_ID_EXTRA, gameNumber);
        }
    }
}
