/*
 * Shows the season statistics table from the local content provider and keeps it synced.
 * onViewCreated sets up the list with an empty StatisticsAdapter. onActivityCreated starts a
 * CursorLoader on SEASON_STATISTIC_URI sorted by ranking_position, and each loaded cursor is
 * swapped into the adapter. onResume and refresh both call SyncHelper.refreshOrShowOffline with
 * the current row count. BaseSyncFragment handles the empty label through showEmptyState.
 */
package pl.com.tt.msport.classification.statistics;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class StatisticsFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks {

	private static final int LOADER_ID = 3;

	private StatisticsAdapter adapter;
	private TextView emptyView;
	private SwipeRefreshLayout swipeRefresh;
	private ListView listView;

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		onDataLoaded((Loader<Cursor>) loader, (Cursor) data);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// logTag is inherited from BaseSyncFragment and is set here, before the view exists.
		logTag = "Statistics";
		return inflater.inflate(R.layout.fragment_season_statistics, null);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.lvSeasonStatistics);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
		emptyView = (TextView) view.findViewById(R.id.statistics_empty_field);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the list is at its very top or has no
				// items; otherwise it is disabled. At the top means the first row is visible and
				// its top edge is not above the list. For example, a first row scrolled up by 10
				// px has getTop() of -10, which disables refresh.
				if ((firstVisibleItem == 0 && visibleItemCount > 0 && listView.getChildAt(0).getTop() >= 0) || totalItemCount == 0) {
					swipeRefresh.setEnabled(true);
				} else {
					swipeRefresh.setEnabled(false);
				}
			}
		});

		// The adapter is created with a null cursor, so rows appear only after onDataLoaded swaps
		// a cursor in.
		adapter = new StatisticsAdapter(getActivity().getApplicationContext(), null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		LoaderManager lm = getLoaderManager();
		// After a configuration change, initLoader reuses an existing loader with this id instead
		// of creating a new one.
		lm.initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// listView.getCount() passes the number of rows already shown, which is 0 before the first
		// load finishes.
		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.SEASON_STATISTICS, swipeRefresh, listView.getCount(),
				getString(R.string.no_data));
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		String[] projection = DatabaseContract.SeasonStatisticTable.PROJECTION;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = "ranking_position ASC";

		return new CursorLoader(getActivity(), ProviderContract.SEASON_STATISTIC_URI, projection, selection, selectionArgs, sortOrder);
	}

	public void onDataLoaded(final Loader<Cursor> loader, final Cursor data) {

		adapter.swapCursor(data);

		// This only hides the empty label and never shows it, so a cursor with no rows leaves its
		// visibility as it was.
		if (data.getCount() > 0)
			emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(final Loader loader) {

		adapter.swapCursor(null);
	}

	@Override
	protected void showEmptyState(boolean inProgress) {
		super.showEmptyState(inProgress);
		super.updateEmptyLabel(inProgress, listView, emptyView);
	}

	@Override
	protected void refresh()
	{
		emptyView.setVisibility(View.GONE);

		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.SEASON_STATISTICS, swipeRefresh, listView.getCount(),
				getString(R.string.no_data));
	}

	public static Fragment newInstance() {

		return new StatisticsFragment();
	}

	@Override
	protected boolean isRefreshable()
	{
		return false;
	}

}
