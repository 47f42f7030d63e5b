/*
 * Shows the photos of one gallery, whose id and mobile flag come from the launching intent. The id
 * builds the photo content URI for a cursor loader, and a GALLERY_PHOTOS sync runs on every
 * resume. Each loaded cursor is stored and pushed to whichever GalleryPageFragment sits in the
 * holder. Pages can also pull it through getCursor and trigger a sync through refresh. The photo
 * list fragment is placed on first creation, showPhoto swaps in a single-photo page on the back
 * stack, and Up sends a synthetic back press, so both paths return to the list.
 */
package pl.com.tt.msport.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import pl.com.tt.msport.BaseSyncFragment;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.gallery.photo.ItemFragmentFactory;
import pl.com.tt.msport.gallery.photo.PhotosFragmentFactory;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;

public class GalleryActivity extends ActionBarActivity {

  public static final String EXTRA_GALLERY_TITLE = "galleryTitle";
  public static final String EXTRA_GALLERY_ID = "galleryId";
  public static final String EXTRA_GALLERY_TYPE = "galleryType";
  public static final String EXTRA_USERNAME = "username";
  /**
   * Scoped to this activity's loader manager; it only has to differ from other loaders registered
   * there.
   */
  private static final int LOADER_ID = 2074;
  private static final String TAG = GalleryActivity.class.getName();
  private String galleryId;
  /**
   * Latest cursor from the loader, kept so that a page attached after delivery can still read it
   * through getCursor.
   */
  private Cursor cursor;

  private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new CursorCallbacks();

  /**
   * Forwarded to each single-photo page created by showPhoto.
   */
  private boolean isMobileGallery = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);

    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Must be read before initLoader, because onCreateLoader builds the query URI from galleryId.
    galleryId = getIntent().getStringExtra(EXTRA_GALLERY_ID);
    isMobileGallery = getIntent().getBooleanExtra(EXTRA_GALLERY_TYPE, false);

    getSupportLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    addInitialFragment(savedInstanceState);
  }

  private void addInitialFragment(Bundle savedInstanceState) {
    // On recreation the fragment manager restores the previous page and back stack itself.
    // Replacing it here would discard an open photo page.
    if (savedInstanceState == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      commitFragment(PhotosFragmentFactory.newInstance(), ft);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so returning to the screen always asks for fresh photos of this
    // gallery.
    requestSync();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	boolean result;
    if (item.getItemId() == android.R.id.home) {
  	  // Pops the photo page off the back stack when one is shown, otherwise leaves the activity,
  	  // just like hardware back.
  	  sendBackKey();
  	  result = true;
    } else {
  	  result = super.onOptionsItemSelected(item);
    }
    
    return result;
  }

  // Up navigation behaves like a back key press
  private void sendBackKey() {
  	// A down and an up event are both dispatched, so the pair forms one complete key press.
  	KeyEvent backDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    dispatchKeyEvent(backDown);
    dispatchKeyEvent(backUp);
  }

  public void requestSync() {
    Log.d(TAG, "Sync for " + galleryId + " requested");
    Bundle bundle = new Bundle();
    // The gallery id travels in the sync extras under EXTRA_GALLERY_ID, so the request concerns
    // this gallery only.
    bundle.putString(EXTRA_GALLERY_ID, galleryId);
    SyncHelper.requestSyncWithExtras(SyncHelper.ServiceType.GALLERY_PHOTOS, bundle, true);
  }

  /**
   * position is the row index in the shared photo cursor, and it is handed to the new page
   * together with the mobile flag.
   */
  public void showPhoto(int position) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    replaceFragment(ItemFragmentFactory.newInstance(position, this.isMobileGallery), ft);
  }

  private void replaceFragment(GalleryPageFragment fragment,
      FragmentTransaction ft) {
    // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going back plays
    // the reverse slide.
    ft.setCustomAnimations(
        R.anim.slide_in_left,
        R.anim.slide_out_right,
        R.anim.slide_in_right,
        R.anim.slide_out_left);
    // Adding to the back stack is what lets back and Up return from the photo page to the list.
    ft.addToBackStack(null);
    commitFragment(fragment, ft);
  }

  private void commitFragment(GalleryPageFragment fragment, FragmentTransaction ft) {
    // replace removes whatever page currently occupies the holder before adding the new one.
    ft.replace(R.id.galleryFragmentHolder, fragment);
    ft.commit();
  }

  /**
   * Base for pages hosted in the holder. getGalleryActivity casts the host, so these pages work
   * only inside GalleryActivity.
   */
  public abstract static class GalleryPageFragment extends BaseSyncFragment {

    @Override
    protected void refresh() {
      // Pull-to-refresh on any page re-requests the activity-wide gallery sync rather than loading
      // data itself.
      getGalleryActivity().requestSync();
    }

    @Override
    protected boolean isRefreshable() {
      return false;
    }

    public GalleryActivity getGalleryActivity() {
      return ((GalleryActivity) getActivity());
    }

    public abstract void showCursor(Cursor cursor);
    public abstract void onCursorReset();

  }

  public Cursor getCursor() {
    return cursor;
  }

  /**
   * Raw callback type, so onLoadFinished receives an Object and casts it to Cursor.
   */
  private class CursorCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public void onLoadFinished(Loader loader, Object o) {
      onCursorReady(loader, (Cursor) o);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Queries GALLERY_PHOTO_URI with galleryId appended as a path segment, with no selection and
      // no sort order, so rows come in the provider's default order.
      return new CursorLoader(
          GalleryActivity.this,
          ProviderContract.GALLERY_PHOTO_URI.buildUpon().appendPath(galleryId).build(),
          DatabaseContract.GalleryDescriptionTable.GalleryPhoto.PROJECTION,
          null,
          null,
          null);
    }


    /**
     * Stores the cursor first, then forwards it only to the page present right now. A page added
     * later reads it through getCursor.
     */
    public void onCursorReady(Loader<Cursor> loader, Cursor data) {
      cursor = data;
      GalleryPageFragment fragment = findCurrentFragment();
      if (fragment != null) {
        fragment.showCursor(data);
      }
    }

    @Override
    public void onLoaderReset(Loader loader) {
      // Tells the current page that the cursor is going away, so it can drop its references before
      // the loader closes it.
      GalleryPageFragment fragment = findCurrentFragment();
      if (fragment != null) {
        fragment.onCursorReset();
      }
    }
  }

  private GalleryPageFragment findCurrentFragment() {
    // Returns null when the holder is empty. Any fragment placed in the holder must extend
    // GalleryPageFragment, otherwise this cast throws ClassCastException.
    return (GalleryPageFragment) getSupportFragmentManager().findFragmentById(R.id.galleryFragmentHolder);
  }

}
