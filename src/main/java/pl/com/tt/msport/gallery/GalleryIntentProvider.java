package pl.com.tt.msport.gallery;

import android.content.Context;
import android.content.Intent;

import pl.com.tt.msport.gallery.UsersGallery.OldGalleryActivity;
import pl.com.tt.msport.ws.model.GalleryDescription;

/**
 * Decides which screen opens a gallery from its type. Galleries of type "mobile" open
 * OldGalleryActivity with only their id, and every other type opens GalleryActivity with id, title
 * and type flag. type must be non-null, since equals is called on it.
 */
public class GalleryIntentProvider implements IntentProvider {

    private final GalleryDescription gallery;

    public GalleryIntentProvider(GalleryDescription gallery) {
        this.gallery = gallery;
    }

  @Override
    public Intent createIntent(Context context) {
        Intent intent;
        boolean mobileGallery;
        if (gallery.type.equals("mobile")) {
            mobileGallery = true;
        } else {
            mobileGallery = false;
        }

        if (mobileGallery) {
            intent = new Intent(context, OldGalleryActivity.class);
            // Literal key equal in value to GalleryActivity.EXTRA_GALLERY_ID.
            intent.putExtra("galleryId", gallery.galleryId);
        } else {
            intent = new Intent(context, GalleryActivity.class);
            intent.putExtra(GalleryActivity.EXTRA_GALLERY_ID, gallery.galleryId);
            intent.putExtra(GalleryActivity.EXTRA_GALLERY_TITLE, gallery.title);
            // In this branch the type is not "mobile", so the flag stored here evaluates to false.
            intent.putExtra(GalleryActivity.EXTRA_GALLERY_TYPE, gallery.type.equals("mobile"));

        }
        return intent;
    }
}
