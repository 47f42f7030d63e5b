/*
 * Lists every stored news post, newest first, and passes the id of a tapped row to the hosting
 * activity, which onAttach requires to implement OnNewsClickListener. onViewCreated builds the
 * adapter with no cursor and wires up the list. onActivityCreated then starts the loader, whose
 * cursor showCursor swaps into the adapter and onLoaderReset removes. On resume and on refresh,
 * SyncHelper is asked to sync or show the offline state, given the current row count.
 */
package pl.com.tt.msport.news.facebook;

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
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

/**
 * Fragment wyświetlający listę facebook z bazy danych.
 * 
 */
public class FacebookNewsListFragment extends BaseSyncFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private static final int LOADER_ID = 1;

    private NewsAdapter adapter;

    private OnNewsClickListener listener;

    private ListView listView;

    private TextView emptyView;

    private SwipeRefreshLayout refreshLayout;

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_facebooknews,
                container, false);
        logTag = MSportsApplication.getAppContext().getString(R.string.news_fb_tracking_name);
        return rootView;
    }

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty until the loader's first cursor arrives.
        adapter = new NewsAdapter(getActivity()
                .getApplicationContext(), null,
                NewsAdapter.MODE_HTML);
        emptyView = (TextView) view.findViewById(R.id.facebook_empty_field);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
        listView = (ListView) view.findViewById(R.id.lvFacebooknews);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // As evaluated, swipe-to-refresh is enabled when the first row is at index 0 and
                // its top is not scrolled above the list, or whenever the list has no items. Any
                // other scroll position disables it, so the gesture scrolls the list instead.
                if(firstVisibleItem == 0
                        && visibleItemCount > 0
                        && (listView.getChildAt(0).getTop() >= 0) || totalItemCount == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        // The loader with this id is reused if it already exists; otherwise onCreateLoader builds
        // it.
        lm.initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails if the activity doesn't implement OnNewsClickListener, and the error
            // is rethrown with a message naming the interface.
            listener = (OnNewsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Aktywno\u015b\u0107 musi implementowa\u0107 "
                    + OnNewsClickListener.class.getSimpleName());
        }
    }

    /**
     * Wywoływane za każdym razem, gdy fragment wznawia działanie.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same call as refresh, run on every resume with the row count at that moment.
        SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                SyncHelper.ServiceType.FACEBOOKNEWS, refreshLayout, listView.getCount(),
                getString(R.string.no_data));
    }

    @Override
    protected void showEmptyState(boolean isRefreshing) {
        super.showEmptyState(isRefreshing);
        super.updateEmptyLabel(isRefreshing, listView, emptyView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = DatabaseContract.FacebookNews.PROJECTION;
        String selection = null;
        String[] selectionArgs = null;
        // Newest first by modification_date; with no selection, every row at the URI is listed.
        String sortOrder = "modification_date DESC ";
        return new CursorLoader(getActivity(), ProviderContract.FACEBOOKNEWS_URI,
                        projection, selection, selectionArgs, sortOrder);
    }

    public void showCursor(Loader<Cursor> loader, Cursor data) {
        // The empty view is only hidden here, never shown, so an empty cursor leaves it as it was.
        if (data.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor before the loader releases it.
        adapter.swapCursor(null);
    }

    public static Fragment newInstance() {
        return new FacebookNewsListFragment();
    }

    @Override
    protected void refresh() {
        SyncHelper.refreshOrShowOffline(getActivity(), emptyView,
                SyncHelper.ServiceType.FACEBOOKNEWS, refreshLayout, listView.getCount(),
                getString(R.string.no_data));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the row id the adapter reports for the tapped position, handed to the activity as
        // the news id.
        listener.onNewsClick(id);
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    /**
     * Interface wywoływane w gdy użytkownik kliknie na informację.
     */
    public interface OnNewsClickListener {

        /**
         * Zdarzenie wywołane dla aktywności newsa.
         *
         * @param newsId identyfikator newsa
         */
        void onNewsClick(long newsId);
    }

}
