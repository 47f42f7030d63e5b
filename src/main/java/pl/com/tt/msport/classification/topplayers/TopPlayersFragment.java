/*
 * Shows top-player categories in a grid and keeps them synced. onActivityCreated starts a
 * TopPlayersLoader, whose AsyncResult reaches onDataLoaded. On failure the error is logged and a
 * short toast is shown. On success the categories replace the adapter's list and the grid is
 * redrawn. onResume and refresh call SyncHelper.refreshOrShowOffline with the grid's current item
 * count, and BaseSyncFragment drives the empty label through showEmptyState.
 */
package pl.com.tt.msport.classification.topplayers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.loader.TopPlayersLoader;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand.Category;
import pl.com.tt.msport.task.AsyncResult;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class TopPlayersFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks {

	private static final int LOADER_ID = 2221;
	private static final String TAG = TopPlayersFragment.class.getName();

	private TopPlayersAdapter adapter;
	private TextView emptyView;
	private SwipeRefreshLayout swipeRefresh;
	private GridView gridView;

	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		// These are raw LoaderCallbacks, so the result is cast here. TopPlayersLoader yields a
		// AsyncResult of categories.
		onDataLoaded((Loader<AsyncResult<List<Category>>>) loader, (AsyncResult<List<Category>>) data);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		logTag = "Statistics-TopPlayers";
		return inflater.inflate(R.layout.fragment_top_players, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.lvTopPlayers);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
		emptyView = (TextView) view.findViewById(R.id.top_players_empty_field);

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Refresh is enabled only at the top of the grid or when it is empty. The first
				// child is the first cell of the top row, so getTop() >= 0 means that row's top
				// edge is not cut off.
				if ((firstVisibleItem == 0 && visibleItemCount > 0 && gridView.getChildAt(0).getTop() >= 0) || totalItemCount == 0) {
					swipeRefresh.setEnabled(true);
				} else {
					swipeRefresh.setEnabled(false);
				}
			}
		});

		// The adapter starts with no categories, and the grid stays empty until the loader
		// delivers a successful result.
		adapter = new TopPlayersAdapter(getActivity());
		gridView.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// After a configuration change, initLoader reuses an existing loader with this id instead
		// of creating a new TopPlayersLoader.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	public static Fragment newInstance() {
		return new TopPlayersFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.TOP_PLAYERS, swipeRefresh, gridView.getCount(),
				getString(R.string.no_data));
	}

	@Override
	protected void refresh()
	{
		// The label is hidden before the sync starts; refreshOrShowOffline receives it together
		// with the no_data text.
		emptyView.setVisibility(View.GONE);

		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.TOP_PLAYERS, swipeRefresh, gridView.getCount(),
				getString(R.string.no_data));
	}

	@Override
	protected void showEmptyState(boolean inProgress) {
		super.showEmptyState(inProgress);
		super.updateEmptyLabel(inProgress, gridView, emptyView);
	}

	@Override
	public Loader<AsyncResult<List<Category>>> onCreateLoader(final int id, final Bundle args) {
		return new TopPlayersLoader(getActivity());
	}

	public void onDataLoaded(final Loader<AsyncResult<List<Category>>> loader, final AsyncResult<List<Category>> data) {

		// isSuccess only checks that no error was set, so a failed result keeps the adapter's
		// previous categories on screen.
		if (!data.isSuccess()) {
			showError(data.getError());
		} else {
			adapter.setCategories(data.getData());
			adapter.notifyDataSetChanged();

			// The label is hidden when categories arrive but is not shown again for an empty list.
			if (data.getData().size() > 0) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(final Loader loader) {
	}

	private void showError(final Exception exception) {
		Log.e(TAG, "Błąd podczas wczytywania top players!", exception);
		Toast.makeText(MSportsApplication.getAppContext(), "Błąd", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isRefreshable()
	{
		return false;
	}
}
