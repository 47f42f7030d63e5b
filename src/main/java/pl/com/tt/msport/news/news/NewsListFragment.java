/*
 * Lists news items newest first. A cursor loader queries the news URI sorted by modification date,
 * and each delivered cursor is swapped into the adapter. Taps pass the row id to the hosting
 * activity, which must implement OnNewsSelectedListener. Swipe-to-refresh is enabled only when the
 * list is at its very top or empty. On resume and on refresh, the sync helper either refreshes or
 * shows an offline message in the empty view, given the current item count. The first visible
 * position is saved across recreation and restored when the view is rebuilt.
 */
package pl.com.tt.msport.news.news;

import android.app.Activity;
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
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class NewsListFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private static final int LIST_LOADER_ID = 1;

	private static final String LIST_POSITION_KEY = "list_position";

	private OnNewsSelectedListener listener;
	private NewsAdapter newsAdapter;
	private TextView emptyView;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		// Sets logTag, a base-class field, to the news tracking name.
		logTag = MSportsApplication.getAppContext().getString(R.string.news_tracking_name);
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(className, getClass().getName());

		// The adapter starts with no cursor; rows appear once onCursorLoaded swaps one in. It
		// receives the application context rather than the activity.
		newsAdapter = new NewsAdapter(getActivity().getApplicationContext(), null, NewsAdapter.MODE_SHORT_TEXT);
		emptyView = (TextView) view.findViewById(R.id.news_empty_field);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
		listView = (ListView) view.findViewById(R.id.lvNews);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh stays on only while item 0 is visible with its top edge not
				// scrolled off. If the list is scrolled down by 10 pixels, the first child's top
				// is -10 and refreshing is disabled, so an upward scroll inside the list is not
				// taken as a pull. An empty adapter also enables it.
				if ((firstVisibleItem == 0 && visibleItemCount > 0 && listView.getChildAt(0).getTop() >= 0)
				|| (totalItemCount == 0)
					) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(this);

		if (savedInstanceState != null){
			int position = savedInstanceState.getInt(NewsListFragment.LIST_POSITION_KEY);
			// Offset 0 puts the saved item flush with the top; any partial scroll within that item
			// is not restored.
			listView.setSelectionFromTop(position, 0);
			Log.d(className, "" + position);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(className, "onSaveInstanceState");
		int firstVisibleItem = listView.getFirstVisiblePosition();
		// Only the index of the first visible item is saved, not its pixel offset.
		outState.putInt(LIST_POSITION_KEY, listView.getFirstVisiblePosition());

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void showEmptyState(boolean isRefreshing) {
		super.showEmptyState(isRefreshing);
		// The base class decides whether the empty label or the list is shown, depending on
		// whether a refresh is running.
		super.updateEmptyLabel(isRefreshing, listView, emptyView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LoaderManager lm = getLoaderManager();
		lm.initLoader(LIST_LOADER_ID, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Passes the list's item count at this moment; before the loader has delivered, that count
		// is 0.
		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.NEWS, refreshLayout, listView.getCount(), getString(R.string.no_data));
		Log.d(className, "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = DatabaseContract.NewsTable.PROJECTION;
		String selection = null;
		String[] selectionArgs = null;
		// Newest items first.
		String sortOrder = "modification_date DESC ";
		return new CursorLoader(getActivity(), ProviderContract.NEWS_URI, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}

	public void onCursorLoaded(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		// A non-empty cursor hides the empty view; an empty one leaves its visibility unchanged.
		if (data.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		}
		newsAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// The adapter lets go of the cursor the loader is about to close.
		newsAdapter.swapCursor(null);
	}

	public static Fragment newInstance() {
		return new NewsListFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The adapter's row id for the tapped item is passed on as the news id.
		listener.onNewsSelected(id);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// OnNewsSelectedListener.
		listener = (OnNewsSelectedListener) activity;
		Log.d(className, "onAttach");
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment keeps no reference to the old activity.
		listener = null;
		Log.d(className, "onDetach");
		
	}

	@Override
	protected boolean isRefreshable() {
		return false;
	}

	@Override
	protected void refresh() {
		// Makes the same call as onResume, with the list's current item count.
		SyncHelper.refreshOrShowOffline(getActivity(), emptyView, SyncHelper.ServiceType.NEWS, refreshLayout, listView.getCount(), getString(R.string.no_data));
	}

	/**
	 * Implemented by host activities to receive the id of the tapped news item.
	 */
	public interface OnNewsSelectedListener {
		void onNewsSelected(long newsId);
	}
}
