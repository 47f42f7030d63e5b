/*
 * Shows one game's details: a header with both teams' logos, names and scores, and a list driven
 * by GameDetailsAdapter. The game number comes from the fragment arguments. A CursorLoader queries
 * the game stats content URI for rows with that server_id, and each load reads the last two rows
 * as team 1 and team 0 into the shared lists, hands them to the adapter and fills the header.
 * onResume and refresh request a GAME_STATS sync and show the loading state until the loader
 * delivers rows; an empty result shows the empty view.
 */
package pl.com.tt.msport.schedule.gamedetails;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.view.ListEmptyView;

public class GameDetailsFragment extends BaseSyncFragment {
    private static final String TAG = "GameDetailsFragment";
    /**
     * Argument key for the game number; the whole arguments bundle is also passed as sync extras.
     */
    public static final String EXTRA_GAME_NUMBER = "game_number";

    private View contentContainer, statsContainer;

    private NetworkImageView team0Image, team1Image;
    private TextView team0Name, team1Name;
    private TextView team0Score, team1Score;
    private ListView listView;
    private ListEmptyView emptyView;
    private long gameNumber;
    /**
     * Identifies this query in the fragment's LoaderManager.
     */
    private final int LOADER_ID = 69;
    private GameDetailsLoaderCallbacks loaderCallbacks = new GameDetailsLoaderCallbacks();


    /**
     * Filled in place on each load and passed by reference to the adapter, which reads them in
     * getView.
     */
    ArrayList<String> team0Quarters = new ArrayList<String>();
    ArrayList<String> team1Quarters = new ArrayList<String>();
    ArrayList<String> team0Stats = new ArrayList<String>();
    ArrayList<String> team1Stats = new ArrayList<String>();
    ArrayList<String> statLabels = new ArrayList<String>();
    private GameDetailsAdapter adapter;

    /**
     * Puts the game number in the arguments so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static Fragment newInstance(long gameNumber) {
        Fragment fragment = new GameDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_GAME_NUMBER, gameNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameNumber = getArguments().getLong(EXTRA_GAME_NUMBER);
        // initLoader reuses an existing loader with this id, so a configuration change does not
        // start a new query. gameNumber must be set first because onCreateLoader reads it.
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (ListEmptyView) view.findViewById(R.id.levEmpty);
        // The loading state stays visible until handleLoadFinished shows either the content or the
        // empty state.
        emptyView.showLoading();
        contentContainer = view.findViewById(R.id.srlContainer);
        listView = (ListView) view.findViewById(R.id.lvGameDetails);

        team0Image = (NetworkImageView) view.findViewById(R.id.nivTeam0Image);
        team1Image = (NetworkImageView) view.findViewById(R.id.nivTeam1Image);
        team0Name = (TextView) view.findViewById(R.id.tvTeam0Name);
        team1Name = (TextView) view.findViewById(R.id.tvTeam1Name);
        team0Score = (TextView) view.findViewById(R.id.tvTeam0Score);
        team1Score = (TextView) view.findViewById(R.id.tvTeam1Score);
        statsContainer = view.findViewById(R.id.rlGameStatsContainer);

        // Header logos show the launcher icon until a URL is loaded.
        team0Image.setDefaultImageResId(R.drawable.ic_launcher);
        team1Image.setDefaultImageResId(R.drawable.ic_launcher);
        // The adapter is created before any data exists, so its 20 rows start blank until the
        // first load.
        adapter = new GameDetailsAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void refresh() {
        // Passes the arguments bundle, which holds the game number, as sync extras.
        SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.GAME_STATS, getArguments(), true);
        emptyView.showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh stats each time the screen returns to the foreground.
        SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.GAME_STATS, getArguments(), true);
        emptyView.showLoading();
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    /**
     * Implements the raw LoaderManager.LoaderCallbacks type, so onLoadFinished casts the result to
     * Cursor.
     */
    private class GameDetailsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadFinished(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            Log.d(TAG, "onCreateLoader");
            // Selects the stat rows for this game; the game number is bound as a string argument
            // rather than joined into the SQL.
            String selection = "server_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(gameNumber)};
            return new CursorLoader(getActivity(), ProviderContract.GAME_STATS_URI, DatabaseContract.GameStatsTable.PROJECTION, selection, selectionArgs, null);
        }

        @Override
        public void onLoaderReset(Loader cursorLoader) {

        }

