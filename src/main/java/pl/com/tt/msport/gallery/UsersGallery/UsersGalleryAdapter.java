/*
 * Binds rows of a gallery-item cursor to grid cells that each show a photo and two indicator
 * icons. newView inflates a cell once and stores an ItemViewHolder in its tag. bindView runs on
 * every reuse of a cell: it reads the url, username and voted columns, resets the photo to the
 * placeholder, and starts a Volley image request that it keeps in the holder so the next bind can
 * cancel it. The signed-in user's email is read once from preferences when the adapter is built,
 * and it decides whether the user icon shows.
 */
package pl.com.tt.msport.gallery.UsersGallery;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.ImageUrlUtils;

public class UsersGalleryAdapter extends CursorAdapter {
  private HashMap<String, Integer> idIndex = new HashMap<String, Integer>();
  private String userEmail;

  public UsersGalleryAdapter(Context context) {
    // The adapter starts with no cursor, and the owner supplies one later through changeCursor.
    // The observer flag makes the adapter react to content changes in whichever cursor it holds.
    super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    // The email is read only here, so a later change to the stored value is not seen by this
    // adapter. It falls back to an empty string when no email is stored.
    userEmail = MSportsApplication.getPreferences().getString("email", "");
  }

  @Override
  public long getItemId(int position) {
    // This returns -1 before any cursor is attached.
    if (getCursor() == null) {
      return -1;
    }
    getCursor().moveToPosition(position);
    // The grid passes this id to item-click listeners, so clicks receive the row's image_id
    // column.
    return getCursor().getLong(getCursor().getColumnIndex("image_id"));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(R.layout.gallery_row, parent, false);
    ItemViewHolder holder = new ItemViewHolder(view);
    holder.photoView.setImageDrawable(MSportsApplication.getAppContext().getResources()
        .getDrawable(R.drawable.ic_default));
    view.setTag(holder);
    return view;
  }

  @Override
  public void bindView(final View view, Context context, Cursor cursor) {
    final ItemViewHolder holder = (ItemViewHolder) view.getTag();
    String imageUrl;
    String username;
    boolean isVoted;

    imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("url"));
    username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
    isVoted = (cursor.getInt(cursor.getColumnIndexOrThrow("voted")) == 1);

    // The placeholder goes in before the request starts, so a recycled cell does not show the
    // previous row's photo while the new one loads.
    holder.photoView.setImageDrawable(MSportsApplication.getAppContext().getResources()
        .getDrawable(R.drawable.ic_default));
    ImageLoader loader = MSportsApplication.getImageLoader();

    // This asks for the 400-sized variant of the stored URL; ImageUrlUtils decides how the size is
    // written into it.
    imageUrl = ImageUrlUtils.withSize(imageUrl, 400);
    // A recycled cell drops the previous row's pending request, so its late response cannot
    // replace this row's photo.
    if (holder.request != null) {
      holder.request.cancelRequest();
    }
    holder.request = loader.get(imageUrl, new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call back at once with a null bitmap when the image is not cached, and in
        // that case the placeholder stays until the real bitmap arrives.
        if (response.getBitmap() != null) {
          holder.photoView.setImageBitmap(response.getBitmap());
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        holder.photoView.setImageDrawable(MSportsApplication.getAppContext().getResources()
            .getDrawable(R.drawable.ic_default));
      }
    });

    if (isVoted) {
      holder.likeIcon.setVisibility(View.VISIBLE);
    } else {
      holder.likeIcon.setVisibility(View.GONE);
    }

    // The own-photo icon shows only when the row's username equals the stored email.
    if (username.equals(userEmail)) {
      holder.userIcon.setVisibility(View.VISIBLE);
    } else {
      holder.userIcon.setVisibility(View.GONE);
    }
  }

  private static class ItemViewHolder {
    ImageView likeIcon;
    ImageView userIcon;
    ImageView photoView;
    /**
     * Holds the handle of the last image request started for this cell, which the next bindView
     * cancels.
     */
    ImageLoader.ImageContainer request;

    private ItemViewHolder(View view) {
      likeIcon = (ImageView) view.findViewById(R.id.ivImageLikeIndicator);
      userIcon = (ImageView) view.findViewById(R.id.ivImageUserIndicator);
      photoView = (ImageView) view.findViewById(R.id.givImage);

    }
  }
}
