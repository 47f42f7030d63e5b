/*
 * Binds gallery-description rows to list rows that show a title and a thumbnail loaded through the
 * application's Volley ImageLoader. Each cursor row is turned into a GalleryDescription via
 * fillModel, both for display and for click handling. getItem returns an IntentProvider for the
 * row rather than row data, and MultiGalleryFragment uses it to open the tapped gallery.
 */
package pl.com.tt.msport.gallery;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.ws.model.GalleryDescription;

public class GalleryAdapter extends CursorAdapter {

  private static final String TAG = GalleryAdapter.class.getName();
  private ImageLoader imageLoader;

  /**
   * Overridden so that adapter-level item lookups yield the row's IntentProvider instead of the
   * cursor.
   */
  @Override
  public Object getItem(int position) {
    return getIntentProvider(position);
  }

  public GalleryAdapter(Context context) {
    // Starts without a cursor and with flags 0, so there is no auto-requery or content observer.
    // Rows appear only after changeCursor supplies data.
    super(context, null, 0);
    imageLoader = MSportsApplication.getImageLoader();
  }


  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View result = LayoutInflater.from(context).inflate(R.layout.multi_gallery_row, parent, false);

    // The holder caches the two child views on the row's tag, so bindView avoids a findViewById on
    // every recycle.
    ViewHolder holder = new ViewHolder();
    holder.title = (TextView) result.findViewById(R.id.multiGalleryRowText);
    holder.thumbnail = (NetworkImageView) result.findViewById(R.id.multiGalleryRowImage);
    result.setTag(holder);
    return result;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ViewHolder holder = (ViewHolder) view.getTag();
    GalleryDescription galleryDescription = toGalleryDescription(cursor);
    holder.title.setText(galleryDescription.title);
    // The default drawable shows while the thumbnail downloads or when its URL cannot be loaded.
    holder.thumbnail.setDefaultImageResId(R.drawable.ic_default_larger);
    holder.thumbnail.setImageUrl(galleryDescription.galleryPhoto.thumbnailUrl, imageLoader);
  }

  public IntentProvider getIntentProvider(int position) {
    Cursor cursor = getCursor();
    // Moves the adapter's own cursor as a side effect, and a cursor must already be set.
    cursor.moveToPosition(position);
    GalleryDescription gallery = toGalleryDescription(cursor);
    Log.d(TAG, "getItem: " + gallery.galleryId);

    return new GalleryIntentProvider(gallery);
  }

  private GalleryDescription toGalleryDescription(Cursor cursor) {

    GalleryDescription gallery = new GalleryDescription();
    gallery.fillModel(cursor);
    return gallery;
  }

  private static class ViewHolder {
    public TextView title;
    public NetworkImageView thumbnail;
  }

}
