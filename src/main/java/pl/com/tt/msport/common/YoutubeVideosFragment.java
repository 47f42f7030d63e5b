/*
 * Shows the YouTube videos stored by the content provider, newest modificationDate first, in a
 * NewsAdapter in description mode, with pull-to-refresh and an empty-state label. onCreateView
 * inflates the layout, onViewCreated builds the adapter and wires the list, the empty label and
 * the swipe layout, and onActivityCreated then starts loader 1, whose cursor comes back through
 * onLoadFinished into onCursorLoaded. onResume and refresh hand the swipe layout, the empty label
 * and the current row count to SyncHelper for the YOUTUBE service. A tapped row's video id goes to
 * the host activity, which onAttach requires to implement OnVideoSelectedListener.
 */
package pl.com.tt.msport.common;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.news.NewsAdapter;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.SyncHelper.ServiceType;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class YoutubeVideosFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener {
	private static final String tag = YoutubeVideosFragment.class.getName();
	private ListView listView;
	private NewsAdapter newsAdapter;
	private TextView emptyView;
	private OnVideoSelectedListener listener;

	private SwipeRefreshLayout swipeRefresh;

	/**
	 * Passing the same id to initLoader makes the LoaderManager reuse a running loader, for
	 * example after a rotation, instead of starting a new query.
	 */
	private static final int loaderId = 1;

	/**
	 * The callbacks interface is implemented raw, so the result arrives as Object and is cast back
	 * to the Cursor the CursorLoader produces.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onViewCreated, so newsAdapter already exists when the first
		// cursor is delivered.
		LoaderManager lm = getLoaderManager();
		lm.initLoader(loaderId, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the logTag inherited from BaseSyncFragment before the view is built.
		logTag = MSportsApplication.getAppContext().getString(R.string.news_tv_tracking_name);
		return inflater.inflate(R.layout.fragment_youtube_videos, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter starts without a cursor and shows nothing until onCursorLoaded swaps one in.
		newsAdapter = new NewsAdapter(getActivity().getApplicationContext(), null,
				NewsAdapter.MODE_DESCRIPTION);
		emptyView = (TextView) view.findViewById(R.id.youtube_empty_field);
		// Hidden at start; only the sync helper and showEmptyState decide when the label appears.
		emptyView.setVisibility(View.GONE);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
		listView = (ListView) view.findViewById(R.id.lvNews);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			// visibleItemCount > 0 is checked before getChildAt(0), which returns null when no row
			// is laid out; a first row with a top of 0 or more is fully scrolled in.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// pull-to-refresh only when the list is at its top or empty
				if ((firstVisibleItem == 0 && visibleItemCount > 0
						&& listView.getChildAt(0).getTop() >= 0) || totalItemCount == 0) {
					swipeRefresh.setEnabled(true);
				} else {
					swipeRefresh.setEnabled(false);
				}
			}
		});
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.YOUTUBE, swipeRefresh,
				listView.getCount(), getString(R.string.no_data));
	}

	@Override
	protected void showEmptyState(boolean isRefreshing) {
		super.showEmptyState(isRefreshing);
		super.updateEmptyLabel(isRefreshing, listView, emptyView);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The column name must match the provider's column; the trailing space is harmless in the
		// SQL order clause.
		String sortOrder = "modificationDate DESC ";
		return new CursorLoader(getActivity(), ProviderContract.YOUTUBE_VIDEO_URI,
				DatabaseContract.YoutubeVideo.PROJECTION, null, null, sortOrder);
	}

	/**
	 * swapCursor does not close the previous cursor, which stays owned by the loader; a cursor
	 * with zero rows leaves the empty label as it was, since it is only ever hidden here.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		newsAdapter.swapCursor(data);

		if (data.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		newsAdapter.swapCursor(null);
	}

	/**
	 * Receives the list row id and the YouTube video id of the tapped row.
	 */
	public interface OnVideoSelectedListener {
		public void onVideoSelected(long itemId, String videoId);
	}

	public static Fragment newInstance() {
		return new YoutubeVideosFragment();
	}

	@Override
	protected void refresh() {
		// Clears a label left from an earlier attempt before a new sync is requested.
		emptyView.setVisibility(View.GONE);
		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, ServiceType.YOUTUBE, swipeRefresh,
				listView.getCount(), getString(R.string.no_data));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read from the parent so the cursor is the one the list actually shows; this local
		// shadows the field.
		NewsAdapter newsAdapter = (NewsAdapter) parent.getAdapter();
		Cursor item = (Cursor) newsAdapter.getItem(position);
		// getColumnIndexOrThrow throws IllegalArgumentException if the projection has no videoId
		// column.
		String videoId = item.getString(item.getColumnIndexOrThrow("videoId"));
		listener.onVideoSelected(id, videoId);

		// The screen name is the tracking name with the details suffix appended.
		AppUtils.trackScreen(MSportsApplication.getAppContext().getString(R.string.news_tv_tracking_name)
				+ getString(R.string.details));
		AppUtils.trackEvent(getString(R.string.ga_category_news),
				getString(R.string.ga_action_show_tv_video), videoId, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement the interface fails here with a ClassCastException,
		// at attach time rather than on the first tap.
		listener = (OnVideoSelectedListener) activity;
	}

	@Override
	protected boolean isRefreshable() {
		return false;
	}
}
