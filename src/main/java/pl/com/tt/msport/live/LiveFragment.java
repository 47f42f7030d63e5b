/*
 * Hosts a tabbed pager for the live section, and the fragment that shows the current game.
 * LivePagerAdapter picks each page only by comparing its position with PAGE_MVP. LiveScoreFragment
 * runs two loaders in sequence: the game loader reads the first game row, stores its id and
 * restarts the events loader keyed on that id. An empty game result hides the game view, shows the
 * empty text and drops the events loader. The visibility of gameView is shared state: refresh and
 * showEmptyState both read it.
 */
package pl.com.tt.msport.live;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract.GameTable;
import pl.com.tt.msport.db.DatabaseContract.GameEvent;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.mvp.MvpVoteFragment;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.view.slidingtab.SlidingTabLayout;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

/**
 * The drawer's live score screen: one tab per entry of AppConfig.LIVE_TAB_INDEXES, the current
 * game (LiveScoreFragment) and the MVP vote (MvpVoteFragment).
 */
public class LiveFragment extends Fragment {

	public static final int PAGE_MVP = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewPager vpLive = (ViewPager) view.findViewById(R.id.viewPager);
		// Pages live in the child fragment manager, where VoteDialog looks up MvpVoteFragment by tag.
		vpLive.setAdapter(new LivePagerAdapter(getChildFragmentManager()));

