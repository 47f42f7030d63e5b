/*
 * Looks up a gallery's title by GALLERY_ID through the gallery description URI.
 */
package pl.com.tt.msport.db.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;

public class ProviderDatabaseHelper {

    public static String getGalleryTitle(String galleryId) {
        String galleryName = "";

        ContentResolver contentResolver = MSportsApplication.getAppContext().getContentResolver();
        Cursor cursor = contentResolver.query(
                ProviderContract.GALLERY_DESCRIPTION_URI,
                new String[]{DatabaseContract.GalleryDescriptionTable.TITLE},
                DatabaseContract.GalleryDescriptionTable.GALLERY_ID + "=?",
                new String[]{galleryId},
                null);
        // Returns "" when no row matches. When several rows match, only the first row's title is
        // used.
        if(cursor.moveToFirst()){
            galleryName = cursor.getString(0);
        }
        cursor.close();
        return galleryName;
    }
}
