/*
 * A CursorAdapter that shows each row as a square, center-cropped NetworkImageView sized from
 * gallery_grid_column_width, and loads the row's thumbnail URL through the shared Volley
 * ImageLoader.
 */
package pl.com.tt.msport.gallery.photo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.ws.model.GalleryDescription;

public class ThumbnailAdapter extends CursorAdapter {

  private GalleryDescription.GalleryPhoto photo = new GalleryDescription.GalleryPhoto();

  public ThumbnailAdapter(Context context, Cursor cursor) {
    // With flags set to 0 no content observer is registered, so the data changes only through
    // changeCursor.
    super(context, cursor, 0);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    NetworkImageView view = new NetworkImageView(context);
    int dimension = (int) context.getResources().getDimension(R.dimen.gallery_grid_column_width);
    view.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));
    // The default image shows while the thumbnail loads.
    view.setDefaultImageResId(R.drawable.ic_default);
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    NetworkImageView imageView = (NetworkImageView) view;
    // One model is reused and refilled from the current row on every bind.
    photo.fillModel(cursor);
    // On a recycled view, setImageUrl drops the earlier request for a different URL, so a late
    // image from an old row does not land here.
    imageView.setImageUrl(photo.thumbnailUrl, MSportsApplication.getImageLoader());
  }
}