		SlidingTabLayout stlLive = (SlidingTabLayout) view.findViewById(R.id.slidingTabLaout);
		// Each tab is inflated from sliding_tab, and its title goes into tvSlidingTab.
		stlLive.setTabViewIds(R.layout.sliding_tab, R.id.tvSlidingTab);
		stlLive.setSelectedIndicatorColors(new int[] { getResources().getColor(R.color.nav_drawer_selected_ind) });
		stlLive.setViewPager(vpLive);
	}

	public static Fragment newInstance() {
		return new LiveFragment();
	}

	private class LivePagerAdapter extends FragmentPagerAdapter {

		public LivePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the child manager has no fragment for the
			// position yet. Only PAGE_MVP builds the vote page; with three tabs, positions 0 and 2
			// both become score pages.
			return position == PAGE_MVP ? MvpVoteFragment.newInstance() : new LiveScoreFragment();
		}

		@Override
		public int getCount() {
			// Only the config array's length is used here; its values are not read.
			return AppConfig.LIVE_TAB_INDEXES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == PAGE_MVP ? R.string.live_mvp : R.string.live_score);
		}
	}

	/**
	 * The current game from the game table (the newest one) with its events, newest first. Each
	 * resume and pull to refresh requests the LIVE_SCORE sync.
	 */
	public static class LiveScoreFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Any id other than EVENTS_LOADER_ID is handled as the game loader in onCreateLoader and
		 * onLoadFinished.
		 */
		private static final int GAME_LOADER_ID = 1;
		private static final int EVENTS_LOADER_ID = 2;

		private View gameView;
		private TextView emptyView;
		private SwipeRefreshLayout swipeRefresh;
		private SimpleCursorAdapter eventsAdapter;
		/**
		 * The _id of the game last loaded. The events URI is built from it, so it must be set
		 * before the events loader restarts.
		 */
		private long gameId;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			logTag = "LiveScore";
			return inflater.inflate(R.layout.fragment_live_score, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			gameView = view.findViewById(R.id.llLiveGame);
			emptyView = (TextView) view.findViewById(R.id.live_empty_field);
			swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
			// Starts without a cursor until the events loader delivers one; TIME and DESCRIPTION
			// fill the row's two text views in that order.
			eventsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.game_event_row, null,
					new String[] { GameEvent.TIME, GameEvent.DESCRIPTION }, new int[] { R.id.tvEventTime, R.id.tvEventDescription }, 0);
			((ListView) view.findViewById(R.id.lvLiveEvents)).setAdapter(eventsAdapter);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Only the game loader starts here; the events loader waits until a game id is known.
			getLoaderManager().initLoader(GAME_LOADER_ID, null, this);
		}

		@Override
		public void onResume() {
			super.onResume();
			refresh();
		}

		@Override
		protected void refresh() {
			// The item count passed is 1 while the game view is visible and 0 otherwise.
			SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.LIVE_SCORE, swipeRefresh,
					gameView.getVisibility() == View.VISIBLE ? 1 : 0, getString(R.string.live_no_game));
		}

		@Override
		protected boolean isRefreshable() {
			return false;
		}

		@Override
		protected void showEmptyState(boolean isRefreshing) {
			super.showEmptyState(isRefreshing);
			// The empty text shows only when no refresh is running and no game is visible; during
			// a refresh it stays hidden even without a game.
			emptyView.setVisibility(!isRefreshing && gameView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == EVENTS_LOADER_ID) {
				// Game URI, then the game id, then the events table name: id 12 gives
				// GAME_URI/12/<events table>.
				return new CursorLoader(getActivity(), ProviderContract.GAME_URI.buildUpon().appendPath(String.valueOf(gameId))
						.appendPath(GameEvent.TABLE_NAME).build(), GameEvent.PROJECTION, null, null, GameEvent.SORT_ORDER);
			}
			// Queries the whole game table, but onLoadFinished uses only the first row in
			// SORT_ORDER.
			return new CursorLoader(getActivity(), ProviderContract.GAME_URI, GameTable.PROJECTION, null, null, GameTable.SORT_ORDER);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (loader.getId() == EVENTS_LOADER_ID) {
				eventsAdapter.swapCursor(data);
			} else if (data.moveToFirst()) {
				bindGame(data);
				// The sync notifies only the game URI, so the events are queried again on each game load.
				gameId = data.getLong(data.getColumnIndexOrThrow(GameTable._ID));
				// restartLoader rather than initLoader, so a changed gameId gives a new query
				// instead of the old loader's data.
				getLoaderManager().restartLoader(EVENTS_LOADER_ID, null, this);
			} else {
				gameView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// Destroying the events loader resets it, so no events of an earlier game stay
				// listed.
				getLoaderManager().destroyLoader(EVENTS_LOADER_ID);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Runs for either loader; only the events adapter holds a cursor, so it is cleared
			// either way.
			eventsAdapter.swapCursor(null);
		}

		private void bindGame(Cursor data) {
			// Each game load resets both visibilities, so a game that arrives after the empty
			// state replaces it.
			gameView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			((NetworkImageView) gameView.findViewById(R.id.nivLiveTeam0Logo)).setImageUrl(
					data.getString(data.getColumnIndexOrThrow(GameTable.TEAM_0_LOGO_URL)), MSportsApplication.getImageLoader());
			((NetworkImageView) gameView.findViewById(R.id.nivLiveTeam1Logo)).setImageUrl(
					data.getString(data.getColumnIndexOrThrow(GameTable.TEAM_1_LOGO_URL)), MSportsApplication.getImageLoader());
			// tvId and colName are parallel: tvId[i] shows column colName[i], so a new field needs
			// an entry at the same index in both.
			int[] tvId = new int[] { R.id.tvLiveTeam0Name, R.id.tvLiveTeam1Name, R.id.tvLiveTeam0Score, R.id.tvLiveTeam1Score,
					R.id.tvLiveTime, R.id.tvLiveStatus };
			String[] colName = new String[] { GameTable.TEAM_0_NAME, GameTable.TEAM_1_NAME, GameTable.TEAM_0_SCORE, GameTable.TEAM_1_SCORE,
					GameTable.TIME, GameTable.STATUS_DESCRIPTION };
			for (int index = 0; index < tvId.length; index++) {
				((TextView) gameView.findViewById(tvId[index])).setText(data.getString(data.getColumnIndexOrThrow(colName[index])));
			}
			((TextView) gameView.findViewById(R.id.tvLiveQuarter)).setText(
					getString(R.string.live_quarter, data.getString(data.getColumnIndexOrThrow(GameTable.QUARTER))));
		}
	}
}
