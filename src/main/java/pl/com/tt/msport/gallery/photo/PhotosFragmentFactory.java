/*
 * Shows a grid of thumbnails over GalleryActivity's cursor, under a title taken from the
 * activity's intent extra. The host pushes new cursors through showCursor and onCursorReset, and
 * onResume reads the activity's current cursor again. Tapping a thumbnail asks the activity to
 * open the photo at that position.
 */
package pl.com.tt.msport.gallery.photo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import pl.com.tt.msport.gallery.GalleryActivity;
import pl.com.tt.msport.khsanok.R;

public class PhotosFragmentFactory extends GalleryActivity.GalleryPageFragment {

  public static PhotosFragmentFactory newInstance(){
    return new PhotosFragmentFactory();
  }

  private ThumbnailAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_thumbnails, container, false);

    setupGrid(view);
    // The title comes from the "galleryTitle" extra and is null when the extra is absent.
    showTitle(getActivity().getIntent().getStringExtra("galleryTitle"), view);

    logTag = getString(R.string.portal_gallery_tracking_name);
    return view;
  }

  private void setupGrid(View parent) {
    GalleryActivity activity = getGalleryActivity();
    // The cursor can still be null here; showCursor or onResume supplies it later.
    adapter = new ThumbnailAdapter(activity, activity.getCursor());
    GridView gridView = (GridView) parent.findViewById(R.id.galleryGridView);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new ThumbnailClickListener(activity));
  }

  private void showTitle(String title, View parent) {
    TextView titleView = (TextView) parent.findViewById(R.id.galleryTitle);
    titleView.setText(title);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The grid picks up any cursor the activity received while this fragment was paused.
    swapCursor(getGalleryActivity().getCursor());
  }

  @Override
  public void showCursor(Cursor cursor) {
    swapCursor(cursor);
  }

  private void swapCursor(Cursor cursor) {
    // changeCursor closes the previous cursor, but passing in the cursor already held changes
    // nothing.
    adapter.changeCursor(cursor);
  }

  @Override
  public void onCursorReset() {
    adapter.changeCursor(null);
  }

  private static class ThumbnailClickListener implements AdapterView.OnItemClickListener {
    private final GalleryActivity activity;
    public ThumbnailClickListener(GalleryActivity activity) {
      this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Only the position is passed, so the photo view relies on the activity's cursor having the
      // same order as the grid.
      activity.showPhoto(position);
    }
  }
}
