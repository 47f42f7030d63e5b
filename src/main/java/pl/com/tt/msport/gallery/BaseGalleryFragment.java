/*
 * Abstract gallery fragment base declaring a callback for image, position, gallery, tag and
 * date-sort changes.
 */
package pl.com.tt.msport.gallery;

import pl.com.tt.msport.BaseSyncFragment;

public abstract class BaseGalleryFragment extends BaseSyncFragment {

  public interface GalleryListener {
    void onGalleryChanged(long imageId, int position, String galleryId, String selectedTag, boolean sortByDate);
  }

}
