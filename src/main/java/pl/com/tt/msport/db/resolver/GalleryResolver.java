package pl.com.tt.msport.db.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves the gallery_description table: "gallery_description" passes the caller's selection
 * through, "gallery_description/<_id>" selects that row by _id.
 */
public class GalleryResolver implements OperationResolver {

    private static final String TABLE = "gallery_description";

    private final MsportDatabaseHelper dbHelper;

    private GalleryResolver(MsportDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static OperationResolver create(MsportDatabaseHelper dbHelper) {
        return new GalleryResolver(dbHelper);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long entryId = dbHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(uri, entryId);
    }
}
