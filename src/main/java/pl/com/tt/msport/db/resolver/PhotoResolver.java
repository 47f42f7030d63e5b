package pl.com.tt.msport.db.resolver;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves the gallery_photo table. In "gallery_photo/<galleryId>" the segment is the gallery_id
 * text, not a row id: query, update and delete act on every photo of that gallery.
 */
public class PhotoResolver extends TableResolver {

    private PhotoResolver(MsportDatabaseHelper dbHelper) {
        super(dbHelper, DatabaseContract.GalleryDescriptionTable.GalleryPhoto.TABLE_NAME, DatabaseContract.GalleryDescriptionTable.GalleryPhoto.GALLERY_ID);
    }

    public static OperationResolver create(MsportDatabaseHelper dbHelper) {
        return new PhotoResolver(dbHelper);
    }
}
