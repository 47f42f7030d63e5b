/*
 * Binds TableResolver to the gallery description table, with _id as the key column; instances come
 * only from create.
 */
package pl.com.tt.msport.db.resolver;

import android.provider.BaseColumns;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves the gallery_description table; "gallery_description/<_id>" selects that row by _id.
 */
public class GalleryResolver extends TableResolver {

    private GalleryResolver(MsportDatabaseHelper dbHelper) {
        super(dbHelper, DatabaseContract.GalleryDescriptionTable.TABLE_NAME, BaseColumns._ID);
    }

    /**
     * Declared as OperationResolver, so callers depend only on that contract.
     */
    public static OperationResolver create(MsportDatabaseHelper dbHelper) {
        return new GalleryResolver(dbHelper);
    }
}
