/*
 * Lists every gallery from the gallery-description provider, grouped by type and newest first, in
 * a ListView inside a swipe-to-refresh layout. The loader is registered in onCreate, while views,
 * adapter and listeners are wired in onViewCreated. Loader callbacks hand cursors to
 * GalleryAdapter and toggle the empty text by row count. Tapping a row starts the Intent from the
 * row's IntentProvider. Both resume and refresh run the same GALLERIES_LIST refreshOrShowOffline
 * call with the current row count.
 */
package pl.com.tt.msport.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class MultiGalleryFragment extends BaseGalleryFragment {

  private static final String TAG = "MultiGalleryFragment";
  private static final int LOADER_ID = 8362;
  /**
   * Same key string as GalleryActivity.EXTRA_GALLERY_ID.
   */
  public static final String EXTRA_GALLERY_ID = "galleryId";

  private Loader<Cursor> loader;
  private GalleryAdapter adapter;
  private ListView listView;
  private TextView emptyView;
  private SwipeRefreshLayout swipeLayout;

  private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new GalleryLoaderCallbacks();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The callbacks touch adapter and emptyView, which are assigned only in onViewCreated, so
    // results must not arrive before the view exists.
    getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   // Sets the inherited logTag to the gallery tracking-name string before inflating the layout.
   logTag = MSportsApplication.getAppContext().getString(R.string.gallery_tracking_name);
    return inflater.inflate(R.layout.fragment_multi_gallery, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);
    emptyView = (TextView) view.findViewById(R.id.gallery_empty_field);
    swipeLayout = ((SwipeRefreshLayout) view.findViewById(R.id.srlContainer));
    listView = ((ListView) view.findViewById(R.id.multiGalleryListView));
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Swipe-to-refresh is enabled only when the list sits at its very top, or when the list is
        // empty. For example, with firstVisibleItem 0 but a first child top of -12, the list is
        // partly scrolled and the gesture stays disabled, so pulling down scrolls the list
        // instead. The visibleItemCount check keeps getChildAt(0) from being read when no child
        // exists.
        swipeLayout
            .setEnabled(
                (firstVisibleItem == 0 &&
                    visibleItemCount > 0 &&
                    listView.getChildAt(0).getTop() >= 0) || totalItemCount == 0);
      }
    });
    adapter = new GalleryAdapter(getActivity());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Delegates the choice of target activity to the row's provider, which depends on the
        // gallery type.
        IntentProvider intentProvider = adapter.getIntentProvider(position);
        Intent i = intentProvider.createIntent(getActivity());
        // setFlags replaces any flags the provider set. SINGLE_TOP reuses the target activity if
        // it is already on top instead of stacking a copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Passes the rows already shown, so the helper sees whether there is content to keep while
    // syncing or going offline.
    SyncHelper.refreshOrShowOffline(
    getActivity(),
    emptyView,
    SyncHelper.ServiceType.GALLERIES_LIST,
    swipeLayout,
    listView.getCount(),
    getString(R.string.no_data));
  }

  public static BaseGalleryFragment newInstance() {
    return new MultiGalleryFragment();
  }

  @Override
  protected void refresh() {
    SyncHelper.refreshOrShowOffline(
    getActivity(),
    emptyView,
    SyncHelper.ServiceType.GALLERIES_LIST,
    swipeLayout,
    listView.getCount(),
    getString(R.string.no_data));
  }

  @Override
  protected boolean isRefreshable() {
    return false;
  }

  /**
   * The empty text is hidden during a refresh, and otherwise shown only when the list has zero
   * rows.
   */
  @Override
  protected void showEmptyState(boolean isRefreshing) {
    super.showEmptyState(isRefreshing);
    if (!isRefreshing) {
      if (listView.getCount() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  private class GalleryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public void onLoadFinished(Loader loader, Object o) {
      showCursor(loader, (Cursor) o);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
      Log.d(TAG, "onCreateLoader");
      String sortOrder;
      // Groups galleries by type, then orders each group with the latest date first.
      sortOrder = "type ASC , date DESC ";
      return new CursorLoader(
          getActivity(),
          ProviderContract.GALLERY_DESCRIPTION_URI,
          DatabaseContract.GalleryDescriptionTable.PROJECTION,
          null,
          null,
          sortOrder);
    }

    public void showCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
      // changeCursor closes the previous cursor, and the adapter is then notified to redraw. The
      // empty text follows the new row count.
      adapter.changeCursor(cursor);
      adapter.notifyDataSetChanged();
      if (cursor.getCount() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
      // Drops the cursor the loader is about to close, so the list never reads a closed cursor.
      adapter.changeCursor(null);
    }
  }
}
