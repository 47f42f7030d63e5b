/*
 * A ViewPager adapter that shows one full-size photo for each cursor row and loads each page's
 * image through Volley. pageViews and requests map positions to the pages that exist and to their
 * image requests; destroyItem removes both entries and cancels the request. A load failure on the
 * initial position goes to the callback, and a failure anywhere else marks that page's tag false
 * for the owner to check when the page is selected. fullUrlAt and getItemIdAt move the shared
 * cursor, so the cursor's position changes with every call.
 */
package pl.com.tt.msport.gallery.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.view.LoadingView;
import pl.com.tt.msport.ws.model.GalleryDescription;

public class PhotoPagerAdapter extends PagerAdapter {
  private Context context;
  private Cursor cursor;
  private int initialPosition;
  private PagerCallback callback;
  /**
   * A single model is reused for every lookup, so its fields hold whatever row was read last.
   */
  private GalleryDescription.GalleryPhoto photo = new GalleryDescription.GalleryPhoto();
  private Map<Integer, View> pageViews = new HashMap<Integer, View>();
  private Map<Integer, ImageLoader.ImageContainer> requests = new HashMap<Integer, ImageLoader.ImageContainer>();

  public PhotoPagerAdapter(Context context, Cursor cursor, int initialPosition, PhotoPagerAdapter.PagerCallback callback) {
    this.context = context;
    this.cursor = cursor;
    this.initialPosition = initialPosition;
    this.callback = callback;
  }

  public void swapCursor(Cursor newCursor) {
    cursor = newCursor;
    // Notifying makes the pager ask getCount again, which returns 0 for a null cursor.
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return cursor == null ? 0 : cursor.getCount();
  }

  public long getItemIdAt(int position) {
    cursor.moveToPosition(position);
    return cursor.getLong(cursor.getColumnIndex("_id"));
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    // The URL is read before the page is built, so the cursor must have a row at this position.
    final String url = fullUrlAt(position);
    final View view = inflatePage(container);
    container.addView(view);
    // The page is recorded so that pageAt and destroyItem can find it.
    pageViews.put(position, view);
    final ImageView imageView = (ImageView) view.findViewById(R.id.nivGalleryImage);
    requests.put(position, MSportsApplication.getImageLoader().get(url, new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
          view.findViewById(R.id.loadingImage).setVisibility(View.GONE);
          View loadingView = view.findViewById(R.id.big_photo_loading);
          ((LoadingView)loadingView).show();
          // Display the downloaded bitmap at twice its size
          float scale = 2f;
          int w = response.getBitmap().getWidth(), h = response.getBitmap().getHeight();
          // For example, a 300×200 bitmap becomes 600×400; each float product is cut back to int.
          w *= scale;
          h *= scale;
          Bitmap bm = Bitmap.createScaledBitmap(response.getBitmap(), w, h,  true);
          imageView.setImageBitmap(bm);
          System.gc();
        }
      }
      @Override
      public void onErrorResponse(VolleyError error) {
        // A failure on the page the user opened closes the viewer through the callback, and
        // failures on other pages only flag their page.
        if(position == initialPosition) {
          callback.onPhotoLoadFailed();
        } else {
          view.setTag(false);
        }
      }
    }));
    // The page starts out marked as loaded, and an error callback turns the mark to false.
    view.setTag(true);
    return view;
  }

  private View inflatePage(ViewGroup container) {
    LayoutInflater inflater =
        (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null root, the layout_ attributes on the layout's root are ignored, and addView then
    // applies the container's default layout params.
    return inflater.inflate(R.layout.fragment_big_photo_loader, null);
  }

  public String fullUrlAt(int position) {
    cursor.moveToPosition(position);
    photo.fillModel(cursor);
    return photo.fullUrl;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    pageViews.remove(position);
    // remove returns the request stored by instantiateItem for this position, which is then
    // cancelled.
    requests.remove(position).cancelRequest();
    container.removeView((View) object);
  }

  public View pageAt(int position) {
    return pageViews.get(position);
  }

  public boolean hasCursor() {
    return cursor != null;
  }

  public static interface PagerCallback {
    void onPhotoLoadFailed();
  }
}
