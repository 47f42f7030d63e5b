/*
 * Shows one match list, season or play-off, chosen by the factory method that sets the loader id,
 * sync service type and content URI. A CursorLoader reads the matches from that URI sorted by
 * date. Each delivered cursor goes to ScheduleAdapter; then the last played match is found, the
 * list scrolls just past it, and the first upcoming match is highlighted. Pull-to-refresh is
 * enabled only while the list is at its top or empty, and both onResume and refresh call
 * SyncHelper with the right empty message. Clicks on played matches pass the match's server id to
 * the hosting activity through MatchClickListener.
 */
package pl.com.tt.msport.schedule;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.db.DatabaseContract.MatchColumns;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

/**
 * Shows a list of schedule, used for both play-off as well as season schedule
 */
public class ScheduleListFragment extends BaseSyncFragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle keys for the three fields the factory methods set. They are saved and restored
     * because a fragment that the system recreates is built with its empty constructor and would
     * otherwise lose them.
     */
    public static final String LOADER_ID_KEY = "loaderId";
    public static final String SERVICE_TYPE_KEY = "serviceType";
    public static final String SCHEDULE_URI_KEY = "scheduleUri";
    private static final String TAG = "ScheduleListFragment";
    private static final int SEASON_LOADER_ID = 23232;
    private static final int PLAYOFF_LOADER_ID = 11112;

    /**
     * Set only by newSeasonInstance or newPlayOffInstance, or restored in onCreate.
     */
    private int loaderId;
    private ServiceType serviceType;
    private Uri scheduleUri;

    private ScheduleAdapter scheduleAdapter;
    private ListView listView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Index of the last match dated before now, or -1 when none has started. It limits which rows
     * can be clicked and decides the highlighted row.
     */
    private int nextGamePosition;

    private MatchClickListener matchClickListener;

    /**
     * True only on a first display. Saving state, or creating the view from saved state, turns it
     * off, so a recreated list doesn't scroll on its own.
     */
    private boolean allowAutoScroll = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation the fields already come from a factory method.
        if (savedInstanceState != null) {
            loaderId = savedInstanceState.getInt(LOADER_ID_KEY);
            serviceType = (ServiceType) savedInstanceState.getSerializable(SERVICE_TYPE_KEY);
            scheduleUri = savedInstanceState.getParcelable(SCHEDULE_URI_KEY);
        }
    }

    // Stops auto scroll once the state has been saved, e.g. on orientation changes.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        allowAutoScroll = false;
        outState.putInt(LOADER_ID_KEY, loaderId);
        outState.putSerializable(SERVICE_TYPE_KEY, serviceType);
        outState.putParcelable(SCHEDULE_URI_KEY, scheduleUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logTag = getString(R.string.schedule_tracking_name);
        return inflater.inflate(R.layout.fragment_schedule, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attach an adapter to the list

        if (savedInstanceState != null) allowAutoScroll = false;

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
        emptyView = (TextView) view.findViewById(R.id.schedule_empty_field);
        listView = (ListView) view.findViewById(R.id.lvSchedule);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The visibleItemCount > 0 test comes before getChildAt(0), so the first child is read
            // only when one exists.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull to refresh only when the list is scrolled to the top or empty
                if (firstVisibleItem == 0 && visibleItemCount > 0 && listView.getChildAt(0).getTop() >= 0
                        || totalItemCount == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // Created without a cursor, which the loader later supplies in deliverCursor. The
        // application context keeps the adapter from holding on to the activity.
        scheduleAdapter = new ScheduleAdapter(getActivity().getApplicationContext(), null);
        listView.setAdapter(scheduleAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prepare the Loader
        LoaderManager lm = getLoaderManager();
        // initLoader reuses an existing loader with this id, so after a configuration change its
        // last cursor is delivered again instead of being queried anew.
        lm.initLoader(loaderId, null, new ScheduleLoaderCallbacks());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play-off lists get their own empty message, and the list's current row count is passed
        // along with it.
        if (serviceType == ServiceType.PLAY_OFF_SCHEDULE) {
            SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                    serviceType, refreshLayout, listView.getCount(),
                    getString(R.string.playoff_empty));
        } else {
            SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                    serviceType, refreshLayout, listView.getCount(),
                    getString(R.string.no_data));
        }
    }

    @Override
    protected void refresh() {
        // Makes the same call as onResume.
        if (serviceType == ServiceType.PLAY_OFF_SCHEDULE) {
            SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                    serviceType, refreshLayout, listView.getCount(),
                    getString(R.string.playoff_empty));
        } else {
            SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                    serviceType, refreshLayout, listView.getCount(),
                    getString(R.string.no_data));
        }

    }

    /**
     * These are raw LoaderCallbacks, so onLoadFinished casts the result to the Cursor that the
     * CursorLoader from onCreateLoader produces.
     */
    private class ScheduleLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            String[] projection = MatchColumns.PROJECTION;
            // Ascending dates are required by findNextGamePosition, which stops at the first match
            // that is not before now.
            String sortOrder = "match_date ASC";

            return new CursorLoader(
                    getActivity(),
                    scheduleUri,
                    projection,
                    null, null, sortOrder
            );
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor also closes the previous cursor.
            scheduleAdapter.changeCursor(cursor);
            Log.d(TAG, "loaderFinished with data count: " + cursor.getCount());
            // On an empty cursor, the empty view, scroll position and highlight are all left as
            // they were.
            if (cursor.getCount() > 0) {
                emptyView.setVisibility(View.GONE);

                // get the position of the last played game and scroll past it in the list
                nextGamePosition = findNextGamePosition();
                // Example: in rows 0 to 5 where rows 0 to 2 are dated before now, nextGamePosition
                // is 2, the list scrolls to row 3 and row 3 is highlighted. With no past match the
                // value is -1, so nothing scrolls and row 0 is highlighted.
                scrollToPosition(nextGamePosition);

                // highlight the first game that has not started yet
                scheduleAdapter.setHighlightedPosition(nextGamePosition + 1);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the adapter's cursor, closing it, once the loader's data is no longer valid.
            scheduleAdapter.changeCursor(null);
        }
    }

    /**
     * Scrolls to the row after position, so position 2 brings row 3, the first upcoming match,
     * into view.
     */
    private void scrollToPosition(int position) {
        // position > 0 is because as position 0 is already in our screens(auto scroll will cause small flicker on current picture)
        if (position > 0 && allowAutoScroll) {
            // scroll to the game following the given position
            listView.smoothScrollToPosition(position + 1);
        }
    }

    //Finds the position of the last game before now by comparing current date with matchDate (-1 if none). It needs matchDate ordered rising.
    private int findNextGamePosition() {
        Date now = new Date();
        int positionToScroll = 0;
        int matchDateIdx = scheduleAdapter.getCursor().getColumnIndexOrThrow("match_date");
        // positionToScroll advances together with i, so at the break it counts the matches before
        // now, and subtracting one gives the index of the last of them. If all 4 matches in a list
        // are past, the loop ends at 4 and the result is 3.
        for (int i = 0, gamesCount = scheduleAdapter.getCount(); i < gamesCount; i++, positionToScroll++) {
            // getItem moves the shared cursor to row i and returns it, so the column index read
            // once works for every row.
            Cursor gameCursor = (Cursor) scheduleAdapter.getItem(i);
            Date gameDate = AppUtils.parseDate(gameCursor.getString(matchDateIdx));
            if (!gameDate.before(now)) break;
        }
        return positionToScroll - 1;
    }

    /**
     * The fields are set directly rather than through arguments, and onSaveInstanceState keeps
     * them across recreation.
     */
    public static Fragment newSeasonInstance() {
        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.loaderId = SEASON_LOADER_ID;
        fragment.serviceType = ServiceType.SEASON_SCHEDULE;
        fragment.scheduleUri = ProviderContract.SEASON_SCHEDULE_URI;
        return fragment;
    }

    public static Fragment newPlayOffInstance() {
        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.loaderId = PLAYOFF_LOADER_ID;
        fragment.serviceType = ServiceType.PLAY_OFF_SCHEDULE;
        fragment.scheduleUri = ProviderContract.PLAY_OFF_SCHEDULE_URI;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement MatchClickListener.
        matchClickListener = (MatchClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment doesn't keep a reference to the activity it has left.
        matchClickListener = null;
    }

    public interface MatchClickListener {
        public void onMatchSelected(long matchId);
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected void showEmptyState(boolean isRefreshing) {
        super.showEmptyState(isRefreshing);
        super.updateEmptyLabel(isRefreshing, listView, emptyView);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /**
     * id is the row's server_id from ScheduleAdapter.getItemId. When nextGamePosition is -1, no
     * row responds. Clicks arrive at all only when AppConfig.GAME_DETAILS_ENABLED is set, because
     * ScheduleAdapter.isEnabled returns that flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // only allow clicking on rows up to and including the last played game
        if (position <= nextGamePosition) {
            // start match details fragment
            matchClickListener.onMatchSelected(id);
        }
    }


}
