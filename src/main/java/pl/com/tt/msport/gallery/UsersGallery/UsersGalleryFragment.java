/*
 * Shows one user gallery as a photo grid, backed by a CursorLoader on the gallery-item content
 * provider, with sort and tag-filter actions in the menu. The gallery id comes from the fragment
 * arguments or, after recreation, from saved state along with the sort order and the selected tag,
 * and these three values shape the loader's query. A change of sort or tag destroys the loader and
 * inits it again, so that onCreateLoader builds a fresh query. onResume and refresh ask SyncHelper
 * to sync the USER_GALLERY service for this gallery and user. A tap on an item hands its id, its
 * position and the current query state to the host's GalleryListener.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.db.dao.ProviderDatabaseHelper;
import pl.com.tt.msport.dialog.TagsDialog;
import pl.com.tt.msport.gallery.BaseGalleryFragment;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public class UsersGalleryFragment extends BaseGalleryFragment {

  private static final String TAG = "GalleryFragment";
  private static final int LOADER_ID = 1;
  private static final String SORT_ORDER_KEY = "sort_order";
  private static final String SELECTED_TAG_KEY = "selected_tag";

  private TextView titleView;
  private GridView gridView;
  private boolean sortByDate;

  private UsersGalleryAdapter adapter;

  private String galleryId;
  /**
   * A null value means no tag filter; any other value is bound into the LIKE clause of the query.
   */
  private String selectedTag = null;
  private MenuItem filterItem;
  private TextView emptyView;
  private SwipeRefreshLayout refreshLayout;

  private GalleryListener listener;

  private TagsDialog.TagsListener tagListener = new TagsDialog.TagsListener() {

    @Override
    public void onTagSelected(String tag) {

      // Choosing the first entry of tags_values clears the filter, and any other value becomes the
      // new filter.
      if (tag.equals(MSportsApplication.getAppContext().getResources().getStringArray(R.array.tags_values)[0])) {
        selectedTag = null;
        filterItem.setIcon(R.drawable.filter_inactive);
      } else {
        selectedTag = tag;
        filterItem.setIcon(R.drawable.filter_active);
      }

      // The loader is destroyed first because initLoader on an existing id reuses the old loader
      // and its query, which would leave the new tag unused.
      getLoaderManager().destroyLoader(LOADER_ID);
      getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onCancelled() {
    }
  };

  /**
   * These callbacks use the raw LoaderCallbacks type, so onLoadFinished receives an Object and
   * casts it to Cursor.
   */
  private class GalleryLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
      deliverCursor(loader, (Cursor) data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

      Loader<Cursor> result = null;

      // Only LOADER_ID builds a loader; any other id gets null.
      if (id == LOADER_ID) {

        String sort;
        // Date order is a descending sort on image_id, and the other order is a descending sort on
        // vote_count.
        if (sortByDate) {
          sort = "image_id DESC";
        } else {
          sort = "vote_count DESC";
        }

        String[] selectionArgs;

        StringBuilder selectionBuilder = new StringBuilder();
        // Every query is limited to the current gallery, and the tag condition is appended only
        // when a filter is set.
        selectionBuilder.append("gallery_item.gallery_id=? ");

        if (selectedTag != null) {
          // The tag is bound as the whole LIKE pattern, so it matches only equal tags unless it
          // contains % or _ wildcards. SQLite's LIKE also ignores ASCII case.
          selectionBuilder.append(" AND ").append("tag LIKE ?");
          selectionArgs = new String[] { galleryId, selectedTag };

        } else {
          // The number of arguments must match the number of ? placeholders: one here, and two
          // when a tag is set.
          selectionArgs = new String[] { String.valueOf(galleryId) };
        }

        result =
            new CursorLoader(getActivity(), ProviderContract.GALLERY_ITEM_URI, DatabaseContract.GalleryItem.PROJECTION,
                selectionBuilder.toString(), selectionArgs, sort);
      }
      return result;
    }

    public void deliverCursor(Loader<Cursor> loader, Cursor data) {
      if (loader.getId() == LOADER_ID) {
        // The empty text is hidden whenever data arrives, even for an empty cursor, and
        // showEmptyState can show it again.
        emptyView.setVisibility(View.GONE);
        // changeCursor closes the cursor the adapter held before.
        adapter.changeCursor(data);
      }
    }

    @Override
    public void onLoaderReset(Loader loader) {
      if (loader.getId() == LOADER_ID) {
        // The adapter drops its cursor when the loader resets, so the grid stops reading a cursor
        // the loader is about to release.
        adapter.changeCursor(null);
      }
    }
  };

  private final GalleryLoaderCallbacks loaderCallbacks = new GalleryLoaderCallbacks();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // logTag is a base-class field, set here before the view exists.
    logTag = MSportsApplication.getAppContext().getString(R.string.gallery_tracking_name);
    return inflater.inflate(R.layout.fragment_gallery, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Date order is the default when no saved state exists.
    sortByDate = true;

    if (savedInstanceState != null) {
      // Saved state wins over the arguments; each getString default is used only when its key is
      // absent.
      galleryId = savedInstanceState.getString("galleryId", "1");
      sortByDate = savedInstanceState.getBoolean(SORT_ORDER_KEY, true);
      selectedTag = savedInstanceState.getString(SELECTED_TAG_KEY, null);
    } else if (getArguments() != null) {
      galleryId = getArguments().getString("galleryId", "-1");
    }

    // The loader starts here, before onViewCreated creates the adapter and the empty view, and
    // deliverCursor relies on both existing by the time results are delivered.
    getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_old_gallery, menu);

    MenuItem item = menu.findItem(R.id.action_old_gallery_sort);

    filterItem = menu.findItem(R.id.action_old_gallery_filter);

    // The sort icon shows the current order, and the filter icon is switched to active only when a
    // tag is set.
    if (sortByDate) {
      item.setIcon(R.drawable.date_sort);
    } else {
      item.setIcon(R.drawable.like_sort);
    }

    if (selectedTag != null) {
      filterItem.setIcon(R.drawable.filter_active);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
    case R.id.action_old_gallery_sort: {
      // A tap toggles between date order and vote order, and the icon changes to show the new
      // order.
      if (sortByDate) {
        item.setIcon(R.drawable.like_sort);

        sortByDate = false;
        // The loader is rebuilt so that onCreateLoader reads the new sortByDate.
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
      } else {
        item.setIcon(R.drawable.date_sort);

        sortByDate = true;
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
      }
      break;
    }
    case R.id.action_old_gallery_filter: {
      // The dialog gets the current tag, and its choice comes back through tagListener.
      TagsDialog dialog = TagsDialog.newInstance(tagListener, selectedTag);
      dialog.show(getChildFragmentManager(), "Tags");
      break;
    }
    default:
      break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("galleryId", galleryId);
    outState.putBoolean(SORT_ORDER_KEY, sortByDate);
    // A null tag is saved as null and comes back as null through getString's default.
    outState.putString(SELECTED_TAG_KEY, selectedTag);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement GalleryListener, or the cast throws ClassCastException.
    listener = (GalleryListener) activity;
  }

  @Override
  public void onResume() {
    super.onResume();

    Bundle bundle = new Bundle();
    // The sync request carries the gallery id and the user's email, and it runs on every resume.
    bundle.putString("galleryId", galleryId);
    bundle.putString("username", MSportsApplication.getPreferences().getString("email", ""));
    // The current grid item count and the no_data text go to SyncHelper along with the empty view
    // and the refresh layout.
    SyncHelper.refreshOrShowOfflineWithExtras(getActivity(), emptyView, SyncHelper.ServiceType.USER_GALLERY, bundle,
        refreshLayout, gridView.getCount(), getString(R.string.no_data));
  }

  @Override
  protected void refresh() {

    // refresh builds the same request as onResume.
    Bundle bundle = new Bundle();
    bundle.putString("galleryId", galleryId);
    bundle.putString("username", MSportsApplication.getPreferences().getString("email", ""));
    SyncHelper.refreshOrShowOfflineWithExtras(getActivity(), emptyView, SyncHelper.ServiceType.USER_GALLERY, bundle,
        refreshLayout, gridView.getCount(), getString(R.string.no_data));
  }

  @Override
  protected boolean isRefreshable() {
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleView = (TextView) view.findViewById(R.id.old_gallery_title);
    emptyView = (TextView) view.findViewById(R.id.gallery_empty_field);
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);

    gridView = (GridView) view.findViewById(R.id.gridGalleryItems);

    // The adapter is created per view, so a recreated view gets a fresh adapter, which the
    // loader's next delivery fills.
    adapter = new UsersGalleryAdapter(getActivity());
    gridView.setAdapter(adapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id here is the row's image_id, which comes from UsersGalleryAdapter.getItemId.
        listener.onGalleryChanged(id, position, galleryId, selectedTag, sortByDate);
      }
    });

    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh only when the grid is scrolled to the very top or empty
        if ((firstVisibleItem == 0 && visibleItemCount > 0 && gridView.getChildAt(0).getTop() >= 0)
            || totalItemCount == 0) {
          refreshLayout.setEnabled(true);
        } else {
          refreshLayout.setEnabled(false);
        }
      }
    });

    ArrayAdapter<CharSequence> spinnerAdapter =
        ArrayAdapter.createFromResource(getActivity(), R.array.tags_names, android.R.layout.simple_spinner_item);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // The title is looked up from the database using galleryId, which onCreate has already set.
    titleView.setText(ProviderDatabaseHelper.getGalleryTitle(galleryId));
  }

  /**
   * The gallery id travels in the arguments so that it survives recreation of the fragment.
   */
  public static BaseGalleryFragment newInstance(String galleryId) {
    BaseGalleryFragment fragment = new UsersGalleryFragment();
    Bundle args = new Bundle();
    args.putString("galleryId", galleryId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void showEmptyState(boolean isRefreshing) {
    super.showEmptyState(isRefreshing);
    // The empty text is hidden while a refresh runs; afterwards it shows only when the grid has no
    // items.
    if (!isRefreshing) {
      if (gridView.getCount() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }
}