        public void handleLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // No rows means no game data; the lists and the adapter keep their previous contents.
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "Nie znaleziono zadnego meczu!");
                emptyView.showEmpty();
            } else {
                // The last row holds team 1, the row before it team 0
                if (cursor.moveToLast()) {
                    readQuarters(cursor, team1Quarters);
                    readStats(cursor, team1Stats);
                    // Expects at least two rows, so that this step back lands on the team 0 row.
                    cursor.moveToPrevious();
                    readQuarters(cursor, team0Quarters);
                    readStats(cursor, team0Stats);
                }

                // The labels are rebuilt on each load so that their 15 entries line up with the
                // stats indices.
                loadStatLabels();

                // Set before notifyDataSetChanged so that the redraw reads the new lists.
                adapter.setData(team0Quarters, team1Quarters, team0Stats, team1Stats, statLabels);
                bindHeader(cursor);

                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Repeats the empty check, then swaps the empty view for the stats and content containers
         * and fills the header from the same last two rows the lists were read from.
         */
        private void bindHeader(Cursor cursor) {
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "Nie znaleziono zadnego meczu!");
                emptyView.showEmpty();
            } else {
                emptyView.setVisibility(View.GONE);
                statsContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.VISIBLE);
                if (cursor.moveToLast()) {
                    team1Image.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("logoUrl")), MSportsApplication.getImageLoader());
                    team1Name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    team1Score.setText(cursor.getString(cursor.getColumnIndexOrThrow("score")));
                    cursor.moveToPrevious();
                    team0Image.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("logoUrl")), MSportsApplication.getImageLoader());
                    team0Name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    team0Score.setText(cursor.getString(cursor.getColumnIndexOrThrow("score")));
                }
            }
        }
    }

    /**
     * Clears first so each load replaces the entries rather than appending to them; the layout
     * [logo URL, quarters 1 to 4] is what bindQuarters indexes.
     */
    private void readQuarters(Cursor cursor, ArrayList<String> team) {
        team.clear();
        team.add(0, cursor.getString(cursor.getColumnIndexOrThrow("logoUrl")));
        team.add(1, cursor.getString(cursor.getColumnIndexOrThrow("firstQuart")));
        team.add(2, cursor.getString(cursor.getColumnIndexOrThrow("secondQuart")));
        team.add(3, cursor.getString(cursor.getColumnIndexOrThrow("thirdQuart")));
        team.add(4, cursor.getString(cursor.getColumnIndexOrThrow("fourthQuart")));
    }

    /**
     * Fifteen columns in a fixed order; index i pairs with statLabels index i and appears at list
     * position i + 5.
     */
    private void readStats(Cursor cursor, ArrayList<String> team) {
        team.clear();
        team.add(0, cursor.getString(cursor.getColumnIndexOrThrow("rzut_2_p")));
        team.add(1, cursor.getString(cursor.getColumnIndexOrThrow("rzut_2")));
        team.add(2, cursor.getString(cursor.getColumnIndexOrThrow("rzut_3_p")));
        team.add(3, cursor.getString(cursor.getColumnIndexOrThrow("rzut_3")));
        team.add(4, cursor.getString(cursor.getColumnIndexOrThrow("rzut_1_p")));
        team.add(5, cursor.getString(cursor.getColumnIndexOrThrow("rzut_1")));
        team.add(6, cursor.getString(cursor.getColumnIndexOrThrow("zb_suma")));
        team.add(7, cursor.getString(cursor.getColumnIndexOrThrow("zb_atak")));
        team.add(8, cursor.getString(cursor.getColumnIndexOrThrow("zb_obrona")));
        team.add(9, cursor.getString(cursor.getColumnIndexOrThrow("asysty")));
        team.add(10, cursor.getString(cursor.getColumnIndexOrThrow("przechwyty")));
        team.add(11, cursor.getString(cursor.getColumnIndexOrThrow("bloki")));
        team.add(12, cursor.getString(cursor.getColumnIndexOrThrow("straty")));
        team.add(13, cursor.getString(cursor.getColumnIndexOrThrow("faule")));
        team.add(14, cursor.getString(cursor.getColumnIndexOrThrow("eval")));
    }

    /**
     * Fifteen fixed labels, one per readStats index.
     */
    private void loadStatLabels() {
        statLabels.clear();
        statLabels.add(0, "2c/o%");
        statLabels.add(1, "2c/o");
        statLabels.add(2, "3c/o%");
        statLabels.add(3, "3c/o");
        statLabels.add(4, "1c/o%");
        statLabels.add(5, "1c/o");
        statLabels.add(6, "z");
        statLabels.add(7, "za");
        statLabels.add(8, "zo");
        statLabels.add(9, "a");
        statLabels.add(10, "p");
        statLabels.add(11, "b");
        statLabels.add(12, "s");
        statLabels.add(13, "f");
        statLabels.add(14, "eval");
    }
}
